/*
 * Exercises the favourites and recently viewed screens. It favourites from the home list and
 * removes the favourite from the favourites list, pages through many favourites, and checks
 * results that arrive after the activity is destroyed. It also checks the recently viewed list,
 * its map pins and its card pager. Most tests sign in a freshly registered user, so that user's
 * favourite and view records start empty. homeList switches the home screen to list mode, and
 * drawer taps an entry and waits until the fragment container holds a new fragment. Server effects
 * are polled with waitFor through favouriteIdsOf and getViews, and several helpers read the static
 * propertyList fields the screens fill.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import alravo.designed.com.fragments.PropertyListFragment;
import alravo.designed.com.fragments.PropertyPagerFragment;
import alravo.designed.com.fragments.RecentlyViewedPropertyFragment;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.User;
import okhttp3.RequestBody;

public class FavouritesTest extends BaseAppTest {

    /**
     * Titles of properties the server holds; findProperty and homeRow locate them by exact title.
     */
    private static final String STUDIO = "Studio near Souq Mubarakiya";
    private static final String SEA_VIEW = "Sea view apartment in Sharq";
    private static final String VILLA = "Family villa in Dasman";

    @Test
    public void homeHeartAddsToMyFavouritesWhereItIsRemoved() throws Exception {
        // A new user has no favourites, so the counts of 1 and then 0 below are exact.
        User user = signIn(newUser("fav"));
        MainActivity main = homeList();
        Property studio = server.findProperty(STUDIO);
        homeRow(main, STUDIO).findViewById(R.id.tvFav).performClick();
        waitFor(() -> server.favouriteIdsOf(user.getEmail()).contains(studio.getId()));

        // Drawer row 5 opens the favourites list, a PropertyListFragment.
        Fragment favourites = drawer(main, 5);
        assertTrue(favourites instanceof PropertyListFragment);
        RecyclerView list = favourites.getView().findViewById(R.id.mRecyclerView);
        // row(list, 0) is required as well as the count, because an item has no view to read until
        // the list is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        assertEquals(studio.getAddress(), ((TextView) row(list, 0).findViewById(R.id.tvAddress)).getText().toString());

        row(list, 0).findViewById(R.id.tvFav).performClick();
        // The row leaves the adapter at once, asserted with no wait, while the server's removal is
        // only awaited afterwards.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> server.favouriteIdsOf(user.getEmail()).isEmpty());
    }

    @Test
    public void favouritesRowsKeepOpeningTheFavouriteAfterAHomeReload() throws Exception {
        User user = signIn(newUser("fav"));
        MainActivity main = homeList();
        // The last property of the home list is favourited.
        String title = MainActivity.propertyList.get(MainActivity.propertyList.size() - 1).getTitle();
        homeRow(main, title).findViewById(R.id.tvFav).performClick();
        waitFor(() -> server.favouriteIdsOf(user.getEmail()).contains(server.findProperty(title).getId()));
        RecyclerView list = drawer(main, 5).getView().findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);

        MessageEvent reloaded = new MessageEvent();
        reloaded.setEventType(MessageEvent.EVENT_PLACE_UPDATE_RECORD);
        // The test treats this event as a reload of the home list; the favourites row tapped
        // afterwards must still open the favourited property.
        EventBus.getDefault().post(reloaded);
        row(list, 0).findViewById(R.id.itemView).performClick();
        // The detail intent carries the property as JSON under "data", which is decoded with Gson
        // to compare titles.
        assertEquals(title, new Gson().fromJson(shadowOf(main).getNextStartedActivity().getStringExtra("data"), Property.class).getTitle());
    }

    @Test
    public void favouritesPageOnAfterAPullToRefresh() throws Exception {
        User user = signIn(newUser("many"));
        // Creates 41 properties for the user through addProperty and marks each a favourite with
        // flag "1". The list reaches 41 only if scrolling loads every page.
        for (int i = 0; i < 41; i++) {
            HashMap<String, RequestBody> map = new HashMap<>();
            // Each field is sent as a multipart RequestBody built by createPartFromString.
            String[][] fields = {{"user_id", String.valueOf(user.getUserId())}, {"title", "Far flat " + i},
                    {"price", "100"}, {"currency", "3"}, {"category_id", "1"}, {"city", "Far"}, {"address", "Far"}, {"latitude", "1"}, {"longitude", "1"}};
            for (String[] field : fields) {
                map.put(field[0], APIHelper.createPartFromString(field[1]));
            }
            HashMap<String, String> favourite = new HashMap<>();
            favourite.put("flag", "1");
            favourite.put("user_id", String.valueOf(user.getUserId()));
            favourite.put("property_id", String.valueOf(APIHelper.getInstance().addProperty(null, map).execute().body().getData().getPropertyId()));
            APIHelper.getInstance().makeFavourite(favourite).execute();
        }
        // A new MainActivity is built only after all favourites exist, so its first load sees
        // them.
        Fragment favourites = drawer(Robolectric.buildActivity(MainActivity.class).setup().get(), 5);
        RecyclerView list = favourites.getView().findViewById(R.id.mRecyclerView);
        // Each poll scrolls to the last row, which asks for the next page, until exactly 41 rows
        // are held.
        waitFor(() -> scrollToEnd(list) == 41);
        pullToRefresh(favourites);
        // After a refresh the list must again reach exactly 41, neither stopping at the first page
        // nor holding extra rows.
        waitFor(() -> scrollToEnd(list) == 41);
    }

    @Test
    public void favouritesThatArriveAfterLeavingAreQuiet() throws Exception {
        signIn(newUser("fav"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment is added with commitNow so that its view, and tvLoading, exist before the
        // activity is torn down.
        Fragment favourites = PropertyListFragment.newInstance(Constants.VIEW_TYPE_FAVOURITE);
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, favourites).commitNow();
        TextView loading = favourites.getView().findViewById(R.id.tvLoading);
        // The activity is destroyed while the favourites request may still be running. The loading
        // text must still end as no_record_found, since the new user has no favourites.
        main.pause().stop().destroy();
        waitFor(() -> loading.getText().toString().equals(main.get().getString(R.string.no_record_found)));
    }

    @Test
    public void recentlyViewedListsOpenedPropertiesNewestFirstWithTheirPins() throws Exception {
        signIn(newUser("fav"));
        MainActivity main = homeList();
        for (String title : Arrays.asList(SEA_VIEW, VILLA)) {
            // The view count is read before opening; the wait below passes once the detail screen
            // has raised it on the server.
            int views = server.findProperty(title).getViews();
            homeRow(main, title).findViewById(R.id.itemView).performClick();
            // The detail is built from the intent that the home row's tap started.
            ActivityController<PropertyDetailActivity> detail = Robolectric.buildActivity(PropertyDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            waitFor(() -> server.findProperty(title).getViews() > views);
            // Back to the list, as the user goes from one property to the next
            detail.pause().stop().destroy();
        }

        // Drawer row 6 opens RecentlyViewedPropertyFragment.
        Fragment recent = drawer(main, 6);
        assertTrue(recent instanceof RecentlyViewedPropertyFragment);
        RecyclerView list = recent.getView().findViewById(R.id.mRecyclerView);
        // The villa was opened last, so newest first puts it at index 0; row 1 must also be laid
        // out before addresses are read.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null
                && VILLA.equals(RecentlyViewedPropertyFragment.propertyList.get(0).getTitle()));
        assertEquals(server.findProperty(VILLA).getAddress(), ((TextView) row(list, 0).findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(server.findProperty(SEA_VIEW).getAddress(), ((TextView) row(list, 1).findViewById(R.id.tvAddress)).getText().toString());

        // A one-element array lets the map callback hand the GoogleMap out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) recent.getChildFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // tvListOrMap switches to the map, after which the pins are read.
        recent.getView().findViewById(R.id.tvListOrMap).performClick();
        List<Marker> pins = map[0].getMarkers();
        assertEquals(2, pins.size());
        // The first pin, for the newest property, has the title "0" and icon_sale, and the second
        // has icon_rent.
        assertEquals("0", pins.get(0).getTitle());
        assertEquals(R.drawable.icon_sale, pins.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.icon_rent, pins.get(1).getIcon().getResourceId());

        // The card pager opens on the tapped pin, counts within recently viewed and moves to the next one
        recent.getView().findViewWithTag(pins.get(0)).performClick();
        ViewPager pager = recent.getView().findViewById(R.id.viewpager);
        waitFor(() -> page(recent, 0) != null && page(recent, 0).isShown());
        // The card shows its place within the two recently viewed properties, formatted as results
        // with 1 and 2.
        assertEquals(main.getString(R.string.results, 1, 2),
                ((TextView) page(recent, 0).findViewById(R.id.tvPropertyCount)).getText().toString());
        page(recent, 0).findViewById(R.id.btnSwapRight).performClick();
        // btnSwapRight moves the pager from item 0 to item 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void recentlyViewedCardsCountTheRefreshedList() throws Exception {
        signIn(newUser("fav"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(SEA_VIEW);
        Fragment recent = drawer(main, 6);
        waitFor(() -> RecentlyViewedPropertyFragment.propertyList.size() == 1);
        TextView listOrMap = recent.getView().findViewById(R.id.tvListOrMap);
        // Switching to the map and back shows the map while the list holds one property, before a
        // second one is viewed.
        listOrMap.performClick();
        listOrMap.performClick();
        view(VILLA);
        // The pull reloads the list, which must then hold both viewed properties.
        pullToRefresh(recent);
        waitFor(() -> RecentlyViewedPropertyFragment.propertyList.size() == 2);

        listOrMap.performClick();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) recent.getChildFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Tapping the second pin must open card 1 counting "2 of 2", i.e. against the refreshed
        // list of two and not the single item shown earlier.
        recent.getView().findViewWithTag(map[0].getMarkers().get(1)).performClick();
        waitFor(() -> page(recent, 1) != null && page(recent, 1).isShown());
        assertEquals(main.getString(R.string.results, 2, 2),
                ((TextView) page(recent, 1).findViewById(R.id.tvPropertyCount)).getText().toString());
    }

    /** Opens the details of the stand-in property with this title, which counts it as viewed, and goes back. */
    private static void view(String title) throws Exception {
        // The count before opening lets the wait tell when the server has recorded this view.
        int views = server.findProperty(title).getViews();
        // The property goes in as Gson JSON under "data", the same extra the home list's tap
        // fills.
        ActivityController<PropertyDetailActivity> detail = Robolectric.buildActivity(PropertyDetailActivity.class,
                new Intent().putExtra("data", new Gson().toJson(server.findProperty(title)))).setup();
        waitFor(() -> server.findProperty(title).getViews() > views);
        detail.pause().stop().destroy();
    }

    private static MainActivity homeList() throws Exception {
        // The static property list must fill before tvHomeListOrMap switches the home screen to
        // list mode, and the list's RecyclerView must then appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        click(main, R.id.tvHomeListOrMap);
        waitFor(() -> main.findViewById(R.id.mRecyclerView) != null);
        return main;
    }

    /** The row of the home list that shows the stand-in property with this title. */
    private static View homeRow(MainActivity main, String title) throws Exception {
        // Linear search of the static list; a title not present ends in IndexOutOfBoundsException
        // from get.
        int position = 0;
        while (!title.equals(MainActivity.propertyList.get(position).getTitle())) {
            position++;
        }
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Scrolling brings the row into range so a later layout gives it a view; found is an
        // effectively final copy for the lambda.
        list.scrollToPosition(position);
        int found = position;
        waitFor(() -> row(list, found) != null);
        return row(list, found);
    }

    /** Taps a drawer entry and gives the screen it opens. */
    private static Fragment drawer(MainActivity main, int position) throws Exception {
        // The wait compares against the fragment shown before the tap, so tapping the entry
        // already on screen would time out.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        tapDrawer(main, position);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) != before);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Scrolls the list to its end, where the next page is asked for; gives its row count. */
    private static int scrollToEnd(RecyclerView list) {
        // The count is read before scrolling. Any page loaded by this scroll shows up on a later
        // waitFor poll.
        int count = list.getAdapter().getItemCount();
        list.scrollToPosition(Math.max(0, count - 1));
        // row() measures and lays the list out, which applies the pending scroll.
        row(list, 0);
        return count;
    }

    /** Pulls the screen's list down, as the user does to reload it. */
    private static void pullToRefresh(Fragment screen) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls its onRefresh
        // directly, running the app's reload without any gesture or spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /**
     * Looks through the child fragments for a PropertyPagerFragment whose "position" argument
     * matches and returns its view. It returns null when that page has not been created.
     */
    private static View page(Fragment recent, int position) {
        for (Fragment page : recent.getChildFragmentManager().getFragments()) {
            if (page instanceof PropertyPagerFragment && page.getArguments().getInt("position") == position) {
                return page.getView();
            }
        }
        return null;
    }
}
