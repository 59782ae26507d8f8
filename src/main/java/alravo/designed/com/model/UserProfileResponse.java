/*
 * Gson-bound reply whose "data" object becomes one User, with status and message from WebResponse.
 * The user stays null until parsed or set.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

public class UserProfileResponse extends WebResponse {

    public UserProfileResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
