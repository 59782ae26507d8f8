/*
 * Drives the saved-search feature through its screens under Robolectric and checks the results
 * against the server's searches for one signed-in address. Searches are saved through
 * SaveSearchFilter, which is either reached from the filter screen or built directly on the
 * session's current filter. They are then found as rows in the list that drawer item 8 shows.
 * Home's results are read from the static MainActivity.propertyList, which every test here shares.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyFilter;
import alravo.designed.com.model.SavedSearches;

public class SavedSearchesTest extends BaseAppTest {

    private static final String EMAIL = "user@example.com";

    @Test
    public void aSearchSavedFromTheFilterOpensHomeWithOnlyWhatItMatches() throws Exception {
        signIn(EMAIL);
        // The list is static, so it is emptied before home is built; otherwise the wait below
        // could pass on properties left by an earlier test.
        MainActivity.propertyList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());

        click(main, R.id.btnRight);
        FilterActivity filter = next(main, FilterActivity.class);
        // Sale with a maximum price of 500000 is the narrowing the opened search must reproduce;
        // the loop at the end checks both parts on every property.
        click(filter, R.id.rbSale);
        type(filter, R.id.etMaxPrice, "500000");
        click(filter, R.id.btnSaveSearch);
        SaveSearchFilter save = next(filter, SaveSearchFilter.class);
        nameAndSave(save, "Sale under 500k");
        waitFor(() -> save.isFinishing());
        assertNotNull(saved("Sale under 500k"));

        // Back to the session's "all" filter, so home shows what the opened search narrows.
        click(main, R.id.btnRight);
        filter = next(main, FilterActivity.class);
        // Reset and apply bring rent properties back on home, so the later wait for no rent sees a
        // real change; if home still showed only sales, that wait would prove nothing.
        click(filter, R.id.btnReset);
        click(filter, R.id.btnNext);
        waitFor(() -> hasRent());

        tapDrawer(main, 8);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.mRecyclerView);
        waitFor(() -> row(rows, "Sale under 500k") != null);
        // The wait also needs a non-empty list, since an empty one would satisfy !hasRent() as
        // well.
        row(rows, "Sale under 500k").performClick();
        waitFor(() -> !MainActivity.propertyList.isEmpty() && !hasRent());
        for (Property property : MainActivity.propertyList) {
            assertTrue(property.getTitle(), !property.isRent() && Double.parseDouble(property.getSimplePrice()) <= 500000);
        }
        // Opening a search must leave the fragment back stack empty, whereas after a delete the
        // list screen stays as one entry on it.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSavedSearchIsDeletedOnlyAfterConfirming() throws Exception {
        signIn(EMAIL);
        nameAndSave(Robolectric.buildActivity(SaveSearchFilter.class).setup().get(), "To be deleted");
        waitFor(() -> saved("To be deleted") != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(main, 8);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.mRecyclerView);
        waitFor(() -> row(rows, "To be deleted") != null);

        row(rows, "To be deleted").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(rows, "To be deleted"));

        assertTrue(row(rows, "To be deleted").performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> saved("To be deleted") == null);
        assertNull(row(rows, "To be deleted"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anEditedSearchKeepsItsCountryAndCity() throws Exception {
        signIn(EMAIL);
        // The session's filter is changed in place before the save screen is built, so the search
        // takes rent, two bedrooms and country and city index 1, which the checks below expect to
        // show as Kuwait and Kuwait City.
        PropertyFilter filter = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getFilter();
        filter.setFilterBy("rent");
        filter.setBedRooms("2");
        filter.setCountrySelected(1);
        filter.setCitySelected(1);
        nameAndSave(Robolectric.buildActivity(SaveSearchFilter.class).setup().get(), "Kuwait City rentals");
        waitFor(() -> saved("Kuwait City rentals") != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(main, 8);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.mRecyclerView);
        waitFor(() -> row(rows, "Kuwait City rentals") != null);
        row(rows, "Kuwait City rentals").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(main, R.id.btnRight);
        FilterActivity edit = next(main, FilterActivity.class);
        Spinner city = (Spinner) edit.findViewById(R.id.spCity);
        // Only the city selection is waited for; the country is then read at once, so it must be
        // selected by the time the city is.
        waitFor(() -> "Kuwait City".equals(city.getSelectedItem()));
        assertEquals("Kuwait", ((Spinner) edit.findViewById(R.id.spCountry)).getSelectedItem());
        ((Spinner) edit.findViewById(R.id.spBed)).setSelection(3);
        click(edit, R.id.btnSaveSearch);
        nameAndSave(next(edit, SaveSearchFilter.class), "Kuwait City rentals");
        // saved() returns the first search with this name, so reusing the name means that search
        // must carry the new bed count and still city id 1.
        waitFor(() -> "3".equals(saved("Kuwait City rentals").getBed()));
        assertEquals(1, saved("Kuwait City rentals").getCityId());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        signIn(EMAIL);
        int before = server.savedSearchesOf(EMAIL).size();
        SaveSearchFilter save = Robolectric.buildActivity(SaveSearchFilter.class).setup().get();
        // A single space must count as empty; nameAndSave still asserts that the title shows the
        // space before btnNext is tapped.
        nameAndSave(save, " ");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(save.isFinishing());
        assertEquals(before, server.savedSearchesOf(EMAIL).size());
    }

    @Test
    public void aSearchWithAnEmptyFacilitiesValueHasNoFacilities() {
        // An empty facilities string must give an empty facility list, not an entry for the empty
        // string.
        SavedSearches search = new Gson().fromJson("{\"searchName\":\"Any\",\"facilities\":\"\"}", SavedSearches.class);
        assertTrue(search.getPropertyFilter(RuntimeEnvironment.getApplication()).getPropertyFacilityList().isEmpty());
    }

    /** Types the name in the title's dialog and taps Save. */
    private static void nameAndSave(SaveSearchFilter save, String name) {
        // The dialog is read as the latest one shown; idling the looper after Save lets the title
        // update before it is checked.
        click(save, R.id.tvTitleName);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, ((TextView) save.findViewById(R.id.tvTitleName)).getText().toString());
        click(save, R.id.btnNext);
    }

    private static SavedSearches saved(String name) {
        for (SavedSearches search : server.savedSearchesOf(EMAIL)) {
            if (search.getSearchName().equals(name)) {
                return search;
            }
        }
        return null;
    }

    private static TextView row(RecyclerView rows, String name) {
        // Only rows currently laid out as children are checked, so a search scrolled out of view
        // gives null just like a missing one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.tvTitle);
            if (title.getText().toString().equals(name)) {
                return title;
            }
        }
        return null;
    }

    private static boolean hasRent() {
        for (Property property : MainActivity.propertyList) {
            if (property.isRent()) {
                return true;
            }
        }
        return false;
    }
}
