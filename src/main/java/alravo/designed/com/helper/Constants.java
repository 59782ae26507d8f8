/*
 * Holds the string keys and fixed numbers that other classes share. These include preference and
 * intent keys, notification ids, user type labels with their numeric ids, rent and area unit
 * labels, language codes, and length and duration limits. Every member is a compile-time constant,
 * so its value is copied into each class that uses it. A change here only reaches those classes
 * once they are recompiled.
 */
package alravo.designed.com.helper;

public class Constants {

    /**
     * The key string is the same as the constant's own name.
     */
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String PREF_NAME = "alravo";

    //Intent extras
    public static final int NOTIFICATION_ID = 10110;
    /**
     * Kept different from NOTIFICATION_ID because Android replaces a shown notification when
     * another is posted with the same id. With separate ids, both can be on screen at once.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 10111;
    public static final String KEY_IS_LOGGED_IN = "is_logged_in_alravo";
    public static final String KEY_IS_PREVIEW = "is_preview";
    public static final String KEY_IS_SAVE_SEARCH = "isSavedSearch";
    public static final int VIEW_TYPE_FAVOURITE = 1;
    public static final String USER_INFO = "user_detail_alravo";
    public static final String IS_VISITED = "al_bab_is_visited";
    public static final String IS_ADD = "is_add";
    public static final String LANGUAGE = "language";
    public static final String KEY_PROPERTY_TYPE = "property_type";
    public static final String KEY_PROPERTY_FILTER = "property_filter";
    public static final String KEY_SAVED_FILTER = "saved_filter";
    public static final String KEY_PROPERTY_TYPE_RENT = "rent";
    public static final String KEY_PROPERTY_TYPE_SALE = "sale";
    public static final String KEY_PROPERTY_TYPE_ALL = "all";
    public static final String APP_CURRENCY = "app_currency";
    public static final String KEY_ID = "id";
    public static final String KEY_URL = "key_url";
    public static final String SELECTED_PLAN_ID = "selected_plan_id";
    public static final String FROM_PROFILE = "from-profile";
    public static final String FROM_CHECKOUT = "from_checkout";
    public static final String USERID = "userId";
    public static final String MESSAGE = "message";
    public static final String CURRENCY_KWD = "1";
    public static final String CURRENCY_USD = "2";
    public static final String KEY_DATA = "data";
    public static final String KEY_DEFAULT_PHONE_CODE = "+965";

    /**
     * Each user type label is paired with the int id that follows it. The label and id of one type
     * must be changed together.
     */
    public static final String PROPERTY_TYPE_LANDLORD = "Landlord";
    public static final int PROPERTY_TYPE_LANDLORD_ID = 1;
    public static final String PROPERTY_TYPE_AGENT = "Agent";
    public static final int PROPERTY_TYPE_AGENT_ID = 2;
    public static final String PROPERTY_TYPE_REAL_ESTATE_COMPANY = "Real Estate";
    public static final int PROPERTY_TYPE_REAL_ESTATE_COMPANY_ID = 3;

    public static final String PROPERTY_TYPE_USER = "User";
    public static final String AREA_TYPE_FEET = "Sq feet";
    public static final String AREA_TYPE_METER = "Sq meter";
    public static final String RENT_TYPE_DAY = "Day";
    public static final String RENT_TYPE_MONTH = "Month";
    public static final String RENT_TYPE_WEEK = "Week";
    public static final String RENT_TYPE_YEAR = "Year";

    public static final String LANG_EN = "en";
    public static final String LANG_AR = "ar";

    public static final String PUSH_NOTIFICATION = "alravo_pushNotification";

    public static final String CROPPING_START_INDEX = "cropping_start_index";
    /**
     * Starts and ends with a slash, so a file name can be appended straight after it.
     */
    public static final String IMAGE_PICKER_DIR = "/alravo/images/";
    public static final String VIDEO_URL = "video_url";

    //Request Codes
    public final static int MY_REQUEST_CODE = 101;

    //static int variables
    public static final int MAIN_PROPERTIES = 2;
    public static final int RECENTLY_VIEWED = 3;
    public static final int CONTACT_BY_BOTH = 0;
    public static final int CONTACT_BY_EMAIL = 1;
    public static final int CONTACT_BY_PHONE = 2;
    public static final int PROPERTY_CAT_LAND_LOT_ID = 3;
    public static final int PROPERTY_CAT_COMMERCIAL_BUILDING_ID = 6;
    public static final int PASSWORD_LENGTH = 6;
    public static final int TITLE_MAX_LENGTH = 50;
    public static final int DESCRIPTION_MAX_LENGTH = 150;
    public static final int MAX_VIDEO_DURATION = 10;
}
