package alravo.designed.com.helper;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This is a custom Debugger Class
 * to print messages on logs in development mood
 */
public class Debuger {

    // If in development mood
    // set value to true otherwise to false
    public static final boolean IS_DEVELOPMENT_MODE = false;

    // Tag for filter out needed logs
    public static final String TAG = "alravo.designed.com";

    static final String DIR = "Evolve";

    public static final String ERROR_FILE = "crash log.txt";

    /**
     * Logs under "alravo.designed.com/" + tag, e.g. tag "Login" gives "alravo.designed.com/Login".
     * IS_DEVELOPMENT_MODE is a false constant, so nothing is logged.
     */
    public static void i(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            Log.i(TAG + "/" + tag, msg);
    }

    public static void d(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            Log.d(TAG + "/" + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            Log.e(TAG + "/" + tag, msg);
    }

    public static void v(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            Log.v(TAG + "/" + tag, msg);
    }

    public static void writeLogToFile(String logText, String filename, boolean append) {
    }

    /**
     * Both this check and the one inside i() must pass.
     */
    public static void writeLogInfo(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            i(tag, msg);
    }

    public static void writeLogError(String tag, String msg) {
        if (IS_DEVELOPMENT_MODE)
            e(tag, msg);
    }

    /**
     * Uses the default locale and time zone. An invalid pattern throws IllegalArgumentException. A
     * new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    public static String getTodayDate(String outPutFormate) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(outPutFormate);
        return df.format(c.getTime());
    }
}
