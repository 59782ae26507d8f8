package server;

import alravo.designed.com.model.AddPropertyResponse;
import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.CityResponse;
import alravo.designed.com.model.CountryResponse;
import alravo.designed.com.model.CurrencyResponse;
import alravo.designed.com.model.PaymentMethods;
import alravo.designed.com.model.PaymentMethodsResponse;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyAgent;
import alravo.designed.com.model.PropertyAgentDetailResponse;
import alravo.designed.com.model.PropertyAgentResponse;
import alravo.designed.com.model.PropertyAgentReviewResponse;
import alravo.designed.com.model.PropertyFacilities;
import alravo.designed.com.model.PropertyFacilitiesResponse;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.PropertyTypeResponse;
import alravo.designed.com.model.Report;
import alravo.designed.com.model.ReportData;
import alravo.designed.com.model.ReportDataResponse;
import alravo.designed.com.model.Review;
import alravo.designed.com.model.SavedSearches;
import alravo.designed.com.model.SavedSearchesResponse;
import alravo.designed.com.model.User;
import alravo.designed.com.model.UserProfileResponse;
import alravo.designed.com.model.UserResponse;
import alravo.designed.com.model.WebResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's web API server (not the real service): a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver + Gson) that serves every endpoint of WebAPI the app calls. It keeps
 * its state in memory, seeds it from /server/seed.json, and answers with the app's own model
 * classes. Billing is a stand-in too: nobody is paid until a test calls {@link #markPaid(String)}.
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String NAME_REQUIRED = "Please enter a name for the search";
    private static final String PASSWORD_IN_BODY = "The password is read from the request body only";
    static final int KWD = 3;
    static final int PAGE_SIZE = 20;

    static class UserRec {
        int id;
        String email, password, firstName, lastName, phone, companyName, userType, image;
        String skype, facebook, twitter, otherInfo;
        boolean paid;
        int paidPlanId;
        String subExpireDate;
    }

    static class PhotoRec {
        int id;
        String url;

        PhotoRec(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    static class PropRec {
        int id, userId, categoryId, bath, bed, rent, poa, isNegotiable, contactBy, status = 1;
        int views, requests, baseCurrencyId = KWD, cityId, countryId;
        Double price;
        double lat, lng;
        String title, description, city, cityAr, address, addressAr, area, areaType, rentType;
        String email, phone, phone2, contactPerson, units, propertyAgentType, video, videoThumbnail;
        List<Integer> facilities = new ArrayList<>();
        List<PhotoRec> photos = new ArrayList<>();
        long created;
    }

    static class ReviewRec {
        int id, agentId, userId;
        double rating;
        String review;
        long created;
    }

    static class SearchRec {
        int id, userId;
        Map<String, String> fields = new LinkedHashMap<>();
    }

    static class Media {
        final String contentType;
        final byte[] data;

        Media(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    boolean verbose;

    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> facilities = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> currencies = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> countries = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> cities = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> plans = new LinkedHashMap<>();
    private JsonArray reportReasons = new JsonArray();

    private final Map<Integer, UserRec> users = new LinkedHashMap<>();
    private final Map<Integer, PropRec> properties = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<Integer, LinkedList<Integer>> recentlyViewed = new HashMap<>();
    private final List<ReviewRec> reviews = new ArrayList<>();
    private final List<SearchRec> searches = new ArrayList<>();
    private final Map<String, Media> media = new HashMap<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private final List<Map<String, String>> propertyRequests = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<String> checkouts = new ArrayList<>();
    private int nextUserId = 1, nextPropertyId = 1, nextPhotoId = 1, nextReviewId = 1, nextSearchId = 1, nextMediaId = 1;
    private long clock = 0;

    // ------------------------------------------------------------------ start / stop

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.startOn(port);
        return server;
    }

    private void startOn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        synchronized (this) {
            loadSeed();
        }
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Base URL with a trailing slash, e.g. "http://127.0.0.1:8089/". */
    public String url() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        server.verbose = true;
        System.out.println("API stand-in listening on " + server.url());
    }

    // ------------------------------------------------------------------ test hooks

    /** Marks the registered user paid (subscribed); the only way to do so. False if unknown. */
    public synchronized boolean markPaid(String email) {
        UserRec u = userByEmail(email);
        if (u == null) {
            return false;
        }
        u.paid = true;
        JsonObject plan = plans.get(u.paidPlanId);
        int months = plan != null && plan.has("months") ? plan.get("months").getAsInt() : 1;
        u.subExpireDate = LocalDate.now().plusMonths(months).toString();
        return true;
    }

    public synchronized boolean isPaid(String email) {
        UserRec u = userByEmail(email);
        return u != null && u.paid;
    }

    /** Messages sent to agents (sendEmailToAgent): request params plus "to" (the agent's email). */
    public synchronized List<Map<String, String>> outbox() {
        return copy(outbox);
    }

    /** Property requests (sendEmailToAgent with a property_id, from PropertyRequest). */
    public synchronized List<Map<String, String>> propertyRequests() {
        return copy(propertyRequests);
    }

    /** Reports received by saveReportData (parentId, childId, description, email, property_id). */
    public synchronized List<Map<String, String>> reports() {
        return copy(reports);
    }

    /** Emails for which forgotPassword succeeded. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** "userId:planId" of each checkout asked for. */
    public synchronized List<String> checkouts() {
        return new ArrayList<>(checkouts);
    }

    /** The user as getUserProfile gives it, or null. */
    public synchronized User findUser(String email) {
        UserRec u = userByEmail(email);
        return u == null ? null : toUser(u);
    }

    public synchronized String passwordOf(String email) {
        UserRec u = userByEmail(email);
        return u == null ? null : u.password;
    }

    /** The first property with this title (any status), prices in KWD, or null. */
    public synchronized Property findProperty(String title) {
        for (PropRec p : properties.values()) {
            if (p.title != null && p.title.equalsIgnoreCase(title)) {
                return toProperty(p, 0, KWD);
            }
        }
        return null;
    }

    /** All properties of the user (any status), newest first, prices in KWD. */
    public synchronized List<Property> propertiesOf(String email) {
        List<Property> list = new ArrayList<>();
        UserRec u = userByEmail(email);
        if (u != null) {
            for (PropRec p : newestFirst(properties.values())) {
                if (p.userId == u.id) {
                    list.add(toProperty(p, u.id, KWD));
                }
            }
        }
        return list;
    }

    public synchronized List<Integer> favouriteIdsOf(String email) {
        UserRec u = userByEmail(email);
        return u == null ? new ArrayList<>() : new ArrayList<>(favs(u.id));
    }

    public synchronized List<SavedSearches> savedSearchesOf(String email) {
        List<SavedSearches> list = new ArrayList<>();
        UserRec u = userByEmail(email);
        for (int i = searches.size() - 1; u != null && i >= 0; i--) {
            if (searches.get(i).userId == u.id) {
                list.add(toSavedSearch(searches.get(i)));
            }
        }
        return list;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ApiRequest req = new ApiRequest(exchange);
            if (verbose) {
                System.out.println(req);
            }
            String path = req.path;
            if (path.startsWith("/media/")) {
                Media m;
                synchronized (this) {
                    m = media.get(path.substring("/media/".length()));
                }
                if (m == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, m.contentType, m.data);
                }
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.equals("payment")) {
                String html;
                synchronized (this) {
                    html = paymentPage(req);
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(name, req);
            }
            if (answer == null) {
                sendJson(exchange, 404, new WebResponse(false, "Unknown endpoint " + name));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, new WebResponse(false, "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private Object route(String name, ApiRequest req) {
        switch (name) {
            case "registerUser": return registerUser(req);
            case "loginApi": return login(req);
            case "forgotPassword": return forgotPassword(req);
            case "updatePassword": return updatePassword(req);
            case "getUserProfile": return getUserProfile(req);
            case "updateProfile": return updateProfile(req);
            case "addProperty": return addProperty(req);
            case "updateProperty": return updateProperty(req);
            case "uploadImage": return uploadImage(req);
            case "deleteProperty": return deleteProperty(req);
            case "propertyStatus": return propertyStatus(req);
            case "getMyProperties": return getMyProperties(req);
            case "getAgentProperties": return getAgentProperties(req);
            case "getPropertiesbyLatlng": return getPropertiesByLatLng(req);
            case "makeFavourite": return makeFavourite(req);
            case "getFavourite": return getFavourite(req);
            case "addRecentlyViewed": return addRecentlyViewed(req);
            case "getRecentlyViewedProperty": return getRecentlyViewed(req);
            case "getSearches": return getSearches(req);
            case "updateSearch": return updateSearch(req);
            case "deleteSearch": return deleteSearch(req);
            case "getPropertyCategories": return getPropertyCategories();
            case "getFacilities": return getFacilities();
            case "getCurrencies": return getCurrencies();
            case "getAllCountriesList": return getCountries();
            case "getAllCitiesList": return getCities(req);
            case "filterAgents": return filterAgents(req);
            case "getAgentDetails": return getAgentDetails(req);
            case "getReviews": return getReviews(req);
            case "addReviewAndRating": return addReviewAndRating(req);
            case "sendEmailToAgent": return sendEmailToAgent(req);
            case "getReportData": return getReportData();
            case "saveReportData": return saveReportData(req);
            case "getPaymentMethods": return getPaymentMethods(req);
            case "checkout": return checkout(req);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ users

    private Object registerUser(ApiRequest req) {
        String email = trim(req.get("email"));
        String password = req.get("password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return new UserResponse(false, "Email and password are required");
        }
        if (userByEmail(email) != null) {
            return new UserResponse(false, "This email is already registered");
        }
        UserRec u = new UserRec();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.phone = trim(req.get("phone"));
        u.companyName = trim(req.get("companyName"));
        u.userType = req.get("userType") == null || req.get("userType").isEmpty() ? "User" : req.get("userType");
        u.firstName = !u.companyName.isEmpty() ? u.companyName : email.substring(0, Math.max(0, email.indexOf('@')));
        u.lastName = "";
        u.image = "";
        users.put(u.id, u);
        UserResponse r = new UserResponse(true, "Registered successfully");
        r.setData(toUser(u));
        return r;
    }

    /** The credentials are read from a POST body only, never from the URL. */
    private Object login(ApiRequest req) {
        if (!req.method.equals("POST")) {
            return new UserResponse(false, PASSWORD_IN_BODY);
        }
        UserRec u = userByEmail(req.get("email"));
        if (u == null || !u.password.equals(req.get("password"))) {
            return new UserResponse(false, "Invalid email or password");
        }
        UserResponse r = new UserResponse(true, "Login successful");
        r.setData(toUser(u));
        return r;
    }

    private Object forgotPassword(ApiRequest req) {
        UserRec u = userByEmail(req.get("email"));
        if (u == null) {
            return new WebResponse(false, "This email is not registered");
        }
        passwordResets.add(u.email);
        return new WebResponse(true, "Instructions to reset your password have been sent to " + u.email);
    }

    /** The new password is read from a POST body only, never from the URL. */
    private Object updatePassword(ApiRequest req) {
        if (!req.method.equals("POST")) {
            return new WebResponse(false, PASSWORD_IN_BODY);
        }
        UserRec u = users.get(userId(req));
        if (u == null) {
            return new WebResponse(false, "User not found");
        }
        String password = req.get("password");
        if (password == null || password.isEmpty()) {
            return new WebResponse(false, "Password is required");
        }
        u.password = password;
        return new WebResponse(true, "Password updated");
    }

    private Object getUserProfile(ApiRequest req) {
        UserRec u = users.get(req.getInt("userId", 0));
        if (u == null) {
            return new UserProfileResponse(false, "User not found");
        }
        UserProfileResponse r = new UserProfileResponse(true, "");
        r.setUser(toUser(u));
        return r;
    }

    private Object updateProfile(ApiRequest req) {
        UserRec u = users.get(req.getInt("id", 0));
        if (u == null) {
            return new UserResponse(false, "User not found");
        }
        if (req.get("firstName") != null) u.firstName = nullText(req.get("firstName"));
        if (req.get("lastName") != null) u.lastName = nullText(req.get("lastName"));
        if (req.get("userType") != null && !nullText(req.get("userType")).isEmpty()) u.userType = req.get("userType");
        if (req.get("phone") != null) u.phone = nullText(req.get("phone"));
        if (req.get("skype") != null) u.skype = nullOrText(req.get("skype"));
        if (req.get("facebook") != null) u.facebook = nullOrText(req.get("facebook"));
        if (req.get("twitter") != null) u.twitter = nullOrText(req.get("twitter"));
        if (req.get("otherInfo") != null) u.otherInfo = nullOrText(req.get("otherInfo"));
        ApiRequest.FilePart image = req.files.get("image");
        if (image != null) {
            u.image = storeFile(image);
        }
        UserResponse r = new UserResponse(true, "Profile updated");
        r.setData(toUser(u));
        return r;
    }

    // ------------------------------------------------------------------ properties

    private Object addProperty(ApiRequest req) {
        UserRec owner = users.get(userId(req));
        if (owner == null) {
            return new AddPropertyResponse(false, "User not found");
        }
        PropRec p = new PropRec();
        p.id = nextPropertyId++;
        p.userId = owner.id;
        p.created = ++clock;
        applyPropertyFields(p, req);
        ApiRequest.FilePart image = req.files.get("image");
        if (image != null) {
            p.photos.add(new PhotoRec(nextPhotoId++, storeFile(image)));
        }
        properties.put(p.id, p);
        AddPropertyResponse r = new AddPropertyResponse(true, "Property added");
        AddPropertyResponse.SimpleResponse data = new AddPropertyResponse.SimpleResponse();
        data.setPropertyId(p.id);
        r.setData(data);
        return r;
    }

    private Object updateProperty(ApiRequest req) {
        PropRec p = properties.get(req.getInt("id", 0));
        if (p == null) {
            return new WebResponse(false, "Property not found");
        }
        applyPropertyFields(p, req);
        String removeImages = req.get("removeImages");
        if (removeImages != null) {
            for (String id : removeImages.split(",")) {
                int photoId = ApiRequest.toInt(id, -1);
                p.photos.removeIf(photo -> photo.id == photoId);
            }
        }
        if (req.get("removeVideo") != null) {
            p.video = null;
            p.videoThumbnail = null;
        }
        ApiRequest.FilePart image = req.files.get("image");
        if (image != null) {
            p.photos.add(new PhotoRec(nextPhotoId++, storeFile(image)));
        }
        return new WebResponse(true, "Property updated");
    }

    /** Copies the add/update form parts that are present; city and facilities are always sent. */
    private void applyPropertyFields(PropRec p, ApiRequest req) {
        if (req.get("title") != null) p.title = req.get("title");
        if (req.get("description") != null) p.description = req.get("description");
        if (req.get("address") != null) p.address = req.get("address");
        if (req.get("price") != null) p.price = ApiRequest.toNumber(req.get("price"));
        if (currencyId(req.get("currency")) > 0) {
            p.baseCurrencyId = currencyId(req.get("currency"));
        }
        if (req.get("area") != null) p.area = req.get("area");
        if (req.get("area_type") != null) p.areaType = req.get("area_type");
        if (req.get("category_id") != null) p.categoryId = req.getInt("category_id", 0);
        if (req.get("isNegotiable") != null) p.isNegotiable = req.getInt("isNegotiable", 0);
        if (req.get("contactBy") != null) p.contactBy = req.getInt("contactBy", 0);
        if (req.get("email") != null) p.email = req.get("email");
        if (req.get("phone") != null) p.phone = req.get("phone");
        if (req.get("phone2") != null) p.phone2 = req.get("phone2");
        if (req.get("bath") != null) p.bath = req.getInt("bath", 0);
        if (req.get("bed") != null) p.bed = req.getInt("bed", 0);
        if (req.get("latitude") != null) p.lat = number(req.get("latitude"), p.lat);
        if (req.get("longitude") != null) p.lng = number(req.get("longitude"), p.lng);
        if (req.get("rent") != null) p.rent = req.getInt("rent", 0);
        if (req.get("rent_type") != null) p.rentType = req.get("rent_type");
        if (req.get("poa") != null) p.poa = req.getInt("poa", 0);
        if (req.get("contactPerson") != null) p.contactPerson = req.get("contactPerson");
        if (req.get("propertyAgentType") != null) p.propertyAgentType = req.get("propertyAgentType");
        if (req.get("units") != null) p.units = req.get("units");
        p.city = req.get("city");
        p.cityAr = req.get("city");
        for (JsonObject c : cities.values()) {
            if (str(c, "title").equalsIgnoreCase(p.city.trim()) || str(c, "title_ar").equals(p.city.trim())) {
                setCity(p, c);
            }
        }
        List<Integer> sent = new ArrayList<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().startsWith("facilities[")) {
                sent.add(ApiRequest.toInt(e.getValue(), 0));
            }
        }
        p.facilities = sent;
    }

    private void setCity(PropRec p, JsonObject c) {
        p.cityId = c.get("id").getAsInt();
        p.countryId = c.get("country_id").getAsInt();
        p.city = str(c, "title");
        p.cityAr = str(c, "title_ar");
    }

    private Object uploadImage(ApiRequest req) {
        PropRec p = properties.get(req.getInt("property_id", 0));
        if (p == null) {
            return new WebResponse(false, "Property not found");
        }
        for (Map.Entry<String, ApiRequest.FilePart> e : req.files.entrySet()) {
            String url = storeFile(e.getValue());
            if (e.getKey().equals("video")) {
                p.video = url;
            } else if (e.getKey().equals("video_thumbnail")) {
                p.videoThumbnail = url;
            } else {
                p.photos.add(new PhotoRec(nextPhotoId++, url));
            }
        }
        return new WebResponse(true, "Uploaded");
    }

    private Object deleteProperty(ApiRequest req) {
        int id = req.getInt("property_id", 0);
        if (properties.remove(id) == null) {
            return new WebResponse(false, "Property not found");
        }
        for (Set<Integer> f : favourites.values()) {
            f.remove(id);
        }
        for (LinkedList<Integer> r : recentlyViewed.values()) {
            r.remove(Integer.valueOf(id));
        }
        return new WebResponse(true, "Property deleted");
    }

    private Object propertyStatus(ApiRequest req) {
        PropRec p = properties.get(req.getInt("id", 0));
        if (p == null) {
            return new WebResponse(false, "Property not found");
        }
        p.status = req.getInt("status", 1);
        return new WebResponse(true, "Status updated");
    }

    private Object getMyProperties(ApiRequest req) {
        int uid = req.getInt("id", 0);
        if (!users.containsKey(uid)) {
            return new PropertyResponse(false, "User not found");
        }
        List<PropRec> list = new ArrayList<>();
        for (PropRec p : newestFirst(properties.values())) {
            if (p.userId == uid) {
                list.add(p);
            }
        }
        return propertyPage(list, req, uid);
    }

    private Object getAgentProperties(ApiRequest req) {
        int agentId = req.getInt("agent_id", 0);
        if (!users.containsKey(agentId)) {
            return new PropertyResponse(false, "Agent not found");
        }
        List<PropRec> list = new ArrayList<>();
        for (PropRec p : newestFirst(properties.values())) {
            if (p.userId == agentId && p.status == 1) {
                list.add(p);
            }
        }
        return propertyPage(list, req, userId(req));
    }

    private static final Pattern RING = Pattern.compile("\\(([^()]*)\\)");

    private Object getPropertiesByLatLng(ApiRequest req) {
        if (blankName(req)) {
            return new PropertyResponse(false, NAME_REQUIRED);
        }
        int uid = userId(req);
        int currency = currencyOf(req);
        List<List<double[]>> polygons = parseRings(trim(req.get("polygon")));
        String filterBy = trim(req.get("filterBy")).toLowerCase();
        int categoryId = req.getInt("category_id", 0);
        String city = trim(req.get("city"));
        int cityId = req.getInt("city_id", 0);
        int countryId = req.getInt("country_id", 0);
        String bed = req.get("bed");
        String bath = req.get("bath");
        Double minPrice = ApiRequest.toNumber(req.get("minPrice"));
        Double maxPrice = ApiRequest.toNumber(req.get("maxPrice"));
        Double minArea = ApiRequest.toNumber(req.get("minArea"));
        Double maxArea = ApiRequest.toNumber(req.get("maxArea"));
        List<Integer> wanted = new ArrayList<>();
        for (String f : trim(req.get("facilities")).split(",")) {
            if (ApiRequest.toInt(f, 0) > 0) {
                wanted.add(ApiRequest.toInt(f, 0));
            }
        }

        List<PropRec> list = new ArrayList<>();
        for (PropRec p : newestFirst(properties.values())) {
            if (p.status != 1) continue;
            if (filterBy.equals("rent") && p.rent != 1) continue;
            if (filterBy.equals("sale") && p.rent == 1) continue;
            if (categoryId > 0 && p.categoryId != categoryId) continue;
            if (cityId > 0 && p.cityId != cityId) continue;
            if (countryId > 0 && p.countryId != countryId) continue;
            if (!city.isEmpty() && !matchesCity(p, city)) continue;
            if (!countMatches(bed, p.bed)) continue;
            if (!countMatches(bath, p.bath)) continue;
            if (minPrice != null || maxPrice != null) {
                if (p.price == null) continue;
                double price = convert(p.price, p.baseCurrencyId, currency);
                if (minPrice != null && price < minPrice) continue;
                if (maxPrice != null && price > maxPrice) continue;
            }
            if (minArea != null || maxArea != null) {
                Double area = ApiRequest.toNumber(p.area);
                if (area == null) continue;
                if (minArea != null && area < minArea) continue;
                if (maxArea != null && area > maxArea) continue;
            }
            if (!p.facilities.containsAll(wanted)) continue;
            if (!polygons.isEmpty() && !insideAny(polygons, p.lat, p.lng)) continue;
            list.add(p);
        }
        String searchName = req.get("searchName");
        String message = "";
        if (searchName != null && users.containsKey(uid)) {
            SearchRec s = new SearchRec();
            s.id = nextSearchId++;
            s.userId = uid;
            setSearchFields(s, req);
            searches.add(s);
            message = "Search saved";
        }
        PropertyResponse r = propertyPage(list, req, uid);
        r.setMessage(message);
        return r;
    }

    private boolean matchesCity(PropRec p, String city) {
        String c = city.toLowerCase();
        return lower(p.city).contains(c) || lower(p.cityAr).contains(c) || lower(p.address).contains(c);
    }

    /** "3" matches exactly 3, "5+" matches 5 or more; blank or non-numeric ("Any") matches all. */
    private static boolean countMatches(String wanted, int actual) {
        Double n = ApiRequest.toNumber(wanted);
        if (n == null) {
            return true;
        }
        return wanted.trim().endsWith("+") ? actual >= n : actual == n.intValue();
    }

    private static List<List<double[]>> parseRings(String text) {
        List<List<double[]>> rings = new ArrayList<>();
        Matcher m = RING.matcher(text);
        while (m.find()) {
            List<double[]> ring = new ArrayList<>();
            for (String point : m.group(1).split(",")) {
                String[] ll = point.trim().split("\\s+");
                if (ll.length >= 2) {
                    try {
                        ring.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            if (ring.size() >= 3) {
                rings.add(ring);
            }
        }
        return rings;
    }

    private static boolean insideAny(List<List<double[]>> rings, double lat, double lng) {
        for (List<double[]> ring : rings) {
            boolean inside = false;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                double yi = ring.get(i)[0], xi = ring.get(i)[1];
                double yj = ring.get(j)[0], xj = ring.get(j)[1];
                if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }

    /** Page "page" (0 and 1 both give the first) of PAGE_SIZE items; the whole list when no page is sent. */
    private PropertyResponse propertyPage(List<PropRec> list, ApiRequest req, int viewerId) {
        int currency = currencyOf(req);
        int lastPage = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<PropRec> page = list;
        if (req.get("page") != null) {
            int n = Math.max(1, req.getInt("page", 1));
            int from = Math.min(list.size(), (n - 1) * PAGE_SIZE);
            page = list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
        } else {
            lastPage = 1;
        }
        List<Property> out = new ArrayList<>();
        for (PropRec p : page) {
            out.add(toProperty(p, viewerId, currency));
        }
        PropertyResponse r = new PropertyResponse(true, "");
        PropertyResponse.PropertyData data = new PropertyResponse.PropertyData();
        data.setProperties(out);
        data.setLastPage(lastPage);
        r.setData(data);
        return r;
    }

    // ------------------------------------------------------------------ per user

    private Object makeFavourite(ApiRequest req) {
        int uid = userId(req);
        int pid = req.getInt("property_id", 0);
        if (!users.containsKey(uid)) {
            return new WebResponse(false, "Please sign in");
        }
        if (!properties.containsKey(pid)) {
            return new WebResponse(false, "Property not found");
        }
        Set<Integer> f = favs(uid);
        boolean make = "1".equals(req.get("flag"));
        if (make) {
            f.add(pid);
        } else {
            f.remove(pid);
        }
        return new WebResponse(true, make ? "Added to favourites" : "Removed from favourites");
    }

    private Object getFavourite(ApiRequest req) {
        int uid = userId(req);
        if (!users.containsKey(uid)) {
            return new PropertyResponse(false, "User not found");
        }
        List<Integer> ids = new ArrayList<>(favs(uid));
        Collections.reverse(ids);
        List<PropRec> list = new ArrayList<>();
        for (int id : ids) {
            if (properties.containsKey(id)) {
                list.add(properties.get(id));
            }
        }
        return propertyPage(list, req, uid);
    }

    private Object addRecentlyViewed(ApiRequest req) {
        int uid = userId(req);
        PropRec p = properties.get(req.getInt("property_id", 0));
        if (p == null) {
            return new WebResponse(false, "Property not found");
        }
        p.views++;
        if (users.containsKey(uid)) {
            LinkedList<Integer> r = recentlyViewed.computeIfAbsent(uid, k -> new LinkedList<>());
            r.remove(Integer.valueOf(p.id));
            r.addFirst(p.id);
        }
        return new WebResponse(true, "Saved");
    }

    private Object getRecentlyViewed(ApiRequest req) {
        int uid = userId(req);
        if (!users.containsKey(uid)) {
            return new PropertyResponse(false, "User not found");
        }
        List<PropRec> list = new ArrayList<>();
        for (int id : recentlyViewed.getOrDefault(uid, new LinkedList<>())) {
            if (properties.containsKey(id)) {
                list.add(properties.get(id));
            }
        }
        return propertyPage(list, req, uid);
    }

    private Object getSearches(ApiRequest req) {
        int uid = userId(req);
        if (!users.containsKey(uid)) {
            return new SavedSearchesResponse(false, "User not found");
        }
        List<SavedSearches> list = new ArrayList<>();
        for (int i = searches.size() - 1; i >= 0; i--) {
            if (searches.get(i).userId == uid) {
                list.add(toSavedSearch(searches.get(i)));
            }
        }
        SavedSearchesResponse r = new SavedSearchesResponse(true, "");
        r.setSavedSearchesList(list);
        return r;
    }

    private Object updateSearch(ApiRequest req) {
        if (blankName(req)) {
            return new WebResponse(false, NAME_REQUIRED);
        }
        SearchRec s = searchById(req.getInt("id", 0));
        if (s == null) {
            return new WebResponse(false, "Search not found");
        }
        setSearchFields(s, req);
        return new WebResponse(true, "Search updated");
    }

    /** A search is saved under a name: a "searchName" part that is sent blank is refused. */
    private static boolean blankName(ApiRequest req) {
        String searchName = req.get("searchName");
        return searchName != null && searchName.trim().isEmpty();
    }

    private Object deleteSearch(ApiRequest req) {
        SearchRec s = searchById(req.getInt("id", 0));
        if (s == null) {
            return new WebResponse(false, "Search not found");
        }
        searches.remove(s);
        return new WebResponse(true, "Search deleted");
    }

    private static final String[] SEARCH_KEYS = {"city", "bath", "bed", "minPrice", "maxPrice", "minArea",
            "maxArea", "facilities", "searchName", "filterBy", "category_id", "country_id", "city_id"};

    private void setSearchFields(SearchRec s, ApiRequest req) {
        s.fields.clear();
        for (String key : SEARCH_KEYS) {
            if (req.get(key) != null) {
                s.fields.put(key, req.get(key));
            }
        }
    }

    private SearchRec searchById(int id) {
        for (SearchRec s : searches) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ lists

    private Object getPropertyCategories() {
        ArrayList<PropertyTypeResponse.PropertyType> list = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            PropertyTypeResponse.PropertyType t = new PropertyTypeResponse.PropertyType(c.get("id").getAsInt(), str(c, "title"));
            t.setTitleAr(str(c, "title_ar"));
            list.add(t);
        }
        PropertyTypeResponse r = new PropertyTypeResponse(true, "");
        r.setPropertyTypeList(list);
        return r;
    }

    private Object getFacilities() {
        List<PropertyFacilities> list = new ArrayList<>();
        for (int id : facilities.keySet()) {
            list.add(toFacility(id));
        }
        PropertyFacilitiesResponse r = new PropertyFacilitiesResponse(true, "");
        r.setPropertyFacilities(list);
        return r;
    }

    private Object getCurrencies() {
        ArrayList<AppCurrency> list = new ArrayList<>();
        for (JsonObject c : currencies.values()) {
            AppCurrency a = new AppCurrency();
            a.setId(c.get("id").getAsInt());
            a.setTitle(str(c, "title"));
            a.setTitleAr(str(c, "title_ar"));
            a.setRate(c.get("rate").getAsDouble());
            list.add(a);
        }
        CurrencyResponse r = new CurrencyResponse(true, "");
        r.setCurrencyList(list);
        return r;
    }

    private Object getCountries() {
        ArrayList<CountryResponse.Country> list = new ArrayList<>();
        for (JsonObject c : countries.values()) {
            CountryResponse.Country country = new CountryResponse.Country();
            country.setId(c.get("id").getAsInt());
            country.setTitle(str(c, "title"));
            country.setTitleAr(str(c, "title_ar"));
            list.add(country);
        }
        CountryResponse r = new CountryResponse(true, "");
        r.setCountryList(list);
        return r;
    }

    private Object getCities(ApiRequest req) {
        int countryId = req.getInt("country_id", 0);
        ArrayList<CityResponse.City> list = new ArrayList<>();
        for (JsonObject c : cities.values()) {
            if (countryId > 0 && c.get("country_id").getAsInt() != countryId) {
                continue;
            }
            CityResponse.City city = new CityResponse.City();
            city.setId(c.get("id").getAsInt());
            city.setTitle(str(c, "title"));
            city.setTitleAr(str(c, "title_ar"));
            city.setCountryId(c.get("country_id").getAsInt());
            list.add(city);
        }
        CityResponse r = new CityResponse(true, "");
        r.setCityList(list);
        return r;
    }

    // ------------------------------------------------------------------ agents

    private static boolean isAgent(UserRec u) {
        return "Agent".equalsIgnoreCase(u.userType) || "Real Estate".equalsIgnoreCase(u.userType);
    }

    private Object filterAgents(ApiRequest req) {
        int viewer = userId(req);
        int currency = currencyOf(req);
        String name = trim(req.get("username")).toLowerCase();
        String keywords = trim(req.get("keywords")).toLowerCase();
        Double minPrice = ApiRequest.toNumber(req.get("minPrice"));
        Double maxPrice = ApiRequest.toNumber(req.get("maxPrice"));
        List<PropertyAgent> list = new ArrayList<>();
        for (UserRec u : users.values()) {
            if (!isAgent(u)) continue;
            String names = (lower(u.firstName) + " " + lower(u.lastName) + " " + lower(u.companyName) + " " + lower(u.email));
            if (!name.isEmpty() && !names.contains(name)) continue;
            List<PropRec> active = new ArrayList<>();
            for (PropRec p : properties.values()) {
                if (p.userId == u.id && p.status == 1) {
                    active.add(p);
                }
            }
            if (!keywords.isEmpty()) {
                StringBuilder text = new StringBuilder(names).append(' ').append(lower(u.otherInfo));
                for (PropRec p : active) {
                    text.append(' ').append(lower(p.title)).append(' ').append(lower(p.city)).append(' ').append(lower(p.address));
                }
                if (!text.toString().contains(keywords)) continue;
            }
            if (minPrice != null || maxPrice != null) {
                boolean found = false;
                for (PropRec p : active) {
                    if (p.price == null) continue;
                    double price = convert(p.price, p.baseCurrencyId, currency);
                    if (minPrice != null && price < minPrice) continue;
                    if (maxPrice != null && price > maxPrice) continue;
                    found = true;
                }
                if (!found) continue;
            }
            list.add(toAgent(u, viewer, currency));
        }
        PropertyAgentResponse r = new PropertyAgentResponse(true, list.isEmpty() ? "No agents found" : "");
        r.setAgentList(list);
        return r;
    }

    private Object getAgentDetails(ApiRequest req) {
        UserRec u = users.get(req.getInt("id", 0));
        if (u == null) {
            return new PropertyAgentDetailResponse(false, "Agent not found");
        }
        PropertyAgentDetailResponse r = new PropertyAgentDetailResponse(true, "");
        r.setAgent(toAgent(u, 0, KWD));
        return r;
    }

    private Object getReviews(ApiRequest req) {
        int agentId = req.getInt("agent_id", 0);
        if (!users.containsKey(agentId)) {
            return new PropertyAgentReviewResponse(false, "Agent not found");
        }
        PropertyAgentReviewResponse r = new PropertyAgentReviewResponse(true, "");
        r.setReviewList(reviewsOf(agentId));
        return r;
    }

    private Object addReviewAndRating(ApiRequest req) {
        int uid = userId(req);
        int agentId = req.getInt("agent_id", 0);
        if (!users.containsKey(uid)) {
            return new WebResponse(false, "Please sign in");
        }
        if (!users.containsKey(agentId)) {
            return new WebResponse(false, "Agent not found");
        }
        if (uid == agentId) {
            return new WebResponse(false, "You cannot review yourself");
        }
        Double rating = ApiRequest.toNumber(req.get("rating"));
        if (rating == null || rating < 0 || rating > 5) {
            return new WebResponse(false, "Rating must be between 0 and 5");
        }
        ReviewRec r = null;
        for (ReviewRec existing : reviews) {
            if (existing.agentId == agentId && existing.userId == uid) {
                r = existing;
            }
        }
        if (r == null) {
            r = new ReviewRec();
            r.id = nextReviewId++;
            r.agentId = agentId;
            r.userId = uid;
            reviews.add(r);
        }
        r.rating = rating;
        r.review = req.get("review") == null ? "" : req.get("review");
        r.created = ++clock;
        return new WebResponse(true, "Thank you for your review");
    }

    private Object sendEmailToAgent(ApiRequest req) {
        UserRec agent = users.get(req.getInt("agent_id", 0));
        if (agent == null) {
            return new WebResponse(false, "Agent not found");
        }
        String message = trim(req.get("message"));
        if (message.isEmpty()) {
            return new WebResponse(false, "Message is required");
        }
        Map<String, String> mail = new LinkedHashMap<>(req.params);
        mail.put("to", agent.email);
        outbox.add(mail);
        PropRec p = properties.get(req.getInt("property_id", 0));
        if (req.get("property_id") != null) {
            propertyRequests.add(new LinkedHashMap<>(mail));
            if (p != null) {
                p.requests++;
            }
        }
        return new WebResponse(true, "Your message has been sent");
    }

    // ------------------------------------------------------------------ reports

    private Object getReportData() {
        ArrayList<ReportData> list = new ArrayList<>();
        for (JsonElement e : reportReasons) {
            JsonObject o = e.getAsJsonObject();
            ReportData d = new ReportData();
            fillReport(d, o);
            ArrayList<Report> options = new ArrayList<>();
            if (o.has("options")) {
                for (JsonElement oe : o.getAsJsonArray("options")) {
                    Report option = new Report();
                    fillReport(option, oe.getAsJsonObject());
                    options.add(option);
                }
            }
            d.setOptions(options);
            list.add(d);
        }
        ReportDataResponse r = new ReportDataResponse(true, "");
        r.setReportData(list);
        return r;
    }

    private void fillReport(Report r, JsonObject o) {
        r.setId(o.get("id").getAsInt());
        r.setTitle(str(o, "title"));
        r.setTitleAr(str(o, "title_ar"));
        r.setHaveDescription(o.has("haveDescription") ? o.get("haveDescription").getAsInt() : 0);
    }

    private Object saveReportData(ApiRequest req) {
        reports.add(new LinkedHashMap<>(req.params));
        return new WebResponse(true, "Reported successfully");
    }

    // ------------------------------------------------------------------ subscription (billing stand-in)

    private Object getPaymentMethods(ApiRequest req) {
        int currency = currencyOf(req);
        List<PaymentMethods> list = new ArrayList<>();
        for (JsonObject o : plans.values()) {
            PaymentMethods m = new PaymentMethods();
            m.setId(o.get("id").getAsInt());
            m.setTitle(str(o, "title"));
            m.setTitleAr(str(o, "title_ar"));
            m.setPrice(formatPrice(convert(o.get("price").getAsDouble(), KWD, currency)));
            m.setDiscount(str(o, "discount"));
            m.setDiscountAr(str(o, "discount_ar"));
            m.setListings(str(o, "listings"));
            list.add(m);
        }
        PaymentMethodsResponse r = new PaymentMethodsResponse(true, "");
        r.setPaymentMethodsList(list);
        return r;
    }

    private Object checkout(ApiRequest req) {
        UserRec u = users.get(req.getInt("userId", 0));
        int planId = req.getInt("selected_plan_id", 0);
        if (u == null) {
            return new WebResponse(false, "User not found");
        }
        if (!plans.containsKey(planId)) {
            return new WebResponse(false, "Please select a plan");
        }
        u.paidPlanId = planId;
        checkouts.add(u.id + ":" + planId);
        return new WebResponse(true, baseUrl + "payment?userId=" + u.id);
    }

    /** The page the app's web view opens: its body text is the JSON result of the payment. */
    private String paymentPage(ApiRequest req) {
        UserRec u = users.get(req.getInt("userId", 0));
        JsonObject result = new JsonObject();
        if (u != null && u.paid) {
            result.addProperty("status", true);
            result.addProperty("message", "Payment completed");
        } else {
            result.addProperty("status", false);
            result.addProperty("message", "Payment was not completed");
        }
        return "<html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + gson.toJson(result).replace("<", "\\u003c") + "</body></html>";
    }

    // ------------------------------------------------------------------ model builders

    private User toUser(UserRec u) {
        User user = new User();
        fillUser(user, u);
        return user;
    }

    private void fillUser(User user, UserRec u) {
        user.setUserId(u.id);
        user.setFirstName(u.firstName == null ? "" : u.firstName);
        user.setLastName(u.lastName == null ? "" : u.lastName);
        user.setEmail(u.email);
        user.setPhone(u.phone == null ? "" : u.phone);
        user.setImage(u.image == null ? "" : u.image);
        user.setUserType(u.userType);
        user.setSkype(u.skype);
        user.setFacebook(u.facebook);
        user.setTwitter(u.twitter);
        user.setOtherInfo(u.otherInfo);
        user.setSubscribed(u.paid);
        user.setTrial(false);
        user.setSubExpireDate(u.paid ? u.subExpireDate : null);
    }

    private PropertyAgent toAgent(UserRec u, int viewerId, int currency) {
        PropertyAgent a = new PropertyAgent();
        fillUser(a, u);
        List<Property> list = new ArrayList<>();
        int active = 0, rented = 0, sold = 0;
        for (PropRec p : newestFirst(properties.values())) {
            if (p.userId != u.id) continue;
            if (p.status == 1) {
                active++;
                list.add(toProperty(p, viewerId, currency));
            } else if (p.status == 2) {
                if (p.rent == 1) rented++;
                else sold++;
            }
        }
        a.setProperties(list);
        a.setActiveProperties(String.valueOf(active));
        a.setRentedProperties(String.valueOf(rented));
        a.setSoldProperties(String.valueOf(sold));
        List<Review> all = reviewsOf(u.id);
        double sum = 0, mine = 0;
        for (ReviewRec r : reviews) {
            if (r.agentId == u.id) {
                sum += r.rating;
                if (r.userId == viewerId) {
                    mine = r.rating;
                }
            }
        }
        a.setAverageRating(all.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / all.size()));
        a.setTotalRating(String.valueOf(all.size()));
        a.setMyRating(String.format(Locale.US, "%.1f", mine));
        a.setReviews(all.size() > 2 ? new ArrayList<>(all.subList(0, 2)) : all);
        return a;
    }

    /** The agent's reviews, newest first. */
    private List<Review> reviewsOf(int agentId) {
        List<ReviewRec> recs = new ArrayList<>();
        for (ReviewRec r : reviews) {
            if (r.agentId == agentId) {
                recs.add(r);
            }
        }
        recs.sort(Comparator.comparingLong((ReviewRec r) -> r.created).reversed());
        List<Review> list = new ArrayList<>();
        for (ReviewRec r : recs) {
            Review review = new Review();
            review.setId(r.id);
            review.setRating(r.rating);
            review.setReview(r.review);
            UserRec reviewer = users.get(r.userId);
            if (reviewer != null) {
                review.setReviewer(toUser(reviewer));
            }
            list.add(review);
        }
        return list;
    }

    private Property toProperty(PropRec r, int viewerId, int currency) {
        Property p = new Property();
        UserRec owner = users.get(r.userId);
        p.setId(r.id);
        p.setUserId(r.userId);
        p.setTitle(r.title);
        p.setDescription(r.description);
        p.setCity(r.city);
        p.setCity_ar(r.cityAr);
        p.setAddress(r.address);
        p.setAddressAr(r.addressAr);
        p.setLatitude(String.valueOf(r.lat));
        p.setLongitude(String.valueOf(r.lng));
        p.setPrice(r.price == null ? "" : formatPrice(convert(r.price, r.baseCurrencyId, currency)));
        p.setBasePrice(r.price == null ? "" : formatPrice(r.price));
        p.setBaseCurrencyId(r.baseCurrencyId);
        JsonObject base = currencies.get(r.baseCurrencyId);
        p.setBaseCurrencyName(base == null ? "" : str(base, "title"));
        p.setBaseCurrencyNameAr(base == null ? "" : str(base, "title_ar"));
        p.setArea(r.area);
        p.setArea_type(r.areaType);
        p.setCategoryId(r.categoryId);
        JsonObject category = categories.get(r.categoryId);
        p.setCategory(category == null ? "" : str(category, "title"));
        p.setCategoryAr(category == null ? "" : str(category, "title_ar"));
        p.setBed(r.bed);
        p.setBath(r.bath);
        p.setRent(r.rent);
        p.setRentType(r.rentType == null ? "" : r.rentType);
        p.setPoa(r.poa);
        p.setIsNegotiable(r.isNegotiable);
        p.setContactBy(r.contactBy);
        p.setEmail(r.email != null ? r.email : owner != null ? owner.email : "");
        p.setPhone(r.phone != null ? r.phone : owner != null ? owner.phone : "");
        p.setPhone2(r.phone2);
        p.setContactPerson(r.contactPerson != null ? r.contactPerson : owner != null ? (owner.firstName + " " + owner.lastName).trim() : "");
        p.setStatus(r.status);
        p.setViews(r.views);
        p.setRequests(r.requests);
        int favCount = 0;
        for (Set<Integer> f : favourites.values()) {
            if (f.contains(r.id)) favCount++;
        }
        p.setFavoriteCount(favCount);
        p.setIsFavorite(viewerId > 0 && favs(viewerId).contains(r.id) ? 1 : 0);
        p.setCity_id(r.cityId);
        p.setCountry_id(r.countryId);
        p.setShareUrl(baseUrl + "property/" + r.id);
        p.setCompanyName(owner != null && owner.companyName != null ? owner.companyName : "");
        p.setPropertyAgentType(r.propertyAgentType != null ? r.propertyAgentType : owner != null ? owner.userType : "");
        p.setUnits(r.units);
        p.setVideo(r.video);
        p.setVideoThumbnail(r.videoThumbnail);
        if (owner != null) {
            p.setUser(toUser(owner));
        }
        List<PropertyPhoto> photos = new ArrayList<>();
        for (PhotoRec photo : r.photos) {
            photos.add(new PropertyPhoto(photo.id, r.id, photo.url));
        }
        p.setPhotos(photos);
        List<PropertyFacilities> list = new ArrayList<>();
        for (int id : r.facilities) {
            if (facilities.containsKey(id)) {
                list.add(toFacility(id));
            }
        }
        p.setPropertyFacilities(list);
        return p;
    }

    private PropertyFacilities toFacility(int id) {
        JsonObject o = facilities.get(id);
        PropertyFacilities f = new PropertyFacilities(id, str(o, "title"));
        f.setTitleAr(str(o, "title_ar"));
        return f;
    }

    private SavedSearches toSavedSearch(SearchRec s) {
        SavedSearches saved = new SavedSearches();
        saved.setId(s.id);
        saved.setUserId(s.userId);
        saved.setCity(s.fields.get("city"));
        saved.setBath(s.fields.get("bath"));
        saved.setBed(s.fields.get("bed"));
        saved.setMinPrice(s.fields.get("minPrice"));
        saved.setMaxPrice(s.fields.get("maxPrice"));
        saved.setMinArea(s.fields.get("minArea"));
        saved.setMaxArea(s.fields.get("maxArea"));
        saved.setFacilities(s.fields.get("facilities"));
        saved.setSearchName(s.fields.get("searchName") == null ? "" : s.fields.get("searchName"));
        saved.setFilterBy(s.fields.get("filterBy") == null ? "all" : s.fields.get("filterBy"));
        saved.setCategoryId(ApiRequest.toInt(s.fields.get("category_id"), 0));
        saved.setCountryId(ApiRequest.toInt(s.fields.get("country_id"), 0));
        saved.setCityId(ApiRequest.toInt(s.fields.get("city_id"), 0));
        saved.setPage(1);
        saved.setSelectedPath(new ArrayList<>());
        return saved;
    }

    // ------------------------------------------------------------------ helpers

    private int userId(ApiRequest req) {
        return req.getInt("user_id", 0);
    }

    private int currencyOf(ApiRequest req) {
        int id = currencyId(req.get("currency"));
        return id > 0 ? id : KWD;
    }

    /** A currency given by id ("3"); 0 if unknown. */
    private int currencyId(String value) {
        int id = ApiRequest.toInt(value, 0);
        return currencies.containsKey(id) ? id : 0;
    }

    /** Rates are units of the currency per 1 KWD. */
    private double convert(double amount, int from, int to) {
        double rateFrom = currencies.containsKey(from) ? currencies.get(from).get("rate").getAsDouble() : 1;
        double rateTo = currencies.containsKey(to) ? currencies.get(to).get("rate").getAsDouble() : 1;
        return amount / rateFrom * rateTo;
    }

    static String formatPrice(double value) {
        double rounded = Math.round(value * 1000) / 1000.0;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return new java.math.BigDecimal(String.valueOf(rounded)).stripTrailingZeros().toPlainString();
    }

    private Set<Integer> favs(int uid) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private UserRec userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (UserRec u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static List<PropRec> newestFirst(java.util.Collection<PropRec> props) {
        List<PropRec> list = new ArrayList<>(props);
        list.sort(Comparator.comparingLong((PropRec p) -> p.created).reversed());
        return list;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /** The app sends String.valueOf(null), i.e. "null", for unset fields. */
    private static String nullText(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    private static String nullOrText(String s) {
        return s == null || s.equals("null") ? null : s;
    }

    private static double number(String s, double fallback) {
        Double d = ApiRequest.toNumber(s);
        return d == null ? fallback : d;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private String storeFile(ApiRequest.FilePart file) {
        String clean = file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "u" + (nextMediaId++) + "_" + clean;
        media.put(name, new Media(contentTypeOf(clean), file.data));
        return baseUrl + "media/" + name;
    }

    private static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** A served PNG of one colour ("#rrggbb"); "" stays "". */
    private String seedImage(String color) {
        if (color == null || color.isEmpty()) {
            return "";
        }
        String name = "seed_" + color.replace("#", "") + ".png";
        if (!media.containsKey(name)) {
            media.put(name, new Media("image/png", png(64, 48, Integer.parseInt(color.replace("#", ""), 16))));
        }
        return baseUrl + "media/" + name;
    }

    static byte[] png(int width, int height, int rgb) {
        try {
            byte[] raw = new byte[(width * 3 + 1) * height];
            for (int y = 0, i = 0; y < height; y++) {
                raw[i++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                compressed.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("/server/seed.json not found on the class path");
        }
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        index(seed.getAsJsonArray("categories"), categories);
        index(seed.getAsJsonArray("facilities"), facilities);
        index(seed.getAsJsonArray("currencies"), currencies);
        index(seed.getAsJsonArray("countries"), countries);
        index(seed.getAsJsonArray("cities"), cities);
        index(seed.getAsJsonArray("plans"), plans);
        reportReasons = seed.getAsJsonArray("reportReasons");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            UserRec u = new UserRec();
            u.id = o.get("id").getAsInt();
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.firstName = str(o, "firstName");
            u.lastName = str(o, "lastName");
            u.phone = str(o, "phone");
            u.companyName = str(o, "companyName");
            u.userType = str(o, "userType");
            u.image = seedImage(str(o, "image"));
            u.otherInfo = o.has("otherInfo") ? str(o, "otherInfo") : null;
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("properties")) {
            JsonObject o = e.getAsJsonObject();
            PropRec p = new PropRec();
            p.id = o.get("id").getAsInt();
            p.userId = o.get("user").getAsInt();
            p.created = ++clock;
            p.title = str(o, "title");
            p.description = str(o, "description");
            p.categoryId = o.get("category_id").getAsInt();
            p.rent = o.get("rent").getAsInt();
            p.rentType = str(o, "rent_type");
            p.price = o.get("price").getAsDouble();
            p.baseCurrencyId = o.get("currency").getAsInt();
            p.area = str(o, "area");
            p.areaType = str(o, "area_type");
            p.bed = o.get("bed").getAsInt();
            p.bath = o.get("bath").getAsInt();
            p.lat = o.get("latitude").getAsDouble();
            p.lng = o.get("longitude").getAsDouble();
            setCity(p, cities.get(o.get("city_id").getAsInt()));
            p.address = str(o, "address");
            p.addressAr = str(o, "address_ar");
            for (JsonElement f : o.getAsJsonArray("facilities")) {
                p.facilities.add(f.getAsInt());
            }
            for (JsonElement color : o.getAsJsonArray("photos")) {
                p.photos.add(new PhotoRec(nextPhotoId++, seedImage(color.getAsString())));
            }
            if (o.has("video")) {
                // any small bytes: players are not run on them here
                media.put("seed_" + str(o, "video"), new Media(contentTypeOf(str(o, "video")), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'}));
                p.video = baseUrl + "media/seed_" + str(o, "video");
                p.videoThumbnail = seedImage(str(o, "video_thumbnail"));
            }
            properties.put(p.id, p);
            nextPropertyId = Math.max(nextPropertyId, p.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject o = e.getAsJsonObject();
            ReviewRec r = new ReviewRec();
            r.id = nextReviewId++;
            r.agentId = o.get("agent").getAsInt();
            r.userId = o.get("user").getAsInt();
            r.rating = o.get("rating").getAsDouble();
            r.review = str(o, "review");
            r.created = ++clock;
            reviews.add(r);
        }
    }

    private static void index(JsonArray array, Map<Integer, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }
}
