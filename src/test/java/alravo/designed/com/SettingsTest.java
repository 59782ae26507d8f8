/*
 * Checks the two settings reached from drawer item 10. A language change must restart the app
 * through the splash into a new home that lists the same titles and prices. A currency change must
 * convert home's prices when home comes back to the front. Both tests read home's results from the
 * static MainActivity.propertyList and clear it before each new home loads.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.Property;

public class SettingsTest extends BaseAppTest {

    @Test
    public void pickingArabicRestartsTheAppInArabicWithTheSameProperties() throws Exception {
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).put("al_bab_is_visited", true);
        MainActivity.propertyList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        // A snapshot of each title with its price, in order; List.equals compares by position, so
        // each switch must give back the same properties in the same order.
        List<String> english = listed();

        MainActivity home = switchLanguage(main, R.id.tvArabic);
        assertFalse(LocaleHelper.isEnglish(home));
        String title = ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
        assertEquals(home.getString(R.string.all_listing), title);
        // A character in the Arabic Unicode block shows the title is really Arabic, not only equal
        // to whatever all_listing resolves to.
        assertTrue(title, title.matches(".*[\\u0600-\\u06FF].*"));
        waitFor(() -> english.equals(listed()));

        switchLanguage(home, R.id.tvEnglish);
        waitFor(() -> english.equals(listed()));
    }

    /** Settings, Change language, the given language: the app restarts through the splash; gives the new home. */
    private static MainActivity switchLanguage(MainActivity main, int language) throws Exception {
        tapDrawer(main, 10);
        click(main, R.id.tvLanguage);
        ChangeLanguageActivity change = next(main, ChangeLanguageActivity.class);
        click(change, language);

        Intent restart = shadowOf(change).peekNextStartedActivity();
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old task, this home included,
        // is cleared and the app starts over at the splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(change.isFinishing());
        SplashActivity splash = next(change, SplashActivity.class);
        // Two seconds of main-looper time is what lets the splash move on to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity.propertyList.clear();
        return next(splash, MainActivity.class);
    }

    /** Home's properties with their prices in the chosen currency. */
    private static List<String> listed() {
        List<String> listed = new ArrayList<>();
        for (Property property : MainActivity.propertyList) {
            listed.add(property.getTitle() + " " + property.getSimplePrice());
        }
        return listed;
    }

    @Test
    public void pickingAnotherCurrencyConvertsHomePrices() throws Exception {
        MainActivity.propertyList.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> studio() != null);
        assertEquals("250", studio().getSimplePrice());

        tapDrawer(main, 10);
        click(main, R.id.tvCurrency);
        // Home is paused and stopped here and restarted and resumed below, so the converted prices
        // must come from home's return to the front.
        controller.pause().stop();
        ChoseCurrency currency = next(main, ChoseCurrency.class);
        RecyclerView rows = (RecyclerView) currency.findViewById(R.id.mRecyclerView);
        // Both counts must be 3, so all three currency rows, USD among them, are laid out for the
        // loop.
        waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.tvTitle);
            if (row.getText().toString().equals("USD")) {
                row.performClick();
            }
        }
        click(currency, R.id.btnNext);
        assertTrue(currency.isFinishing());

        controller.restart().resume();
        waitFor(() -> studio() != null && !"250".equals(studio().getSimplePrice()));
        // USD at 3.3 turns 250 into 825; the delta absorbs double rounding of the parsed price.
        assertEquals(250 * 3.3, Double.parseDouble(studio().getSimplePrice()), 0.001);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (String text : visibleTexts(main.getWindow().getDecorView())) {
            // After back, some visible text must hold the first property's raw getPrice value
            // followed by " USD"; |= keeps shown true once any text matches.
            shown |= text.contains(MainActivity.propertyList.get(0).getPrice() + " USD");
        }
        assertTrue(shown);
    }

    private static Property studio() {
        for (Property property : MainActivity.propertyList) {
            if (property.getTitle().equals("Studio near Souq Mubarakiya")) {
                return property;
            }
        }
        return null;
    }
}
