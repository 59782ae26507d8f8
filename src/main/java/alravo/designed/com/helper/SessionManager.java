/*
 * Keeps one shared session object that stores the login flag, the user as Gson JSON and the chosen
 * language through one preferences editor. The property filter and the currency are stored as JSON
 * through SharedPreferencesManager. The first getInstance call builds the object and loads any
 * stored user into a cached field, which getUserId reads. The filter and the currency are cached
 * after their first read, so later calls return the same objects until they are replaced.
 * getFilter must run before resetPropertyFilter or saveFilter, because both of them work on the
 * cached filter.
 */
package alravo.designed.com.helper;

import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.PropertyFilter;
import alravo.designed.com.model.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Process-wide holder of the login session, language, saved property filter and chosen currency,
 * all kept in the "alravo" preferences file plus in-memory caches.
 */
public class SessionManager {
    /**
     * Built on the first getInstance call, which keeps that call's Context; contexts passed on
     * later calls are ignored.
     */
    private static SessionManager instance;
    Context mContext;
    int PRIVATE_MODE = 0;
    private static final String FILTER_KEY = "property_filter";
    SharedPreferences pref;
    /**
     * Every write uses this one editor, and staged values reach storage only when commit runs.
     */
    SharedPreferences.Editor editor;
    /**
     * Cached copy of the stored user; getUser refreshes it, and createUserLoginSession does not.
     */
    User user = null;
    /**
     * get singleton instance of SessionManager
     */
    public static SessionManager getInstance(final Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }


    private SessionManager(Context context) {
        mContext = context;
        pref = mContext.getSharedPreferences("alravo", PRIVATE_MODE);
        editor = pref.edit();
        getUser();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("is_logged_in_alravo", false);
    }

    /**
     * Reads storage when nothing is cached, and returns 0 when no user JSON is stored, for example
     * after clearSession.
     */
    public int getUserId() {
        if (user == null) {
            return getUser() == null ? 0 : user.getUserId();
        } else {
            return user.getUserId();
        }
    }

    /**
     * Wipes every key in the "alravo" file, including the language; the filter and currency cached
     * in memory are left as they are.
     */
    public void clearSession() {
        // Marks every key for removal; nothing is removed until the commit below.
        editor.clear();
        user = null;
        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> profile = new HashMap<String, String>();
        profile.put("userId", pref.getString("userId", null));

        return profile;
    }

    /**
     * Stages the flag and the user JSON together, so one commit writes both.
     */
    public void createUserLoginSession(User user) {
        editor.putBoolean("is_logged_in_alravo", true);

        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString("user_detail_alravo", json);

        editor.commit();
    }

    /**
     * With no JSON stored, returns the cached field unchanged, which is null after clearSession.
     */
    public User getUser() {
        String userJson = pref.getString("user_detail_alravo", null);
        if (userJson != null) {
            Gson gson = new Gson();
            user = gson.fromJson(userJson, User.class);
        }
        return user;
    }


    public HashMap<String, String> getLanguage() {
        HashMap<String, String> language_change = new HashMap<String, String>();
        language_change.put("language", pref.getString("language", null));
        return language_change;
    }

    public void changeLanguage(String language) {
        editor.putString("language", language);
        editor.commit();
    }

    private Object filter;
    private PropertyFilter propertyFilter;

    /**
     * Reads the stored JSON only once. If nothing is stored, or the JSON parses to null, it
     * creates, resets and saves a new filter, so the result is never null and repeated calls
     * return the same object.
     */
    public PropertyFilter getFilter() {
        if (propertyFilter == null) {
            String strFilter = SharedPreferencesManager.getInstance(mContext).getString(FILTER_KEY);
            if (strFilter == null) {
                propertyFilter = new PropertyFilter();
                resetPropertyFilter();
            } else {
                propertyFilter = new Gson().fromJson(strFilter, PropertyFilter.class);
                if(propertyFilter==null) {
                    propertyFilter = new PropertyFilter();
                    resetPropertyFilter();
                }
            }
        }
        return propertyFilter;
    }

    /**
     * Needs propertyFilter to be set already, which getFilter ensures; the reset filter is saved
     * at once so storage matches memory.
     */
    public void resetPropertyFilter() {
        propertyFilter.resetPropertyFilter(mContext);
        saveFilter();
    }

    public void saveFilter() {
        SharedPreferencesManager.getInstance(mContext).put(FILTER_KEY, new Gson().toJson(propertyFilter));
    }

    AppCurrency appCurrency;

    /**
     * With nothing stored, returns a default currency with id 3, title KWD and rate 1; that
     * default is cached but not saved.
     */
    public AppCurrency getAppCurrency() {
        if (appCurrency == null) {
            String strCurrency = SharedPreferencesManager.getInstance(mContext).getString("app_currency");
            if (strCurrency == null) {
                appCurrency = new AppCurrency();
                appCurrency.setId(3);
                appCurrency.setTitle("KWD");
                appCurrency.setTitleAr("الدينار الكويتي");
                appCurrency.setRate(1);
                appCurrency.setSelected(true);

            } else {
                appCurrency = new Gson().fromJson(strCurrency, AppCurrency.class);
            }
        }
        return appCurrency;
    }

    /**
     * Uses the passed Context for storage rather than the kept one, and replaces the cache so
     * getAppCurrency returns this object.
     */
    public void setAppCurrency(Context mContext, AppCurrency appCurrency) {
        this.appCurrency = appCurrency;
        SharedPreferencesManager.getInstance(mContext).put("app_currency", new Gson().toJson(appCurrency));
    }

}
