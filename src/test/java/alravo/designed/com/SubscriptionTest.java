/*
 * Runs the upgrade flow from the profile: the second of three plans is chosen and paid, which
 * opens the payment page at the URL in key_url. The test fetches that page over HTTP and hands its
 * body text to the activity's JavaScript interface as the page's script would. It then checks the
 * toast, the server's checkout and paid records and the session user.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import alravo.designed.com.helper.SessionManager;

public class SubscriptionTest extends BaseAppTest {

    private static SessionManager session() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** From the profile's upgrade link: picks the second plan and pays, which opens the payment page. */
    private static SubscribeBankPaymentActivity checkoutFromProfile(ProfileActivity profile) throws Exception {
        click(profile, R.id.tvUpdateAccount);
        SubscribeActivity subscribe = next(profile, SubscribeActivity.class);
        assertTrue(SubscribeBankPaymentActivity.isFromProfile);
        RecyclerView list = (RecyclerView) subscribe.findViewById(R.id.mRecyclerView);
        // Index 1 is the second of the three plans, which the server records as plan 2.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 1).findViewById(R.id.llContainer).performClick();
        click(subscribe, R.id.btnPay);
        // The started activity is waited for rather than read at once, since the payment page may
        // open only after a server reply.
        waitFor(() -> shadowOf(subscribe).peekNextStartedActivity() != null);
        return next(subscribe, SubscribeBankPaymentActivity.class);
    }

    /** Hands the payment page's text to the app as the page's script does. */
    private static void answer(SubscribeBankPaymentActivity payment) throws Exception {
        String page = fetch(payment.getIntent().getStringExtra("key_url"));
        // what the page's script hands over: encodeURIComponent(document.body.innerText)
        String text = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
        // URLEncoder writes spaces as + where encodeURIComponent writes %20; a literal plus is
        // already %2B by then, so swapping + for %20 only touches spaces.
        payment.mJavaScriptInterface.processHTML(URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
    }

    @Test
    public void unpaidPaymentShowsTheMessageAndLeavesTheUserUnsubscribed() throws Exception {
        String email = newUser("unpaid");
        signIn(email);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        SubscribeBankPaymentActivity payment = checkoutFromProfile(profile);
        answer(payment);
        assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        // The checkout key is the user id, a colon and the plan number, so user 5 buying the
        // second plan gives "5:2".
        assertTrue(server.checkouts().contains(session().getUserId() + ":2"));
        assertFalse(server.isPaid(email));
        assertFalse(session().getUser().isSubscribed());
    }

    @Test
    public void paidPaymentLeavesTheSessionUserSubscribed() throws Exception {
        String email = newUser("paid");
        signIn(email);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        SubscribeBankPaymentActivity payment = checkoutFromProfile(controller.get());
        controller.pause();
        // The user is marked paid before answer fetches the page, so the fetched text is the
        // completed-payment one.
        assertTrue(server.markPaid(email));
        answer(payment);
        assertTrue(payment.isFinishing());
        // back on the profile, which refreshes the session user
        controller.resume();
        waitFor(() -> session().getUser().isSubscribed());
        // Once the refreshed user is subscribed, the expiry line shows and the upgrade link is
        // hidden.
        waitFor(() -> controller.get().findViewById(R.id.tvSubscriptionExpire).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.tvUpdateAccount).getVisibility());
    }
}
