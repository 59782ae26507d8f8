/*
 * Carries the facilities list from the response's "data" key. The constructor only forwards status
 * and message to WebResponse, so the list stays null until it is parsed or set.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertyFacilitiesResponse extends WebResponse {

    public PropertyFacilitiesResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    List<PropertyFacilities> propertyFacilities;

    public List<PropertyFacilities> getPropertyFacilities() {
        return propertyFacilities;
    }

    public void setPropertyFacilities(List<PropertyFacilities> propertyFacilities) {
        this.propertyFacilities = propertyFacilities;
    }
}
