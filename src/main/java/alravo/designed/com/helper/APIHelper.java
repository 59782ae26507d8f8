/*
 * Builds one Retrofit client for the app's web API and exposes each endpoint as a method that
 * returns an unstarted Retrofit Call. The private constructor runs once, through the eagerly
 * created instance. It configures OkHttp and Gson in createAdapter and asks Retrofit for a WebAPI
 * implementation. Every request method forwards its arguments to that implementation unchanged.
 * Callers can build form fields with createPartFromString and file uploads with prepareFilePart,
 * and must enqueue or execute the returned Call themselves.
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

import android.support.annotation.NonNull;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIHelper {
    /**
     * Read once at class load from the system property alravo.api.url, with a built-in default.
     * Retrofit rejects a base URL that does not end in a slash, so an override needs the trailing
     * slash. This field must stay declared above instance: it is not a compile-time constant, and
     * the constructor reads it during static initialization, where a field declared later would
     * still be null.
     */
    private static final String BASE_URL = System.getProperty("alravo.api.url", "https://api.example/");
    public static final String MEDIA_URL = "";
    public static final String MEDIA_URL_PROFILE = "";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Created during class initialization, so the Retrofit setup runs the first time any static
     * member of APIHelper is used. The JVM's class-init locking hands every thread the same
     * object.
     */
    private static APIHelper instance = new APIHelper();
    /**
     * Retrofit's generated implementation of WebAPI. The endpoints, HTTP verbs and field names
     * come from that interface's annotations, not from this class.
     */
    private WebAPI webAPI;

    private APIHelper() {
        Retrofit retrofit = createAdapter().build();
        webAPI = retrofit.create(WebAPI.class);
    }

    public static APIHelper getInstance() {
        return instance;
    }

    /**
     * Returns a builder rather than a Retrofit, so the constructor finishes it with build(). The
     * OkHttp client made here is the one requests go through. It waits up to 60 seconds to connect
     * and 60 seconds between reads. Its logging interceptor is set to level NONE, so no traffic is
     * logged unless the level is raised.
     */
    private Retrofit.Builder createAdapter() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // Gson turns each JSON reply into the response model named in the Call's type parameter.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Wraps a plain text value as a form part for the partMap arguments. OkHttp encodes the string
     * as UTF-8 because the media type names no charset.
     */
    @NonNull
    public static RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    /**
     * The form field is partName and the filename sent is the file's own name. The body streams
     * the file from disk when the request is written, so the file must still exist at that time,
     * not only when this is called.
     */
    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Takes its fields as RequestBody parts, such as those from createPartFromString, rather than
     * as a plain string map.
     */
    public Call<PropertyResponse> getProperties(Map<String, RequestBody> partMap) {
        return webAPI.getProperties(partMap);
    }

    public Call<WebResponse> updateSearch(Map<String, RequestBody> partMap) {
        return webAPI.updateSearch(partMap);
    }

    public Call<PropertyTypeResponse> getPropertyCategories() {
        return webAPI.getPropertyCategories();
    }

    public Call<CurrencyResponse> getCurrencies() {
        return webAPI.getCurrencies();
    }

    public Call<PropertyFacilitiesResponse> getFacilities() {
        return webAPI.getFacilities();
    }

    public Call<CountryResponse> getAllCountriesList() {
        return webAPI.getAllCountriesList();
    }

    /**
     * As with the other HashMap-based calls, the map's keys and values go to WebAPI as given. This
     * class adds no user id, language or currency of its own.
     */
    public Call<CityResponse> getAllCitiesList(HashMap<String, String> params) {
        return webAPI.getAllCitiesList(params);
    }

    public Call<PropertyResponse> getRecentlyViewedProperty(HashMap<String, String> params) {
        return webAPI.getRecentlyViewedProperty(params);
    }

    public Call<PropertyResponse> getFavourite(HashMap<String, String> params) {
        return webAPI.getFavourite(params);
    }

    public Call<SavedSearchesResponse> getSearches(HashMap<String, String> params) {
        return webAPI.getSearches(params);
    }

    public Call<WebResponse> deleteSearch(HashMap<String, String> params) {
        return webAPI.deleteSearch(params);
    }

    public Call<UserResponse> registerUser(String email, String password, String phone, String companyName, String userType) {
        return webAPI.registerUser(email, password, phone, companyName, userType);
    }
    public Call<WebResponse> saveReportData(Map<String, RequestBody> partMap) {
        return webAPI.saveReportData(partMap);
    }

    /**
     * The file is a single part, like those made by prepareFilePart, sent next to the text fields
     * in partMap. The same pattern holds for uploadImage, addProperty and updateProperty.
     */
    public Call<UserResponse> updateProfile(MultipartBody.Part file, Map<String, RequestBody> partMap) {
        return webAPI.updateProfile(file, partMap);
    }

    public Call<WebResponse> uploadImage(MultipartBody.Part file, Map<String, RequestBody> partMap) {
        return webAPI.uploadImage(file, partMap);
    }

    public Call<AddPropertyResponse> addProperty(MultipartBody.Part file, Map<String, RequestBody> partMap) {
        return webAPI.addProperty(file, partMap);
    }

    public Call<WebResponse> updateProperty(MultipartBody.Part file, Map<String, RequestBody> partMap) {
        return webAPI.updateProperty(file, partMap);
    }

    public Call<UserResponse> login(HashMap<String, String> params) {
        return webAPI.login(params);
    }

    public Call<WebResponse> updateNotificationToken(HashMap<String, String> params) {
        return webAPI.updateNotificationToken(params);
    }

    public Call<WebResponse> updatePassword(HashMap<String, String> params) {
        return webAPI.updatePassword(params);
    }

    public Call<WebResponse> forgotPassword(HashMap<String, String> params) {
        return webAPI.forgotPassword(params);
    }

    public Call<WebResponse> addRecentlyViewed(HashMap<String, String> params) {
        return webAPI.addRecentlyViewed(params);
    }

    public Call<WebResponse> makeFavourite(HashMap<String, String> params) {
        return webAPI.makeFavourite(params);
    }

    public Call<PropertyResponse> getMyProperties(HashMap<String, String> params) {
        return webAPI.getMyProperties(params);
    }

    public Call<WebResponse> deleteProperty(HashMap<String, String> params) {
        return webAPI.deleteProperty(params);
    }

    public Call<WebResponse> propertyStatus(HashMap<String, String> params) {
        return webAPI.propertyStatus(params);
    }

    public Call<PropertyAgentResponse> filterAgents(HashMap<String, String> params) {
        return webAPI.filterAgents(params);
    }
    public Call<ReportDataResponse> getReportData(HashMap<String, String> params) {
        return webAPI.getReportData(params);
    }

    public Call<PaymentMethodsResponse> getPaymentMethods(HashMap<String, String> params) {
        return webAPI.getPaymentMethods(params);
    }

    public Call<WebResponse> checkout(HashMap<String, String> params) {
        return webAPI.checkout(params);
    }

    public Call<UserProfileResponse> getUserProfile(HashMap<String, String> params) {
        return webAPI.getUserProfile(params);
    }
    public Call<PropertyAgentReviewResponse> getReviews(HashMap<String, String> params) {
        return webAPI.getReviews(params);
    }

    public Call<WebResponse> sendEmailToAgent(HashMap<String, String> params) {
        return webAPI.sendEmailToAgent(params);
    }

    public Call<WebResponse> addReviewAndRating(HashMap<String, String> params) {
        return webAPI.addReviewAndRating(params);
    }

    public Call<PropertyResponse> getAgentProperties(HashMap<String, String> params) {
        return webAPI.getAgentProperties(params);
    }

    public Call<PropertyAgentDetailResponse> getAgentDetails(HashMap<String, String> params) {
        return webAPI.getAgentDetails(params);
    }
}
