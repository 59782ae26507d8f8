/*
 * Holds an agent's profile as Gson reads it from JSON. It extends User with the agent's listings,
 * reviews, and rating and listing counts. Each field is bound to a JSON key through
 * @SerializedName, and the accessors only read or replace those fields.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertyAgent extends User {

    /**
     * Filled from the singular JSON key "property" with the agent's listed properties; it stays
     * null when that key is missing.
     */
    @SerializedName("property")
    List<Property> properties;

    /**
     * Ratings and counts are all typed as String, so callers must parse them before doing any
     * arithmetic or comparison.
     */
    @SerializedName("myRating")
    String  myRating;

    @SerializedName("averageRating")
    String averageRating;

    @SerializedName("rentedproperties")
    String rentedProperties;

    @SerializedName("soldproperties")
    String soldProperties;

    @SerializedName("activeproperties")
    String activeProperties;

    @SerializedName("review")
    List<Review> reviews;

    /**
     * Bound to the plural key "totalratings" although the Java name is singular, so keep the
     * annotation when renaming.
     */
    @SerializedName("totalratings")
    String totalRating;

    public String getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(String totalRating) {
        this.totalRating = totalRating;
    }

    public String getActiveProperties() {
        return activeProperties;
    }

    public void setActiveProperties(String activeProperties) {
        this.activeProperties = activeProperties;
    }

    public String getSoldProperties() {
        return soldProperties;
    }

    public void setSoldProperties(String soldProperties) {
        this.soldProperties = soldProperties;
    }

    public String getRentedProperties() {
        return rentedProperties;
    }

    public void setRentedProperties(String rentedProperties) {
        this.rentedProperties = rentedProperties;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getMyRating() {
        return myRating;
    }

    public void setMyRating(String myRating) {
        this.myRating = myRating;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
