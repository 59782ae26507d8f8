/*
 * Gson-bound reply listing cities. The JSON "data" array fills cityList. Each City carries the
 * inherited Country fields (id, title, title_ar) plus the id of its country.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityResponse extends WebResponse {

    public CityResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    ArrayList<City> cityList;

    public ArrayList<City> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<City> cityList) {
        this.cityList = cityList;
    }

    public static class City extends CountryResponse.Country {

        /**
         * The "country_id" key holds the id of the CountryResponse.Country this city belongs to.
         */
        @SerializedName("country_id")
        int countryId;

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }
    }
}
