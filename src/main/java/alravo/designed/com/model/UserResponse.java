/*
 * Carries the user from the response's "data" key, bound by field name because the field has no
 * annotation.
 */
package alravo.designed.com.model;

public class UserResponse extends WebResponse {

    public UserResponse(boolean status, String message) {
        super(status, message);
    }

    User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
