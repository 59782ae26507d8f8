package alravo.designed.com.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language, "en" (default) or "ar", kept under "language" in the "alravo" preferences
 * through SessionManager.
 */
public class LocaleHelper {

    public static String getLanguage(Context ctx) {
        String language = SessionManager.getInstance(ctx).getLanguage().get("language");
        return language == null ? "en" : language;
    }

    public static boolean isEnglish(Context ctx) {
        return getLanguage(ctx).equalsIgnoreCase("en");
    }

    /**
     * Saves the language and applies it to the resources at once; the session filter, which holds
     * the localized "any", is reset in the new language.
     */
    public static Context setLocale(Context ctx, String language) {
        SessionManager.getInstance(ctx).changeLanguage(language);
        updateResources(ctx, language);
        SessionManager.getInstance(ctx).getFilter().resetPropertyFilter(ctx);
        SessionManager.getInstance(ctx).saveFilter();
        return ctx;
    }

    /**
     * Applies the saved language; called by every screen before its views are made.
     */
    public static Context onAttach(Context ctx) {
        return updateResources(ctx, getLanguage(ctx));
    }

    private static Context updateResources(Context ctx, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateConfiguration(ctx.getResources(), locale);
        if (ctx.getApplicationContext() != null) {
            updateConfiguration(ctx.getApplicationContext().getResources(), locale);
        }
        return ctx;
    }

    private static void updateConfiguration(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
