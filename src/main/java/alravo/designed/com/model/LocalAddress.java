/*
 * Plain holder for a latitude/longitude pair and the parts of the address found there. It has no
 * logic: each getter returns exactly what its setter last stored.
 */
package alravo.designed.com.model;

/**
 * A map position with the address found for it; the texts are "" when unknown.
 */
public class LocalAddress {

    /**
     * lat and lng are 0.0 until set, and no flag records whether a position was ever set.
     */
    double lat;

    double lng;

    String city = "";

    String address = "";

    String country = "";

    /**
     * Kept apart from city, address and country; nothing here builds it from them, so whoever sets
     * the parts must also set this one.
     */
    String completeAddress = "";

    public LocalAddress() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }
}
