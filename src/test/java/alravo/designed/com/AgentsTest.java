/*
 * Drives the agent screens under Robolectric against the ApiServer that BaseAppTest starts: the
 * find-an-agent list in the home drawer, an agent's detail, reviews, messages, the city filter,
 * search by name and the agent's listings. Each test builds MainActivity and reaches the agent
 * fragment through openFindAnAgent. It then follows each screen change with next, which builds the
 * activity from the intent the previous screen started. Expected values come from the server's own
 * records (findUser, propertiesOf, outbox), not from fixed figures. rows and texts lay out
 * RecyclerViews and gather every TextView's text, so assertions match what is displayed.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alravo.designed.com.adapters.PropertyAgentReviewAdapter;
import alravo.designed.com.fragments.FindAnAgentFragment;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.Review;
import alravo.designed.com.model.User;

public class AgentsTest extends BaseAppTest {

    /**
     * Agent accounts the server must already hold; name() looks them up with findUser, and no test
     * creates them.
     */
    private static final String SARA = "sara.agent@example.com";
    private static final String KHALED = "khaled.agent@example.com";

    @Test
    public void reviewFromTheDrawerShowsInTheAgentsReviewsAndRating() throws Exception {
        // newUser adds System.nanoTime() to the address, so the review text built from it is
        // unique and the wait below can find exactly this review among earlier ones.
        String email = newUser("reviewer");
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment agents = openFindAnAgent(main);
        PropertyAgentDetailActivity detail = openAgent(main, agents, SARA);
        // The rating sum is rebuilt from average times count before reviewing, e.g. an average of
        // 4.5 over 2 reviews gives a sum of 9.0; after a one-star review the expected figures are
        // a count of 3 and an average of round(10 / 3) = 3.
        int count = Integer.parseInt(detail.propertyAgent.getTotalRating());
        float sum = Float.parseFloat(detail.propertyAgent.getAverageRating()) * count;

        click(detail, R.id.tvWriteAReview);
        WriteReviewActivity write = next(detail, WriteReviewActivity.class);
        // The expected figures below treat a tap on the rating bar's first child as a one-star
        // rating.
        write.rbRating.getChildAt(0).performClick();
        type(write, R.id.etMessage, "Answered within the hour " + email);
        click(write, R.id.tvSendAMessage);
        // The review is sent on another thread, so waitFor idles the main looper until the write
        // screen finishes on the server's reply.
        waitFor(write::isFinishing);
        assertEquals(write.getString(R.string.your_review), ShadowToast.getTextOfLatestToast());

        // tvMoreReview brings up the review list on the same detail screen; the wait polls until
        // the new text is among the rows, since the reviews load asynchronously.
        click(detail, R.id.tvMoreReview);
        waitFor(() -> texts(rows((RecyclerView) detail.findViewById(R.id.mRecyclerView)))
                .contains("Answered within the hour " + email));

        // A new list and a new detail screen are opened so that the count and rating are loaded
        // after the review was stored.
        PropertyAgentDetailActivity again = openAgent(main, openFindAnAgent(main), SARA);
        // The count is shown in parentheses, so 2 reviews before this one must now read "(3)".
        assertEquals("(" + (count + 1) + ")", ((TextView) again.findViewById(R.id.tvRatingCount)).getText().toString());
        assertEquals(Math.round((sum + 1) / (count + 1)), again.rbAgentRating.getRating());
    }

    @Test
    public void reusedReviewRowShowsTheNameAndTextOfItsNewReview() {
        List<Review> reviews = new ArrayList<>();
        // The first review has an empty name and text and the second has both. Binding one holder
        // to row 0 and then to row 1 checks that views hidden for the empty row are made visible
        // again when the holder is reused.
        for (String name : new String[]{"", "Sara"}) {
            User reviewer = new User();
            reviewer.setFirstName(name);
            reviewer.setLastName("");
            Review review = new Review();
            review.setReviewer(reviewer);
            review.setReview(name.isEmpty() ? "" : "Quick answers");
            reviews.add(review);
        }
        PropertyAgentReviewAdapter adapter = new PropertyAgentReviewAdapter(RuntimeEnvironment.getApplication(), reviews);
        // A single holder is created, with a bare FrameLayout as parent and view type 0, and then
        // rebound.
        PropertyAgentReviewAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvReviewUserName).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvReviewUserName).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvReviewDescription).getVisibility());
    }

    @Test
    public void messageToAnAgentReachesTheOutbox() throws Exception {
        // signIn stores the server's user in the SessionManager singleton; the mail fields checked
        // below must carry this user's email and id.
        User user = signIn("user@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PropertyAgentDetailActivity detail = openAgent(main, openFindAnAgent(main), KHALED);
        click(detail, R.id.tvSendAMessage);
        PropertyAgentSendMessage send = next(detail, PropertyAgentSendMessage.class);
        // The nanoTime suffix makes the message unique, so the outbox scan below matches only this
        // send even if the outbox holds mail from other tests.
        String message = "Is the office still free? " + System.nanoTime();
        type(send, R.id.etMessage, message);
        click(send, R.id.tvSendAMessage);
        waitFor(send::isFinishing);
        Map<String, String> mail = null;
        // The whole outbox is scanned, and a later match replaces an earlier one.
        for (Map<String, String> m : server.outbox()) {
            if (message.equals(m.get("message"))) {
                mail = m;
            }
        }
        assertEquals(KHALED, mail.get("to"));
        assertEquals(user.getEmail(), mail.get("email"));
        assertEquals(String.valueOf(user.getUserId()), mail.get("user_id"));
    }

    @Test
    public void filterByCityListsOnlyThatCitysAgents() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment agents = openFindAnAgent(main);
        View view = agents.getView();
        // The unfiltered list includes this agent, so any agent missing after the filter was
        // removed by it.
        assertTrue(names(agents).contains(name(SARA)));
        view.findViewById(R.id.tvFilter).performClick();
        // Tapping tvFilter must reveal the rlFilter panel before the keyword is entered.
        assertTrue(view.findViewById(R.id.rlFilter).isShown());
        ((TextView) view.findViewById(R.id.etKeyword)).setText("Salmiya");
        view.findViewById(R.id.tvApply).performClick();
        waitFor(() -> !names(agents).isEmpty());
        List<String> listed = names(agents);
        assertTrue(listed.contains(name(KHALED)));
        // Each agent's presence must equal whether it has an active property in Salmiya. For
        // example, an agent whose active properties are all elsewhere must be absent; the email
        // serves as the assertion message.
        for (String agent : new String[]{SARA, "info@gulfhomes.example.com", KHALED}) {
            assertEquals(agent, inSalmiya(agent), listed.contains(name(agent)));
        }
    }

    @Test
    public void searchByNameListsOnlyMatchingAgentsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFindAnAgent(main);
        // btnRight on the main screen opens SearchAgentActivity while the agent fragment is shown.
        click(main, R.id.btnRight);
        SearchAgentActivity search = next(main, SearchAgentActivity.class);
        // Rows are read straight after setText with no wait, so the list must narrow while the
        // text changes.
        type(search, R.id.etSearchText, "Khaled");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.mRecyclerView);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(texts(rows).contains(name(KHALED)));
        // llContainer is the clickable part of the row; the title on the opened detail must be the
        // agent's full name.
        rows.get(0).findViewById(R.id.llContainer).performClick();
        PropertyAgentDetailActivity detail = next(search, PropertyAgentDetailActivity.class);
        assertEquals(name(KHALED), ((TextView) detail.findViewById(R.id.tvAgentTitle)).getText().toString());
    }

    @Test
    public void listingsAreTheAgentsActiveProperties() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PropertyAgentDetailActivity detail = openAgent(main, openFindAnAgent(main), SARA);
        List<String> active = new ArrayList<>();
        // Active means status 1. Titles are kept in server order, and assertEquals on lists
        // compares order as well as content.
        for (Property p : server.propertiesOf(SARA)) {
            if (p.getStatus() == 1) {
                active.add(p.getTitle());
            }
        }
        click(detail, R.id.btnNext);
        ListingActivity listing = next(detail, ListingActivity.class);
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> listed = new ArrayList<>();
        // ListingActivity keeps its loaded properties in the static propertyList, which is read
        // here directly.
        for (Property p : ListingActivity.propertyList) {
            listed.add(p.getTitle());
        }
        assertEquals(active, listed);
        // Each listed property must also have a laid-out row in the 1080 by 6000 layout that row()
        // applies.
        assertEquals(active.size(), rows(list).size());

        // An agent with no properties lists none of the previous agent's; a screen left while its
        // loading dialog shows leaves the next one a dialog of its own
        MyProgressDialog.getInstance(listing).showDialog();
        // The dialog shown before finishing is kept so it can be compared with the latest dialog
        // once the next ListingActivity has been set up.
        Dialog left = ShadowDialog.getLatestDialog();
        listing.finish();
        // A freshly registered user owns no properties; its id goes into the "id" extra the
        // listing screen reads.
        Intent intent = new Intent(listing, ListingActivity.class).putExtra("id", server.findUser(newUser("agent")).getUserId());
        ListingActivity empty = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        // The latest dialog must be a different object from the one left on the finished screen.
        assertNotSame(left, ShadowDialog.getLatestDialog());
        waitFor(() -> ((RecyclerView) empty.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 0);
    }

    /**
     * True if at least one of the agent's properties has status 1 and a city equal to "Salmiya",
     * ignoring case.
     */
    private static boolean inSalmiya(String email) {
        for (Property p : server.propertiesOf(email)) {
            if ("Salmiya".equalsIgnoreCase(p.getCity()) && p.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /** Taps "Find an agent" (drawer row 9) and waits for the agents of filterAgents. */
    private static Fragment openFindAnAgent(MainActivity main) throws Exception {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // Row 9 is checked against the find_an_agent label before it is tapped, so a change in
        // drawer order fails here instead of opening another screen.
        View row = rows(drawer).get(9);
        assertEquals(main.getString(R.string.find_an_agent), texts(row).get(0));
        row.performClick();
        // Idling the main looper lets the fragment transaction started by the tap run before the
        // container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(fragment instanceof FindAnAgentFragment);
        // Returns only once the agent list has loaded at least one row.
        waitFor(() -> !names(fragment).isEmpty());
        return fragment;
    }

    /**
     * Finds the first laid-out row whose texts include the agent's full name and taps its
     * llContainer. The detail activity is taken from main, because a tap inside the fragment
     * starts it through the host activity. If no row matches, it throws an AssertionError.
     */
    private static PropertyAgentDetailActivity openAgent(MainActivity main, Fragment agents, String email) {
        RecyclerView list = (RecyclerView) agents.getView().findViewById(R.id.mRecyclerView);
        for (View row : rows(list)) {
            if (texts(row).contains(name(email))) {
                row.findViewById(R.id.llContainer).performClick();
                return next(main, PropertyAgentDetailActivity.class);
            }
        }
        throw new AssertionError(email + " not listed");
    }

    /**
     * Joins the server's first and last name with one space, exactly as the rows are matched, e.g.
     * "Ann" and "Lee" give "Ann Lee".
     */
    private static String name(String email) {
        User user = server.findUser(email);
        return user.getFirstName() + " " + user.getLastName();
    }

    private static List<String> names(Fragment agents) {
        return texts(rows((RecyclerView) agents.getView().findViewById(R.id.mRecyclerView)));
    }

    /**
     * Each position is laid out and asked for its holder; positions without one are skipped, so
     * the result can be shorter than the adapter's count.
     */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i) != null) {
                rows.add(row(list, i));
            }
        }
        return rows;
    }

    /**
     * Walks the view tree depth first, in child order. Each TextView adds its text, including
     * empty ones, and views of other kinds add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Concatenates the texts of each row in turn, so a name can be matched without knowing which
     * row holds it.
     */
    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.addAll(texts(row));
        }
        return texts;
    }
}
