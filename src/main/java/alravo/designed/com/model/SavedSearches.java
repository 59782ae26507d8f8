/*
 * Holds one saved property search as read from JSON and turns it into a PropertyFilter that can be
 * applied again. getPropertyFilter takes a Context only to load the localized "any" string. That
 * string stands in for a missing city, bathroom, bedroom, price or area value. The method then
 * copies the ids, name and filter type across and parses the facility id list. Each call builds a
 * new PropertyFilter and also stores it in the propertyFilter field. SelectedPath holds latitude
 * and longitude pairs as strings.
 */
package alravo.designed.com.model;

import alravo.designed.com.R;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedSearches {

    /**
     * Search criteria are kept as strings, so an absent value is null rather than zero.
     */
    String city;

    String bath;

    String bed;

    String minPrice ;

    String maxPrice ;

    String minArea ;

    String maxArea ;

    String facilities ;

    String searchName ;

    /**
     * Int fields are 0 when the JSON lacks their key, and getPropertyFilter passes that 0 on
     * unchanged for the country, city and category ids.
     */
    int page;

    int id;

    @SerializedName("user_id")
    int userId;

    String filterBy ;

    @SerializedName("category_id")
    int categoryId;

    @SerializedName("country_id")
    int countryId;

    @SerializedName("city_id")
    int cityId;

    /**
     * A list of latitude and longitude points; getPropertyFilter does not copy it into the filter.
     */
    List<SelectedPath> selectedPath;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBath() {
        return bath;
    }

    public void setBath(String bath) {
        this.bath = bath;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinArea() {
        return minArea;
    }

    public void setMinArea(String minArea) {
        this.minArea = minArea;
    }

    public String getMaxArea() {
        return maxArea;
    }

    public void setMaxArea(String maxArea) {
        this.maxArea = maxArea;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFilterBy() {
        return filterBy;
    }

    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<SelectedPath> getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedPath(List<SelectedPath> selectedPath) {
        this.selectedPath = selectedPath;
    }

    /**
     * Overwritten by each getPropertyFilter call, which is the only place this class assigns it.
     */
    PropertyFilter propertyFilter;

    /**
     * Needs a non-null Context, because the first step loads R.string.any from it.
     */
    public PropertyFilter getPropertyFilter(Context mContext) {
        String any = mContext.getString(R.string.any);
        propertyFilter = new PropertyFilter();
        // For city, bath and bed only null counts as missing; an empty string is copied as it is.
        if (getCity() != null) {
            propertyFilter.setCity(getCity());
        } else {
            propertyFilter.setCity(any);
        }
        // Country and city selections are ids and are copied without any fallback.
        propertyFilter.setCountrySelected(getCountryId());
        propertyFilter.setCitySelected(getCityId());

        if (getBath() != null) {
            propertyFilter.setBathRooms(getBath());
        } else {
            propertyFilter.setBathRooms(any);
        }
        if (getBed() != null) {
            propertyFilter.setBedRooms(getBed());
        } else {
            propertyFilter.setBedRooms(any);
        }

        // Price and area also fall back to any only on null; an empty string reaches the filter
        // unchanged.
        String maxPrice = getVerified(getMaxPrice());
        propertyFilter.setMaxPrice(maxPrice != null ? maxPrice : any);

        String minPrice = getVerified(getMinPrice());
        propertyFilter.setMinPrice(minPrice != null ? minPrice : any);

        String maxArea = getVerified(getMaxArea());
        propertyFilter.setAreaMax(maxArea != null ? maxArea : any);

        String minArea = getVerified(getMinArea());
        propertyFilter.setAreaMin(minArea != null ? minArea : any);

        // The facility list is always set, and is empty when facilities is null or empty.
        ArrayList<PropertyFacilities> propertyFacilityList = new ArrayList<>();
        // The null check must come first, because calling isEmpty on null would throw.
        if (getFacilities() != null && !getFacilities().isEmpty()) {
            // Facilities are a comma-separated id list such as "3,7" giving ids 3 and 7. Titles
            // are left blank. An empty value means none.
            List<String> items = Arrays.asList(getFacilities().split(","));
            for (int i = 0; i < items.size(); i++) {
                propertyFacilityList.add(new PropertyFacilities(Integer.valueOf(items.get(i)), ""));
            }
        }
        propertyFilter.setPropertyFacilityList(propertyFacilityList);

        // The name, id and filterBy are copied even when they are null.
        propertyFilter.setFilterName(getSearchName());

        propertyFilter.setId(getId());

        propertyFilter.setFilterBy(getFilterBy());

        // The type is rebuilt from categoryId and filterBy. Its constructor also copies filterBy
        // into titleAr, so both titles read the same, and isForRent and isSelected stay false.
        propertyFilter.setPropertyType(new PropertyTypeResponse.PropertyType(getCategoryId(), getFilterBy()));
        return propertyFilter;
    }

    /**
     * Leaves out countryId and cityId.
     */
    @Override
    public String toString() {
        return "SavedSearches{" +
                "city='" + city + '\'' +
                ", bath='" + bath + '\'' +
                ", bed='" + bed + '\'' +
                ", minPrice='" + minPrice + '\'' +
                ", maxPrice='" + maxPrice + '\'' +
                ", minArea='" + minArea + '\'' +
                ", maxArea='" + maxArea + '\'' +
                ", facilities='" + facilities + '\'' +
                ", searchName='" + searchName + '\'' +
                ", page=" + page +
                ", id=" + id +
                ", userId=" + userId +
                ", filterBy='" + filterBy + '\'' +
                ", categoryId=" + categoryId +
                ", selectedPath=" + selectedPath +
                '}';
    }

    public String getVerified(String value) {
        if (value != null && !value.isEmpty()) {
        }
        return value;
    }

    /**
     * One point of a saved path; both coordinates stay as the strings that were parsed.
     */
    public static class SelectedPath {

        String latitude;

        String longitude;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "SelectedPath{" +
                    "latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    '}';
        }
    }
}
