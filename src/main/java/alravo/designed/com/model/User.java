/*
 * Gson-bound account record: names, contact and social handles, avatar image, account type and
 * subscription state. The session hands it out and UserProfileResponse carries it. It only holds
 * data; nothing here checks any value.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * Logged-in user or agent; PropertyAgent extends it, so no field here may share a JSON name with
 * PropertyAgent's.
 */
public class User {

    /**
     * The JSON key "id" fills userId, so code reads it through getUserId(), not getId().
     */
    @SerializedName("id")
    int userId;

    String firstName;

    String lastName;

    String email;

    String phone;

    String image;

    /**
     * "Landlord", "Agent", "Real Estate" or "User".
     */
    String userType = "User";

    String skype;

    String facebook;

    String twitter;

    String otherInfo;

    /**
     * Both flags default to false. Nothing here derives them from subExpireDate, so the three can
     * disagree when set separately.
     */
    boolean isSubscribed = false;

    boolean isTrial = false;

    /**
     * "yyyy-MM-dd"
     */
    String subExpireDate;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    /**
     * Returns the raw text; comparing dates means the caller parses it first.
     */
    public String getSubExpireDate() {
        return subExpireDate;
    }

    public void setSubExpireDate(String subExpireDate) {
        this.subExpireDate = subExpireDate;
    }
}
