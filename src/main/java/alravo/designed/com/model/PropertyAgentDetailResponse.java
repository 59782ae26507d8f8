/*
 * Wraps a single agent read from the response's "data" key, on top of the status and message that
 * WebResponse holds.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

public class PropertyAgentDetailResponse extends WebResponse {

    public PropertyAgentDetailResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    PropertyAgent agent;

    public PropertyAgent getAgent() {
        return agent;
    }

    public void setAgent(PropertyAgent agent) {
        this.agent = agent;
    }
}
