/*
 * Exercises the property detail screen and the screens it leads to: opening it from the home list,
 * reporting an issue, sending a request to the owner, and the photo and video pages. Most tests
 * build the detail screen directly through openDetail, which passes the server's property as JSON
 * in the "data" extra. The first test reaches it instead by tapping a row in the home list. What
 * was sent is checked against the server's recorded reports, requests and recently viewed list,
 * picked out by a unique value through find.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alravo.designed.com.fragments.PropertyPhotoFragment;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.User;

public class PropertyDetailTest extends BaseAppTest {

    /**
     * Title of the rental the first test opens; its price, rooms, area and description are
     * asserted below.
     */
    private static final String SEA_VIEW = "Sea view apartment in Sharq";

    @Test
    public void homeListOpensDetailsAndRecordsTheView() throws Exception {
        User user = signIn(newUser("detail"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        // Switches the home screen from the map to the list, after which the RecyclerView exists.
        click(main, R.id.tvHomeListOrMap);
        waitFor(() -> main.findViewById(R.id.mRecyclerView) != null);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        int row = 0;
        // Scans the shared list for the row with this title without a bounds check, so the title
        // must be present.
        while (!SEA_VIEW.equals(MainActivity.propertyList.get(row).getTitle())) {
            row++;
        }
        // A view holder exists only for a laid-out position, so the row is scrolled into view and
        // the test waits for its holder before clicking.
        list.scrollToPosition(row);
        int position = row;
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemView).performClick();

        PropertyDetailActivity detail = next(main, PropertyDetailActivity.class);
        assertEquals(SEA_VIEW, text(detail, R.id.tvPropertyTitle));
        // The price text is amount and currency, then a slash and the month label.
        assertEquals("450 KWD/" + detail.getString(R.string.rent_type_month), text(detail, R.id.tvPrice));
        assertEquals(detail.getString(R.string.for_rent), text(detail, R.id.tvRentOrSale));
        assertEquals("2" + detail.getString(R.string.bed), text(detail, R.id.tvBed));
        assertEquals("2" + detail.getString(R.string.ba), text(detail, R.id.tvBath));
        assertEquals("120 " + detail.getString(R.string.sqm), text(detail, R.id.tvArea));
        assertEquals("Two bedroom apartment facing the Gulf, fully furnished.", text(detail, R.id.tvDescription));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvFacilities).getVisibility());
        // The favourite button's background must be created from the fav drawable resource.
        assertEquals(R.drawable.fav, shadowOf(detail.findViewById(R.id.tvFav).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRequest).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnReport).getVisibility());

        // Opening the screen must add it to this user's recently viewed list on the server, which
        // may happen later, hence the poll.
        waitFor(() -> recentlyViewed(user).contains(SEA_VIEW));
    }

    @Test
    public void reportIsSentWithTheChosenIssueAndDescription() throws Exception {
        User user = signIn(newUser("detail"));
        PropertyDetailActivity detail = openDetail("Shop in Salmiya");
        click(detail, R.id.btnReport);
        ReportPropertyActivity report = next(detail, ReportPropertyActivity.class);
        RecyclerView issues = report.findViewById(R.id.mRecyclerView);
        // Waits until position 2 is bound, so both issues 1 and 2 can be tapped.
        waitFor(() -> issues.findViewHolderForAdapterPosition(2) != null);
        // "Property is no longer available" is sent at once; after a failed send another issue can be picked
        issues.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llContainer).performClick();
        offline();
        click(report, R.id.btnContinue);
        // The failed send must close its progress dialog before the network returns and a second
        // issue is chosen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        online();
        // "Fraud or scam" asks for a description, which must not be empty
        issues.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llContainer).performClick();
        click(report, R.id.btnContinue);
        assertEquals(View.VISIBLE, report.findViewById(R.id.rlDescription).getVisibility());
        click(report, R.id.btnContinue);
        assertEquals(report.getString(R.string.no_description), ShadowToast.getTextOfLatestToast());

        // The user id makes the description unique, so find picks out this test's report.
        String description = "Asks for a deposit by wire " + user.getUserId();
        type(report, R.id.etDescription, description);
        click(report, R.id.btnContinue);
        waitFor(() -> find(server.reports(), "description", description) != null);
        Map<String, String> sent = find(server.reports(), "description", description);
        // The chosen issue is sent with parent id 3.
        assertEquals("3", sent.get("parentId"));
        assertEquals(user.getEmail(), sent.get("email"));
        assertEquals(String.valueOf(server.findProperty("Shop in Salmiya").getId()), sent.get("property_id"));

        // The confirmation is an AppCompat AlertDialog; pressing its positive button must close
        // the report screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);
    }

    @Test
    public void requestNeedsAMessageThenReachesTheOwner() throws Exception {
        User user = signIn(newUser("detail"));
        PropertyDetailActivity detail = openDetail("Family villa in Dasman");
        click(detail, R.id.btnRequest);
        PropertyRequest request = next(detail, PropertyRequest.class);
        assertEquals(user.getEmail(), text(request, R.id.etEmail));

        // Counted beforehand, so the size check below shows that exactly one request was added.
        int before = server.propertyRequests().size();
        // Sending with an empty message only shows the required-field toast.
        click(request, R.id.tvSendAMessage);
        assertEquals(request.getString(R.string.write_your_message) + " " + request.getString(R.string.field_is_required),
                ShadowToast.getTextOfLatestToast());

        String message = "Is the villa still available? " + user.getUserId();
        type(request, R.id.etMessage, message);
        click(request, R.id.tvSendAMessage);
        waitFor(() -> find(server.propertyRequests(), "message", message) != null);
        assertEquals(before + 1, server.propertyRequests().size());
        Map<String, String> sent = find(server.propertyRequests(), "message", message);
        assertEquals(String.valueOf(server.findProperty("Family villa in Dasman").getId()), sent.get("property_id"));
        assertEquals(user.getEmail(), sent.get("email"));
        // The to field must carry the fixed address expected for this property.
        assertEquals("info@gulfhomes.example.com", sent.get("to"));
        waitFor(request::isFinishing);
        assertEquals(request.getString(R.string.your_request_has_been_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoOpensThePhotosFullScreenAndTheVideoPlays() throws Exception {
        Property office = server.findProperty("Office floor in Mirqab");
        PropertyDetailActivity detail = openDetail(office.getTitle());
        ViewPager photos = detail.findViewById(R.id.pager);
        // The office has two photos. The second page is selected and the looper run so its
        // fragment is created before its view is used.
        assertEquals(2, photos.getAdapter().getCount());
        photos.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        page(detail, 1).findViewById(R.id.rlPagerContainer).performClick();
        PropertyPhotoPagerActivity full = next(detail, PropertyPhotoPagerActivity.class);
        ViewPager fullPager = full.findViewById(R.id.pager);
        assertEquals(2, fullPager.getAdapter().getCount());
        assertEquals(1, fullPager.getCurrentItem());
        // count_of formatted with 2 and 2 shows that the full-screen pager opened at the second of
        // two photos.
        assertEquals(full.getString(R.string.count_of, 2, 2), text(full, R.id.tvPhotoCount));

        // The play button sits on the first photo page.
        View video = page(detail, 0).findViewById(R.id.ivPlayVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        PlayVideoActivity play = next(detail, PlayVideoActivity.class);
        assertEquals(office.getVideo(), play.getIntent().getStringExtra("video_url"));
        // The video URL must point under the test server's media path.
        assertTrue(office.getVideo().startsWith(server.url() + "media/"));
    }

    /** The view of the details' photo page at this index. */
    private static View page(PropertyDetailActivity detail, int index) {
        // Pages are matched by the position argument each photo fragment carries, not by pager
        // order; only fragments created so far are searched.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PropertyPhotoFragment && fragment.getArguments().getInt("position") == index) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no photo page " + index);
    }

    /** Details of a stand-in property, opened as the lists open them. */
    private static PropertyDetailActivity openDetail(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyDetailActivity.class);
        // Gson serialises the server's copy of the property into the "data" extra.
        intent.putExtra("data", new Gson().toJson(server.findProperty(title)));
        return Robolectric.buildActivity(PropertyDetailActivity.class, intent).setup().get();
    }

    /**
     * Asks the API synchronously for the user's recently viewed properties and returns their
     * titles in the order received.
     */
    private static List<String> recentlyViewed(User user) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user.getUserId()));
        List<String> titles = new ArrayList<>();
        for (Property property : APIHelper.getInstance().getRecentlyViewedProperty(params).execute().body().getData().getProperties()) {
            titles.add(property.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first recorded item whose value under the key equals the given one, or null when
     * none does. Calling equals on the given value keeps a missing key from throwing.
     */
    private static Map<String, String> find(List<Map<String, String>> sent, String key, String value) {
        for (Map<String, String> item : sent) {
            if (value.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
