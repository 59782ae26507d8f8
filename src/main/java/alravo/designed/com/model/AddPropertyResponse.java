/*
 * Reply to addProperty: the WebResponse status and message, plus a nested data object whose
 * propertyId is read from the JSON key property_id and stays 0 when that key is absent.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

public class AddPropertyResponse extends WebResponse {

    SimpleResponse data;

    public AddPropertyResponse(boolean status, String message) {
        super(status, message);
    }

    public SimpleResponse getData() {
        return data;
    }

    public void setData(SimpleResponse data) {
        this.data = data;
    }

    public static class SimpleResponse{
        @SerializedName("property_id")
        int propertyId;

        public int getPropertyId() {
            return propertyId;
        }

        public void setPropertyId(int propertyId) {
            this.propertyId = propertyId;
        }
    }
}
