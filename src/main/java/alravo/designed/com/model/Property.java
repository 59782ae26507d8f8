/*
 * Holds one property listing as Gson fills it from server JSON. Plain fields map to JSON keys of
 * the same name, and @SerializedName fields map to the keys given, such as rent_type, year_built
 * and user_id. Because the class has a no-argument constructor, fields missing from the JSON keep
 * their initial values: id stays 0, companyName stays empty and isVisited stays false. Several
 * server flags are kept as ints and exposed both raw and as booleans that test for exactly 1. The
 * price is stored raw and formatted on read, and getPhotoAndVideo merges the video and the photos
 * into one list.
 */
package alravo.designed.com.model;

import alravo.designed.com.helper.Helper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Property {
    /**
     * Stays 0 when the JSON has no id, like every other int field here without an initial value.
     */
    int id = 0;
    int bath;
    int bed;
    int status;
    int views;
    /**
     * Server flag kept as an int; isNegotiable() is true only for 1, so a value of 1 gives true
     * and 0 or 2 gives false.
     */
    int isNegotiable;
    int contactBy;
    /**
     * Same int-flag pattern: isRent() tests for exactly 1, and getRent() returns the raw value.
     */
    int rent;
    /**
     * The base price and currency fields are kept as sent, with separate English and Arabic
     * currency names; no method here converts between price and basePrice.
     */
    int baseCurrencyId;
    String title;
    String description;
    String city;
    String address;
    String address_ar;
    String city_ar;
    String latitude;
    String longitude;
    /**
     * Raw price text. getPrice passes it through Helper.getFormattedPrice on every read, while
     * getSimplePrice and both setters use it unchanged.
     */
    String price;
    String basePrice;
    String baseCurrencyName;
    String baseCurrencyNameAr;
    String area;
    String area_type;
    String email;
    String phone;
    String phone2;
    String category;
    String contactPerson;
    /**
     * Int flag that isFavorite() tests for 1; favoriteCount is a separate number, and
     * setIsFavorite leaves it unchanged.
     */
    int isFavorite;
    int city_id;
    int country_id;
    int calls;
    int requests;
    int favoriteCount;
    /**
     * Has no serialized name, but Gson still writes and reads it under the key isVisited because
     * the field is not transient.
     */
    boolean isVisited = false;
    String shareUrl;
    /**
     * Empty rather than null when the JSON omits the key, because Gson keeps the value set by the
     * no-argument constructor.
     */
    String companyName = "";
    @SerializedName("rent_type")
    String rentType;
    /**
     * Read and written as a plain int; unlike the other flags, it has no boolean accessor.
     */
    int poa;
    @SerializedName("category_ar")
    String categoryAr;

    /**
     * Filled from the key video_thumbnail and used as the thumbnail of the video entry in
     * getPhotoAndVideo.
     */
    @SerializedName("video_thumbnail")
    String videoThumbnail;
    String video;

    String propertyAgentType;

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public int getPoa() {
        return poa;
    }

    public void setPoa(int poa) {
        this.poa = poa;
    }

    public int getBaseCurrencyId() {
        return baseCurrencyId;
    }

    public void setBaseCurrencyId(int baseCurrencyId) {
        this.baseCurrencyId = baseCurrencyId;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getBaseCurrencyName() {
        return baseCurrencyName;
    }

    public void setBaseCurrencyName(String baseCurrencyName) {
        this.baseCurrencyName = baseCurrencyName;
    }

    public String getBaseCurrencyNameAr() {
        return baseCurrencyNameAr;
    }

    public void setBaseCurrencyNameAr(String baseCurrencyNameAr) {
        this.baseCurrencyNameAr = baseCurrencyNameAr;
    }

    public int getIsNegotiable() {
        return isNegotiable;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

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

    public int getBath() {
        return bath;
    }

    public void setBath(int bath) {
        this.bath = bath;
    }

    public int getBed() {
        return bed;
    }

    public void setBed(int bed) {
        this.bed = bed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isNegotiable() {
        return isNegotiable == 1;
    }

    public void setIsNegotiable(int isNegotiable) {
        this.isNegotiable = isNegotiable;
    }

    public int getContactBy() {
        return contactBy;
    }

    public void setContactBy(int contactBy) {
        this.contactBy = contactBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public boolean isRent() {
        return rent == 1;
    }

    public void setRent(int rent) {
        this.rent = rent;
    }

    public String getPrice() {
        return Helper.getFormattedPrice(price);
    }

    public String getSimplePrice() {
        return price;
    }

    /**
     * Writes the same field as setPrice and returns its argument, so the call can be used inline.
     */
    public String setSimplePrice(String simplePrice) {
        this.price = simplePrice;
        return simplePrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getArea_type() {
        return area_type;
    }

    public void setArea_type(String area_type) {
        this.area_type = area_type;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryAr() {
        return categoryAr;
    }

    public void setCategoryAr(String categoryAr) {
        this.categoryAr = categoryAr;
    }

    public boolean isFavorite() {
        return isFavorite == 1;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getBuiltYear() {
        return builtYear;
    }

    public void setBuiltYear(String builtYear) {
        this.builtYear = builtYear;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the photos list itself, without the video entry that getPhotoAndVideo adds.
     */
    public List<PropertyPhoto> getPhotos() {
        return photos;
    }

    /**
     * Replaced with a new list on each getPhotoAndVideo call, so a list returned earlier is not
     * updated later.
     */
    List<PropertyPhoto> mediaList;

    /**
     * Puts the video first, and only when video is non-empty, then every photo in order; a video
     * plus three photos gives four items, with the video at index 0. photos must be non-null,
     * because addAll of null throws NullPointerException.
     */
    public List<PropertyPhoto> getPhotoAndVideo() {
        mediaList = new ArrayList<>();
        if (video != null && !video.isEmpty()) {
            // The video entry passes the property id for both id arguments, along with the video
            // and its thumbnail.
            mediaList.add(new PropertyPhoto(getId(), getId(), getVideo(), getVideoThumbnail()));
        }
        mediaList.addAll(photos);
        return mediaList;
    }

    public void setPhotos(List<PropertyPhoto> photos) {
        this.photos = photos;
    }

    public List<PropertyFacilities> getPropertyFacilities() {
        return propertyFacilities;
    }

    public void setPropertyFacilities(List<PropertyFacilities> propertyFacilities) {
        this.propertyFacilities = propertyFacilities;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Raw form of the rent flag, for callers that need the number rather than isRent().
     */
    public int getRent() {
        return rent;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getCalls() {
        return calls;
    }

    public void setCalls(int calls) {
        this.calls = calls;
    }

    public int getRequests() {
        return requests;
    }

    public void setRequests(int requests) {
        this.requests = requests;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public void setVisited(boolean visited) {
        isVisited = visited;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * The accessor names drop the underscore, but the JSON keys stay address_ar and city_ar,
     * matching the field names.
     */
    public String getAddressAr() {
        return address_ar;
    }

    public void setAddressAr(String address_ar) {
        this.address_ar = address_ar;
    }

    public String getCityAr() {
        return city_ar;
    }

    public void setCity_ar(String city_ar) {
        this.city_ar = city_ar;
    }

    public String getPropertyAgentType() {
        return propertyAgentType;
    }

    public void setPropertyAgentType(String propertyAgentType) {
        this.propertyAgentType = propertyAgentType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    /**
     * These keys are snake case on the wire, so the JSON key year_built fills builtYear.
     */
    @SerializedName("year_built")
    String builtYear;
    @SerializedName("category_id")
    int categoryId;
    @SerializedName("user_id")
    int userId;

    List<PropertyPhoto> photos;
    /**
     * Filled from the JSON key exactly as it is spelled in the annotation.
     */
    @SerializedName("property_facilties")
    List<PropertyFacilities> propertyFacilities;
    User user;

    /**
     * Prints every field except video, videoThumbnail and mediaList, and prints the nested photos,
     * facilities and user through their own toString.
     */
    @Override
    public String toString() {
        return "Property{" +
                "id=" + id +
                ", bath=" + bath +
                ", bed=" + bed +
                ", status=" + status +
                ", views=" + views +
                ", isNegotiable=" + isNegotiable +
                ", contactBy=" + contactBy +
                ", rent=" + rent +
                ", baseCurrencyId=" + baseCurrencyId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", address_ar='" + address_ar + '\'' +
                ", city_ar='" + city_ar + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", price='" + price + '\'' +
                ", basePrice='" + basePrice + '\'' +
                ", baseCurrencyName='" + baseCurrencyName + '\'' +
                ", baseCurrencyNameAr='" + baseCurrencyNameAr + '\'' +
                ", area='" + area + '\'' +
                ", area_type='" + area_type + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", phone2='" + phone2 + '\'' +
                ", category='" + category + '\'' +
                ", contactPerson='" + contactPerson + '\'' +
                ", isFavorite=" + isFavorite +
                ", city_id=" + city_id +
                ", country_id=" + country_id +
                ", calls=" + calls +
                ", requests=" + requests +
                ", favoriteCount=" + favoriteCount +
                ", isVisited=" + isVisited +
                ", shareUrl='" + shareUrl + '\'' +
                ", companyName='" + companyName + '\'' +
                ", rentType='" + rentType + '\'' +
                ", poa=" + poa +
                ", categoryAr='" + categoryAr + '\'' +
                ", propertyAgentType='" + propertyAgentType + '\'' +
                ", units='" + units + '\'' +
                ", builtYear='" + builtYear + '\'' +
                ", categoryId=" + categoryId +
                ", userId=" + userId +
                ", photos=" + photos +
                ", propertyFacilities=" + propertyFacilities +
                ", user=" + user +
                '}';
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getUnits() {
        return units;
    }

    /**
     * Declared last but mapped like the rest: Gson matches it to the JSON key units.
     */
    private String units;
}
