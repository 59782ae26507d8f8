/*
 * Drives the home flow under Robolectric: splash to intro to the main screen, the drawer's rent
 * entry with the filter screen, and the place search. Each result is checked against the static
 * MainActivity.propertyList and the map's markers. Tests that start MainActivity directly clear
 * that list first, because it is static and would still hold the previous test's entries. They
 * then poll with waitFor until it fills again. The titles helper turns the current list into plain
 * titles for the assertions.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.Property;

public class HomeTest extends BaseAppTest {

    @Test
    public void splashLeadsHomeWithTheStandInProperties() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so that anything the splash has posted
        // with a delay of up to that long runs before the next activity is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntroActivity intro = next(splash, IntroActivity.class);
        click(intro, R.id.btnLetStart);
        // Pressing the start button must have stored the visited flag under this key, read back
        // through the intro's preferences.
        assertTrue(SharedPreferencesManager.getInstance(intro).getBoolean("al_bab_is_visited"));
        MainActivity main = next(intro, MainActivity.class);
        // The list fills asynchronously, so the count is read only once it is non-empty; the
        // marker and results-text checks then compare against a loaded list.
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        int count = MainActivity.propertyList.size();
        assertEquals(count, main.mGoogleMap.getMarkers().size());
        // The results string is formatted with 1 and the count, so with 5 properties the text
        // built from 1 and 5 must appear among the visible texts.
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.results, 1, count)));
    }

    @Test
    public void drawerRentAndAnAppliedFilterChangeWhatIsListed() throws Exception {
        // The list is static and outlives the previous test; clearing it makes the wait below see
        // only this activity's load.
        MainActivity.propertyList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        assertTrue(titles().contains("Family villa in Dasman"));

        // Drawer index 3 selects the rent listing. The wait needs both a non-empty list and the
        // villa gone, because the old entries stay until the new load replaces them.
        tapDrawer(main, 3);
        waitFor(() -> !MainActivity.propertyList.isEmpty() && !titles().contains("Family villa in Dasman"));
        for (Property property : MainActivity.propertyList) {
            assertTrue(property.getTitle(), property.isRent());
        }
        assertTrue(titles().contains("Sea view apartment in Sharq"));
        assertEquals(main.getString(R.string.rent), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());

        click(main, R.id.btnRight);
        FilterActivity filter = next(main, FilterActivity.class);
        assertTrue(((RadioButton) filter.findViewById(R.id.rbRent)).isChecked());
        Spinner category = (Spinner) filter.findViewById(R.id.spCategory);
        // The spinner's entries arrive after the screen opens, so the selection waits until it
        // holds more than one entry.
        waitFor(() -> category.getCount() > 1);
        // Looks the label up by text. The checks below expect category id 1 for it.
        category.setSelection(((ArrayAdapter<String>) category.getAdapter()).getPosition("Apartment"));
        type(filter, R.id.etMaxPrice, "300");
        click(filter, R.id.btnNext);
        // Submitting closes the filter screen, and the main screen reloads from the filter it
        // returned.
        assertTrue(filter.isFinishing());

        waitFor(() -> !MainActivity.propertyList.isEmpty() && !titles().contains("Sea view apartment in Sharq"));
        assertTrue(titles().contains("Studio near Souq Mubarakiya"));
        for (Property property : MainActivity.propertyList) {
            // Each listed item must meet all three filters at once: rent, category 1, and a simple
            // price parsed as a double of at most 300.
            assertTrue(property.getTitle(), property.isRent() && property.getCategoryId() == 1
                    && Double.parseDouble(property.getSimplePrice()) <= 300);
        }
    }

    @Test
    public void aSearchedPlaceMovesTheMapAndListsItsArea() throws Exception {
        MainActivity.propertyList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> titles().contains("Family villa in Dasman"));
        click(main, R.id.tvSearch);
        // The search tap must have started the place picker for a result, using the activity's own
        // request code.
        IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE, search.requestCode);
        assertEquals(PlaceAutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());
        // what the picker answers for Fintas, south of Salmiya
        Intent place = new Intent().putExtra("place_name", "Fintas").putExtra("place_lat", 29.1736).putExtra("place_lng", 48.1219);
        // Delivers the prepared place as an OK result, the way the picker would return it.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, place);

        assertEquals("Fintas", ((TextView) main.findViewById(R.id.tvSearch)).getText().toString());
        // The camera must be centred on exactly the returned coordinates, within 1e-9.
        LatLng target = main.mGoogleMap.getCameraPosition().target;
        assertEquals(29.1736, target.latitude, 1e-9);
        assertEquals(48.1219, target.longitude, 1e-9);
        waitFor(() -> !titles().contains("Family villa in Dasman"));
        // Only one property remains for the searched area, and the map shows a single marker to
        // match.
        assertEquals(Collections.singletonList("Shop in Salmiya"), titles());
        assertEquals(1, main.mGoogleMap.getMarkers().size());
    }

    /**
     * Copies the titles from the shared static list in its current order, keeping duplicates.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Property property : MainActivity.propertyList) {
            titles.add(property.getTitle());
        }
        return titles;
    }
}
