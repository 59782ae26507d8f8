/*
 * Wraps the list of agents read from the response's "data" key, while WebResponse keeps the status
 * and message passed to the constructor.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertyAgentResponse extends WebResponse {

    public PropertyAgentResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    List<PropertyAgent> agentList;

    public List<PropertyAgent> getAgentList() {
        return agentList;
    }

    public void setAgentList(List<PropertyAgent> agentList) {
        this.agentList = agentList;
    }
}
