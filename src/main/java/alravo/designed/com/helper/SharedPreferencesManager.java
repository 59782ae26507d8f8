package alravo.designed.com.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key/value access to the "alravo" preferences file, the one SessionManager uses.
 */
public class SharedPreferencesManager {
    private static SharedPreferencesManager instance;
    SharedPreferences pref;

    public static SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    private SharedPreferencesManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("alravo", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }
}
