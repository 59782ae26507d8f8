/*
 * Gson-bound reply whose "data" array becomes a list of Review objects, with status and message
 * from WebResponse. When built through the constructor, reviewList stays null until set.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertyAgentReviewResponse extends WebResponse {

    public PropertyAgentReviewResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    List<Review> reviewList;

    public List<Review> getReviewList() {
        return reviewList;
    }

    public void setReviewList(List<Review> reviewList) {
        this.reviewList = reviewList;
    }
}
