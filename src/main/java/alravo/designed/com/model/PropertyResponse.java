/*
 * Gson-bound reply for one page of property results. Here "data" is an object, not an array: it
 * holds the page's properties and the number of the last page. A caller can compare its page
 * number with lastPage to tell whether more pages follow.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertyResponse extends WebResponse {

    public PropertyResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    PropertyData data;

    public PropertyData getData() {
        return data;
    }

    public void setData(PropertyData data) {
        this.data = data;
    }

    /**
     * One page of properties; lastPage is the number of the last page.
     */
    public static class PropertyData {

        List<Property> properties;

        /**
         * Read from "last_page"; it stays 0 when the key is absent.
         */
        @SerializedName("last_page")
        int lastPage;

        public List<Property> getProperties() {
            return properties;
        }

        public void setProperties(List<Property> properties) {
            this.properties = properties;
        }

        public int getLastPage() {
            return lastPage;
        }

        public void setLastPage(int lastPage) {
            this.lastPage = lastPage;
        }
    }
}
