/*
 * Gson-bound reply listing countries. Status and message come from WebResponse, and the "data"
 * array becomes countryList. Each entry is a Country with an id and two titles. Country is also
 * the base class of CityResponse.City, so any field added to it also appears on every city.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryResponse extends WebResponse {

    public CountryResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    ArrayList<Country> countryList;

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(ArrayList<Country> countryList) {
        this.countryList = countryList;
    }

    public static class Country {

        int id;

        String title;

        /**
         * Filled from the JSON key "title_ar"; a reply without that key leaves it null.
         */
        @SerializedName("title_ar")
        String titleAr;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleAr() {
            return titleAr;
        }

        public void setTitleAr(String titleAr) {
            this.titleAr = titleAr;
        }
    }
}
