/*
 * Declares the server endpoints as Retrofit calls. Each method names a path relative to the
 * Retrofit base URL and returns a Call, and no request is sent until the caller executes or
 * enqueues that Call. Most reads, and several actions that change state such as deleteProperty and
 * makeFavourite, are GET requests whose map entries become URL query parameters. Login,
 * registration and password updates send form-encoded fields. Profile, property, report and search
 * updates send multipart bodies built from RequestBody maps, and some of these also carry one file
 * part. Each response body is converted into the response class named in the Call.
 */
package alravo.designed.com.helper;

import alravo.designed.com.model.AddPropertyResponse;
import alravo.designed.com.model.CityResponse;
import alravo.designed.com.model.CountryResponse;
import alravo.designed.com.model.CurrencyResponse;
import alravo.designed.com.model.PaymentMethodsResponse;
import alravo.designed.com.model.PropertyAgentDetailResponse;
import alravo.designed.com.model.PropertyAgentResponse;
import alravo.designed.com.model.PropertyAgentReviewResponse;
import alravo.designed.com.model.PropertyFacilitiesResponse;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.PropertyTypeResponse;
import alravo.designed.com.model.ReportDataResponse;
import alravo.designed.com.model.SavedSearchesResponse;
import alravo.designed.com.model.UserProfileResponse;
import alravo.designed.com.model.UserResponse;
import alravo.designed.com.model.WebResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface WebAPI {

    @FormUrlEncoded
    @POST("registerUser")
    Call<UserResponse> registerUser(@Field("email") String email, @Field("password") String password,
                                    @Field("phone") String phone, @Field("companyName") String companyName, @Field("userType") String userType);



    /**
     * Every map entry becomes a form field; Retrofit rejects a null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("loginApi")
    Call<UserResponse> login(@FieldMap Map<String, String> parameters);

    /**
     * Retrofit encodes the map entries and appends them to the URL as query parameters.
     */
    @GET("getAgentProperties")
    Call<PropertyResponse> getAgentProperties(@QueryMap Map<String, String> parameters);

    @GET("getAllCitiesList")
    Call<CityResponse> getAllCitiesList(@QueryMap Map<String, String> parameters);

    @GET("getAllCountriesList")
    Call<CountryResponse> getAllCountriesList();


    /**
     * Sent as a GET, so every value in the map appears in the request URL.
     */
    @GET("forgotPassword")
    Call<WebResponse> forgotPassword(@QueryMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("updatePassword")
    Call<WebResponse> updatePassword(@FieldMap Map<String, String> parameters);


    @GET("deleteProperty")
    Call<WebResponse> deleteProperty(@QueryMap Map<String, String> parameters);

    @GET("getFacilities")
    Call<PropertyFacilitiesResponse> getFacilities();

    @GET("getPropertyCategories")
    Call<PropertyTypeResponse> getPropertyCategories();


    @GET("filterAgents")
    Call<PropertyAgentResponse> filterAgents(@QueryMap Map<String, String> parameters);

    @Multipart
    @POST("updateProfile")
    Call<UserResponse> updateProfile(@Part MultipartBody.Part file,
                                     @PartMap Map<String, RequestBody> params);

    @GET("updateNotificationToken")
    Call<WebResponse> updateNotificationToken(@QueryMap Map<String, String> parameters);


    /**
     * On success, the response's data object carries the id of the new property.
     */
    @Multipart
    @POST("addProperty")
    Call<AddPropertyResponse> addProperty(@Part MultipartBody.Part file,
                                          @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("updateProperty")
    Call<WebResponse> updateProperty(@Part MultipartBody.Part file,
                                     @PartMap Map<String, RequestBody> params);



    /**
     * The path differs from the method name. The criteria go as multipart parts rather than query
     * parameters, so each value must be wrapped in a RequestBody.
     */
    @Multipart
    @POST("getPropertiesbyLatlng")
    Call<PropertyResponse> getProperties(@PartMap Map<String, RequestBody> params);


    @GET("getPaymentMethods")
    Call<PaymentMethodsResponse> getPaymentMethods(@QueryMap Map<String, String> parameters);

    /**
     * Takes no parameters; the currency list arrives under the JSON key data.
     */
    @GET("getCurrencies")
    Call<CurrencyResponse> getCurrencies();

    @GET("getReportData")
    Call<ReportDataResponse> getReportData(@QueryMap Map<String, String> parameters);


    @GET("getSearches")
    Call<SavedSearchesResponse> getSearches(@QueryMap Map<String, String> parameters);


    @GET("getReviews")
    Call<PropertyAgentReviewResponse> getReviews(@QueryMap Map<String, String> parameters);


    @GET("getAgentDetails")
    Call<PropertyAgentDetailResponse> getAgentDetails(@QueryMap Map<String, String> parameters);


    @GET("getMyProperties")
    Call<PropertyResponse> getMyProperties(@QueryMap Map<String, String> parameters);

    @GET("makeFavourite")
    Call<WebResponse> makeFavourite(@QueryMap Map<String, String> parameters);

    @GET("addRecentlyViewed")
    Call<WebResponse> addRecentlyViewed(@QueryMap Map<String, String> parameters);

    @GET("getFavourite")
    Call<PropertyResponse> getFavourite(@QueryMap Map<String, String> parameters);

    @GET("getRecentlyViewedProperty")
    Call<PropertyResponse> getRecentlyViewedProperty(@QueryMap Map<String, String> parameters);

    @GET("addReviewAndRating")
    Call<WebResponse> addReviewAndRating(@QueryMap Map<String, String> parameters);

    @GET("sendEmailToAgent")
    Call<WebResponse> sendEmailToAgent(@QueryMap Map<String, String> parameters);


    /**
     * Multipart with no file part, so only the RequestBody values from the map are sent.
     */
    @Multipart
    @POST("saveReportData")
    Call<WebResponse> saveReportData(@PartMap Map<String, RequestBody> params);


    @GET("propertyStatus")
    Call<WebResponse> propertyStatus(@QueryMap Map<String, String> parameters);

    @GET("getUserProfile")
    Call<UserProfileResponse> getUserProfile(@QueryMap Map<String, String> parameters);

    @Multipart
    @POST("uploadImage")
    Call<WebResponse> uploadImage(@Part MultipartBody.Part file,
                                  @PartMap Map<String, RequestBody> params);


    @GET("checkout")
    Call<WebResponse> checkout(@QueryMap Map<String, String> parameters);

    @GET("deleteSearch")
    Call<WebResponse> deleteSearch(@QueryMap Map<String, String> parameters);

    /**
     * Like saveReportData, this is sent as multipart parts with no file.
     */
    @Multipart
    @POST("updateSearch")
    Call<WebResponse> updateSearch(@PartMap Map<String, RequestBody> params);




}
