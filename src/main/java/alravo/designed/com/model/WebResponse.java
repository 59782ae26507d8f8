package alravo.designed.com.model;

/**
 * Reply shape shared by every web call: a JSON boolean "status" and a "message".
 */
public class WebResponse {

    boolean status;

    String message;

    /**
     * Used when Gson builds the reply: status stays false and message null unless the JSON sets
     * them.
     */
    public WebResponse() {
    }

    public WebResponse(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Named getStatus, not isStatus, so callers read the JSON boolean through this name.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
