/*
 * Robolectric tests of the add-property flow in MainActivity. The drawer opens a landlord form,
 * and side screens pick the property type, facilities, map location and a cropped gallery photo. A
 * submit then posts the property and opens the success screen. Tests check what `server` recorded,
 * the order in which required fields are demanded, the plans screen for unpaid users, photo-row
 * rebinding in AddPropertyImagesAdapter, and that leaving the form stops location updates and a
 * pending geocode. The private helpers return only after their side screen has finished, so they
 * can be called one after another on the same form.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import alravo.designed.com.adapters.AddPropertyImagesAdapter;
import alravo.designed.com.fragments.AddPropertyFragment;
import alravo.designed.com.fragments.ChoseAgentFragment;
import alravo.designed.com.fragments.MyPropertyFragment;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.PropertyTypeResponse;
import net.alhazmy13.mediapicker.Image.ImageActivity;
import net.alhazmy13.mediapicker.Image.ImagePicker;

public class AddPropertyTest extends BaseAppTest {

    @Test
    public void paidUserAddsPropertyWithCategoryFacilityLocationAndPhoto() throws Exception {
        // Marked paid; without this, submit leads to SubscribeActivity, as
        // unpaidUserIsSentToThePlans shows.
        String email = newUser("adder");
        server.markPaid(email);
        signIn(email);
        // Built after signIn, so the activity starts with the signed-in session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = openForm(main);

        PropertyTypeResponse.PropertyType villa = chooseVilla(main, form);

        // The static facility list fills asynchronously; the test waits so the chooser has rows to
        // click.
        waitFor(() -> !AddPropertyFragment.propertyFacilityList.isEmpty());
        tap(form, R.id.tvAmenities);
        ChooseFacilityActivity facilities = next(main, ChooseFacilityActivity.class);
        // Clicking the first row's title selects that facility. Its id is then read from the same
        // static list to compare with the posted property.
        row(facilities.mRecyclerView, 0).findViewById(R.id.tvTitle).performClick();
        int facilityId = AddPropertyFragment.propertyFacilityList.get(0).getId();
        click(facilities, R.id.btnNext);

        chooseLocation(main, form);

        pickPhoto(main, form);

        // System.nanoTime keeps titles unique across tests, since server.findProperty looks
        // properties up by title.
        String title = "Garden villa " + System.nanoTime();
        enter(form, R.id.etBedRooms, "5");
        enter(form, R.id.etBathRooms, "4");
        submit(main, form, title);

        Property added = server.findProperty(title);
        assertEquals(1, added.getPhotos().size());
        assertEquals(villa.getId(), added.getCategoryId());
        assertEquals("Landlord", added.getPropertyAgentType());
        assertEquals(1, added.getPropertyFacilities().size());
        assertEquals(facilityId, added.getPropertyFacilities().get(0).getId());
        // The latitude comes back as text; it is parsed and compared within 1e-6, so digits beyond
        // that do not matter.
        assertEquals(29.3735973, Double.parseDouble(added.getLatitude()), 1e-6);
        assertEquals(5, added.getBed());
        // The price may return with a decimal part; the regex removes a trailing "." and its
        // zeros, so "250000.00" becomes "250000" before the comparison.
        assertEquals("250000", added.getBasePrice().replaceAll("\\.0+$", ""));

        // Drawer item 7 must open MyPropertyFragment, whose list loads asynchronously.
        tapDrawer(main, 7);
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(mine instanceof MyPropertyFragment);
        RecyclerView list = (RecyclerView) mine.getView().findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first row must be the property just added.
        assertEquals(title, ((TextView) row(list, 0).findViewById(R.id.tvPropertyTitle)).getText().toString());
    }

    @Test
    public void anotherPropertyInTheSameCategoryGetsItsOwnPhoto() throws Exception {
        String email = newUser("twice");
        server.markPaid(email);
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = openForm(main);
        PropertyTypeResponse.PropertyType villa = chooseVilla(main, form);
        chooseLocation(main, form);
        pickPhoto(main, form);
        String first = "First villa " + System.nanoTime();
        AddPropertySuccess success = submit(main, form, first);

        // Closes the success screen and returns to a cleared form, as the empty title shows. The
        // category survives, since two is still a villa without chooseVilla being run again.
        click(success, R.id.postPropertyInSameCategory);
        idle();
        assertTrue(success.isFinishing());
        assertEquals("", ((TextView) form.findViewById(R.id.etTitle)).getText().toString());
        // pickPhoto expects exactly one photo afterwards, so this also proves the form's photo
        // list was emptied after the first submit.
        pickPhoto(main, form);
        String second = "Second villa " + System.nanoTime();
        success = submit(main, form, second);

        Property one = server.findProperty(first);
        Property two = server.findProperty(second);
        assertEquals(villa.getId(), two.getCategoryId());
        assertEquals(1, one.getPhotos().size());
        assertEquals(1, two.getPhotos().size());
        // Different image addresses show that the second property got its own upload, not the
        // first one's photo.
        assertFalse(one.getPhotos().get(0).getImage().equals(two.getPhotos().get(0).getImage()));

        click(success, R.id.tvBackToHome);
        assertTrue(success.isFinishing());
        // Back to home finishes the success screen and must start MainActivity.
        next(success, MainActivity.class);
    }

    @Test
    public void aPhotoThatFailedToUploadIsNotSentWithTheNextProperty() throws Exception {
        String email = newUser("unsent");
        server.markPaid(email);
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = openForm(main);
        chooseVilla(main, form);
        chooseLocation(main, form);
        pickPhoto(main, form);
        // With goOffline true, the photo upload fails after the property itself is posted;
        // online() restores the connection for the next submit.
        AddPropertySuccess success = submit(main, form, "Unsent photo villa " + System.nanoTime(), true);
        online();

        click(success, R.id.postPropertyInSameCategory);
        idle();
        String second = "Villa without photos " + System.nanoTime();
        // The second property is posted without picking a photo and must end up with none. The
        // photo that failed earlier must not stay queued for it.
        submit(main, form, second);
        assertEquals(0, server.findProperty(second).getPhotos().size());
    }

    @Test
    public void unpaidUserIsSentToThePlans() throws Exception {
        signIn(newUser("unpaid"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = openForm(main);
        enter(form, R.id.etTitle, "Not posted " + System.nanoTime());
        // The submit must open SubscribeActivity and post nothing; the title typed earlier is
        // looked up on the server to prove that.
        tap(form, R.id.btnSubmit);
        next(main, SubscribeActivity.class);
        assertEquals(null, server.findProperty(((TextView) form.findViewById(R.id.etTitle)).getText().toString()));
    }

    @Test
    public void formTellsTheFirstMissingField() throws Exception {
        String email = newUser("checks");
        server.markPaid(email);
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = openForm(main);

        // Each submit names only the first missing field. Filling them one by one walks the order:
        // title, property type, description, price, location, then the agreement box.
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.title) + " " + main.getString(R.string.field_is_required));
        enter(form, R.id.etTitle, "Checked " + System.nanoTime());
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.property_type) + " " + main.getString(R.string.field_is_required));

        tap(form, R.id.rlChosePropertyType);
        chooseFirstRental(main);
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.description) + " " + main.getString(R.string.field_is_required));
        enter(form, R.id.etDescription, "Description");
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.price) + " " + main.getString(R.string.field_is_required));
        // Toggling "price on asking" passes the price check without a typed price.
        form.findViewById(R.id.tbPriceOnAsking).performClick();
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.invalid_location));

        chooseLocation(main, form);
        tap(form, R.id.btnSubmit);
        assertToast(main.getString(R.string.please_agree_to));
        // The agreement box was never checked, so none of the refused submits may have started a
        // screen.
        assertTrue(started(main).isEmpty());
    }

    @Test
    public void reusedPhotoRowShowsOnlyItsOwnPhoto() throws Exception {
        // A real 40x30 JPEG in the cache directory. Two photos point at it and the third at a file
        // that is never written, so that one cannot load.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "row.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        List<PropertyPhoto> photos = new ArrayList<>();
        for (String path : new String[]{jpeg.getPath(), jpeg.getPath(), new File(jpeg.getParent(), "gone.jpg").getPath()}) {
            photos.add(new PropertyPhoto(0, 0, path));
        }
        AddPropertyImagesAdapter adapter = new AddPropertyImagesAdapter(RuntimeEnvironment.getApplication(), photos);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Two holders from one adapter act as rows the list would recycle.
        AddPropertyImagesAdapter.MyViewHolder reused = adapter.onCreateViewHolder(parent, 1);
        AddPropertyImagesAdapter.MyViewHolder other = adapter.onCreateViewHolder(parent, 1);
        ImageView reusedImage = reused.itemView.findViewById(R.id.ivPropertyImage);
        ImageView otherImage = other.itemView.findViewById(R.id.ivPropertyImage);

        // A load that ends after the row was bound to another photo stays out of it
        adapter.onBindViewHolder(reused, 1);
        // Position 1 is the JPEG and 2 the missing file. Once other's load of position 1 shows,
        // the first load made for reused would have ended too.
        adapter.onBindViewHolder(reused, 2);
        adapter.onBindViewHolder(other, 1);
        waitFor(() -> otherImage.getDrawable() != null);
        assertNull(reusedImage.getDrawable());
        // A row bound to a photo that cannot load no longer shows the previous one
        adapter.onBindViewHolder(other, 2);
        // Rebinding to the unloadable photo must clear the image at once, with no wait.
        assertNull(otherImage.getDrawable());
    }

    @Test
    @Config(shadows = SlowGeocoder.class)
    public void leavingTheFormEndsItsLocationUpdatesAndItsGeocode() throws Exception {
        // Permissions and a last-known GPS fix let the form start location updates and a reverse
        // geocode as soon as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.37);
        here.setLongitude(47.97);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn(newUser("leaver"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openForm(main.get());
        // Both must be under way: worker is set once a thread enters getFromLocation, and the form
        // has a listener registered for location updates.
        waitFor(() -> SlowGeocoder.worker != null && !shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // The activity is destroyed while the geocode is still blocked; the latch below then lets
        // the geocode finish after the screen is gone.
        main.pause().stop().destroy();
        Throwable[] crash = new Throwable[1];
        // Records anything the geocode thread throws after the screen is gone; join waits for that
        // thread to end before the check.
        SlowGeocoder.worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        SlowGeocoder.left.countDown();
        SlowGeocoder.worker.join();
        assertEquals(null, crash[0]);
        // Teardown must have removed every location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** A reverse geocode that lasts until the test lets it end. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Static so the test can reach the thread and the latch through the class. The latch
         * counts down once and is never recreated, so after that any later geocode returns at
         * once.
         */
        static Thread worker;
        static CountDownLatch left = new CountDownLatch(1);

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws InterruptedException {
            // Records the calling thread so the test can join it and set its exception handler.
            worker = Thread.currentThread();
            left.await();
            // An empty list: no address is found for the position.
            return new ArrayList<>();
        }
    }

    /** Drawer: "Add your property", then "Landlord"; returns the form's view. */
    private static View openForm(MainActivity main) {
        // Fragments are checked straight after the taps; idle() runs the queued main-looper work
        // so the landlord tap's transaction is committed before the form is looked up.
        tapDrawer(main, 4);
        Fragment chose = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(chose instanceof ChoseAgentFragment);
        tap(chose.getView(), R.id.tvLandlord);
        idle();
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(form instanceof AddPropertyFragment);
        return form.getView();
    }

    /** In the type picker that the given screen has just opened: for rent, the first type, Next. */
    static void chooseFirstRental(Activity opener) throws Exception {
        ChoosePropertyType types = next(opener, ChoosePropertyType.class);
        // Types load asynchronously, and clicking a row before the list fills would find no row.
        waitFor(() -> !types.propertyTypesList.isEmpty());
        // The rent choice comes before the row click, so the first row is a rental type.
        click(types, R.id.tvPropertyForRent);
        row(types.mRecyclerView, 0).findViewById(R.id.tvTitle).performClick();
        click(types, R.id.btnNext);
        idle();
    }

    /** The property type screen: "For sale", then "Villa". */
    private static PropertyTypeResponse.PropertyType chooseVilla(MainActivity main, View form) throws Exception {
        tap(form, R.id.rlChosePropertyType);
        ChoosePropertyType types = next(main, ChoosePropertyType.class);
        waitFor(() -> !types.propertyTypesList.isEmpty());
        click(types, R.id.tvPropertyForSale);
        PropertyTypeResponse.PropertyType villa = null;
        // The loop does not break: with several types titled "Villa", the last one is clicked and
        // returned. With none, the method returns null.
        for (int i = 0; i < types.propertyTypesList.size(); i++) {
            if (types.propertyTypesList.get(i).getTitle().equals("Villa")) {
                villa = types.propertyTypesList.get(i);
                row(types.mRecyclerView, i).findViewById(R.id.tvTitle).performClick();
            }
        }
        click(types, R.id.btnNext);
        idle();
        return villa;
    }

    /** The map screen: a tap on the map, then "next". */
    private static void chooseLocation(MainActivity main, View form) {
        tap(form, R.id.tvLocation);
        MapActivity map = next(main, MapActivity.class);
        idle();
        // A click on the map fragment's view acts as the map tap; the next button then hands the
        // choice back to the form.
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        click(map, R.id.btnNext);
        idle();
        // The map screen must finish itself after the next button.
        assertTrue(map.isFinishing());
    }

    private static AddPropertySuccess submit(MainActivity main, View form, String title) throws Exception {
        return submit(main, form, title, false);
    }

    /**
     * Fills the remaining required fields, submits, and opens the success screen once it is started;
     * with goOffline the app goes offline once the property is added, before its photos are sent.
     */
    private static AddPropertySuccess submit(MainActivity main, View form, String title, boolean goOffline) throws Exception {
        enter(form, R.id.etTitle, title);
        enter(form, R.id.etDescription, "Five rooms and a garden");
        enter(form, R.id.etPropertyPrice, "250000");
        ((CheckBox) form.findViewById(R.id.cbConfirmSubmit)).setChecked(true);
        tap(form, R.id.btnSubmit);
        // Runs only with goOffline. It polls every 10 ms, at most 400 times (about 4 s), until the
        // server has the property. A property that appears after 120 ms ends the loop after about
        // 12 sleeps, and the app goes offline before its photos follow.
        for (int i = 0; goOffline && i < 400 && server.findProperty(title) == null; i++) {
            Thread.sleep(10);
        }
        if (goOffline) {
            offline();
        }
        // An array, so the lambda can store the intent it finds.
        Intent[] success = new Intent[1];
        waitFor(() -> {
            // Each round drains every started intent and keeps the one for the success screen.
            // Intents for other screens, or with no component, are skipped.
            for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(AddPropertySuccess.class.getName())) {
                    success[0] = intent;
                }
            }
            return success[0] != null;
        });
        // The property must be on the server by the time the success screen has been started.
        assertTrue(server.findProperty(title) != null);
        // Built from the exact intent the app sent, so the success screen receives its extras.
        return Robolectric.buildActivity(AddPropertySuccess.class, success[0]).setup().get();
    }

    /** Gallery choice, the picker answers with a JPEG file, the crop screen cuts it. */
    private static void pickPhoto(MainActivity main, View form) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(form, R.id.rlAddMorePhotos);
        // Item 1 of the photo-source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImagePicker.IMAGE_PICKER_REQUEST_CODE, pick.requestCode);
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult content = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
        File jpeg = new File(main.getCacheDir(), "garden.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(picker).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked image goes on to CropImageActivity, which stays open until its crop button is
        // pressed.
        CropImageActivity crop = next(main, CropImageActivity.class);
        assertFalse(crop.isFinishing());
        click(crop, R.id.btnCrop);
        assertTrue(crop.isFinishing());
        idle();
        // Exactly one photo in the form's list, so a photo left over from an earlier submit would
        // fail this check.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    /** The app's screens started so far (the permission requests left out). */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Reading empties the queue, so a second call returns only screens started after the first
        // call.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with no component, such as the permission requests, are left out.
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /**
     * The click runs synchronously; work it posts to the main looper needs idle() or waitFor
     * before its effects show.
     */
    static void tap(View view, int id) {
        view.findViewById(id).performClick();
    }

    /**
     * Sets the text directly; text watchers still fire, but no key events are sent.
     */
    static void enter(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Runs every queued main-looper task, such as fragment transactions and posted callbacks,
     * before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks only the latest toast, so it must come right after the action whose toast it expects.
     */
    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
