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

    public static class City {

        int id;

        String title;

        @SerializedName("title_ar")
        String titleAr;

        @SerializedName("country_id")
        int countryId;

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

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }
    }
}
