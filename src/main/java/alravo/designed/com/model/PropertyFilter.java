/*
 * Mutable property search filter: each criterion is a field with a getter and setter, and
 * resetPropertyFilter puts all of them back to their cleared values. Text criteria start as "" at
 * construction but hold the localized "any" string after a reset, so code reading them must treat
 * both as unset. Facilities are kept as a list of PropertyFacilities, and a null propertyType
 * means no type was chosen.
 */
package alravo.designed.com.model;

import alravo.designed.com.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Search criteria kept on the device as JSON. An unset criterion holds the localized "any" text;
 * countrySelected and citySelected hold the chosen ids, 0 for none.
 */
public class PropertyFilter {

    /**
     * This is "" until resetPropertyFilter runs and the "any" text afterwards. The same holds for
     * country and for the room, price and area fields below.
     */
    String city = "";

    String country = "";

    int countrySelected = 0;

    int citySelected = 0;

    /**
     * Counts and bounds are text so that "any" and a number can share one field; whoever filters
     * must parse the numbers.
     */
    String bathRooms = "";

    String bedRooms = "";

    String minPrice = "";

    String maxPrice = "";

    String areaMin = "";

    String areaMax = "";

    List<PropertyFacilities> propertyFacilityList = new ArrayList<>();

    String filterName = "";

    /**
     * Id of the saved search on the server, 0 for a filter not saved yet.
     */
    int id = 0;

    /**
     * "all", "sale" or "rent".
     */
    String filterBy = "all";

    /**
     * null means no property type criterion; a reset sets it back to null.
     */
    PropertyTypeResponse.PropertyType propertyType;

    public PropertyFilter() {
    }

    /**
     * Needs a Context only to read R.string.any in the current language. A filter reset under one
     * language keeps that language's text after the locale changes. Each field is assigned
     * independently, so the order of the assignments does not matter.
     */
    public void resetPropertyFilter(Context mContext) {
        String any = mContext.getString(R.string.any);
        city = any;
        country = any;
        countrySelected = 0;
        citySelected = 0;
        bathRooms = any;
        bedRooms = any;
        minPrice = any;
        maxPrice = any;
        areaMin = any;
        areaMax = any;
        // Replaced with a new list rather than cleared, so a list obtained earlier from
        // getPropertyFacilityList keeps its old entries.
        propertyFacilityList = new ArrayList<>();
        filterName = "";
        id = 0;
        filterBy = "all";
        propertyType = null;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCountrySelected() {
        return countrySelected;
    }

    public void setCountrySelected(int countrySelected) {
        this.countrySelected = countrySelected;
    }

    public int getCitySelected() {
        return citySelected;
    }

    public void setCitySelected(int citySelected) {
        this.citySelected = citySelected;
    }

    public String getBathRooms() {
        return bathRooms;
    }

    public void setBathRooms(String bathRooms) {
        this.bathRooms = bathRooms;
    }

    public String getBedRooms() {
        return bedRooms;
    }

    public void setBedRooms(String bedRooms) {
        this.bedRooms = bedRooms;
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

    public String getAreaMin() {
        return areaMin;
    }

    public void setAreaMin(String areaMin) {
        this.areaMin = areaMin;
    }

    public String getAreaMax() {
        return areaMax;
    }

    public void setAreaMax(String areaMax) {
        this.areaMax = areaMax;
    }

    public List<PropertyFacilities> getPropertyFacilityList() {
        return propertyFacilityList;
    }

    public void setPropertyFacilityList(List<PropertyFacilities> propertyFacilityList) {
        this.propertyFacilityList = propertyFacilityList;
    }

    /**
     * Never null: a saved search without a name gives "".
     */
    public String getFilterName() {
        // Calling setFilterName(null), or a JSON null for this field, stores null; the getter maps
        // that case to "".
        return filterName == null ? "" : filterName;
    }

    public void setFilterName(String filterName) {
        // No null check here; the getter handles null instead.
        this.filterName = filterName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilterBy() {
        return filterBy;
    }

    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }

    public PropertyTypeResponse.PropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(PropertyTypeResponse.PropertyType propertyType) {
        this.propertyType = propertyType;
    }
}
