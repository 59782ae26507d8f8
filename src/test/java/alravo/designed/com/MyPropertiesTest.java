/*
 * Covers the signed-in owner's My properties list: editing, switching a sale to rent, deleting,
 * changing status, and a reload that fails after the screen is torn down. Each test first calls
 * openMyProperties, which posts one property through APIHelper for a new user, signs in and opens
 * the list from the drawer. It stores the activity controller and the RecyclerView in fields that
 * chooseMenuItem and texts read. Results are checked on the server's copy and, after a pause and
 * resume, in the list rows.
 */
package alravo.designed.com;

import static alravo.designed.com.AddPropertyTest.tap;
import static alravo.designed.com.AddPropertyTest.chooseFirstRental;
import static alravo.designed.com.AddPropertyTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import okhttp3.RequestBody;

public class MyPropertiesTest extends BaseAppTest {

    /**
     * Set by openMyProperties; calling pause().resume() on it is how the tests make the list load
     * again.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The owner's list inside the main fragment container, read by chooseMenuItem and texts.
     */
    private RecyclerView list;

    @Test
    public void editedTitleAndPriceShowInMyProperties() throws Exception {
        // The argument is sent as the rent field, so "1" posts a rental and "0" a sale.
        String title = openMyProperties("1");
        tap(row(list, 0), R.id.tvEdit);
        EditProperty edit = next(controller.get(), EditProperty.class);
        String newTitle = "Renamed " + title;
        type(edit, R.id.etTitle, newTitle);
        type(edit, R.id.etPrice, "95000");
        type(edit, R.id.etPhoneNumber2, "+96599887766");
        click(edit, R.id.btnUpdate);
        // Waits until the server holds the renamed property and the edit screen has closed, so the
        // checks below see saved data.
        waitFor(() -> server.findProperty(newTitle) != null && edit.isFinishing());
        assertEquals(95000, Double.parseDouble(server.findProperty(newTitle).getBasePrice()), 0);
        assertEquals("+96599887766", server.findProperty(newTitle).getPhone2());
        // The area type was not typed on the edit screen, so it must come through the update
        // unchanged from the value posted at creation.
        assertEquals("Sq feet", server.findProperty(newTitle).getArea_type());

        // Pausing and resuming makes the list fetch again, so the new title and price can show.
        controller.pause().resume();
        waitFor(() -> texts(R.id.tvPropertyTitle).contains(newTitle));
        // The first row's price must start with the formatted 95000 followed by a space, whatever
        // suffix comes after.
        assertTrue(texts(R.id.tvPropertyPrice).get(0).startsWith(Helper.getFormattedPrice("95000") + " "));
    }

    @Test
    public void aSaleSwitchedToRentSavesAsARentalWithItsPeriod() throws Exception {
        String title = openMyProperties("0");
        tap(row(list, 0), R.id.tvEdit);
        EditProperty edit = next(controller.get(), EditProperty.class);
        click(edit, R.id.llPropertyType);
        chooseFirstRental(edit);
        click(edit, R.id.llRentType);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        click(edit, R.id.btnUpdate);
        waitFor(() -> server.findProperty(title).isRent() && edit.isFinishing());
        assertEquals("Year", server.findProperty(title).getRentType());
    }

    @Test
    public void deletedPropertyIsGoneAfterConfirming() throws Exception {
        String title = openMyProperties("1");
        // The row menu's delete item asks for confirmation before anything is removed, hence the
        // dialog checks that follow.
        chooseMenuItem(0, R.string.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.are_you_sure), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.findProperty(title) == null);

        controller.pause().resume();
        waitFor(() -> !texts(R.id.tvPropertyTitle).contains(title));
    }

    @Test
    public void statusGoesToSoldOrRentedAndBack() throws Exception {
        String title = openMyProperties("1");
        // On the server, rented must read as status 2, and republishing must set it back to 1.
        chooseMenuItem(0, R.string.rented);
        waitFor(() -> server.findProperty(title).getStatus() == 2);
        controller.pause().resume();
        waitFor(() -> texts(R.id.tvPropertyTitle).contains(title));

        chooseMenuItem(0, R.string.republish);
        waitFor(() -> server.findProperty(title).getStatus() == 1);
    }

    @Test
    public void aReloadThatFailsAfterLeavingIsQuiet() throws Exception {
        openMyProperties("1");
        TextView loading = controller.get().findViewById(R.id.tvLoading);
        // With the network off, a resume triggers a reload that then fails after the activity is
        // destroyed; the loading text must still end on the no-records message.
        offline();
        controller.pause().resume().pause().stop().destroy();
        waitFor(() -> loading.getText().toString().equals(controller.get().getString(R.string.no_record_found)));
    }

    /** A new user with one property for rent, posted through the app's web client; opens My properties. */
    private String openMyProperties(String rent) throws Exception {
        String email = newUser("owner");
        // nanoTime makes each title unique, so lookups by title on the server and in the list find
        // only this test's property.
        String title = "Flat " + System.nanoTime();
        HashMap<String, RequestBody> map = new HashMap<>();
        String[][] fields = {{"user_id", String.valueOf(server.findUser(email).getUserId())}, {"title", title},
                {"description", "Two rooms"}, {"price", "80000"}, {"currency", "3"}, {"category_id", "1"},
                {"rent", rent}, {"rent_type", "Month"}, {"email", email}, {"contactPerson", "Owner"},
                {"area", "120"}, {"area_type", "Sq feet"}, {"latitude", "29.37"}, {"longitude", "47.97"}, {"address", "Sharq"}, {"city", "Kuwait City"}};
        for (String[] field : fields) {
            map.put(field[0], APIHelper.createPartFromString(field[1]));
        }
        // The post runs synchronously through execute, and its status must be true before any UI
        // is opened.
        assertTrue(APIHelper.getInstance().addProperty(null, map).execute().body().getStatus());
        signIn(email);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawer index 7 opens My properties in the main fragment container.
        tapDrawer(controller.get(), 7);
        list = (RecyclerView) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container).getView().findViewById(R.id.mRecyclerView);
        waitFor(() -> texts(R.id.tvPropertyTitle).contains(title));
        return title;
    }

    /**
     * Opens the row's more menu and clicks the item whose label equals the given string resource,
     * matching by text rather than position. It throws an AssertionError when no label matches.
     */
    private void chooseMenuItem(int position, int label) {
        tap(row(list, position), R.id.rlMore);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(controller.get().getString(label))) {
                shadowOf(menu).clickOnItem(i);
                // Runs the posted work so the chosen action's request is sent before the caller
                // starts waiting.
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + controller.get().getString(label));
    }

    /**
     * Reads the given TextView from every row up to the adapter's item count, in adapter order.
     */
    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
