package alravo.designed.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.helper.WebAPI;
import alravo.designed.com.model.User;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.ApiServer;

/**
 * Starts the web API stand-in once, points the app at it, and gives each test a fresh session
 * (the app keeps process-wide singletons that would otherwise carry one test's state into the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseAppTest {

    /**
     * Kept across tests, so the server and its data are started once and shared by every test that
     * follows.
     */
    protected static ApiServer server;
    /**
     * The app's own web client, saved by the first offline() so that online() can put it back.
     */
    private static Object appWebApi;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = ApiServer.start(0);
            System.setProperty("alravo.api.url", server.url());
        }
        // APIHelper is not reset, so a test that ended offline would leave the closed port to the
        // next test without this.
        online();
        // Nulling these singletons makes the next getInstance() build a fresh one with no user,
        // preferences or dialog from an earlier test.
        clearStatic(SessionManager.class, "instance");
        clearStatic(SharedPreferencesManager.class, "instance");
        clearStatic(MyProgressDialog.class, "progressDialog");
        // Without this, subscribers that earlier tests' screens registered would still receive
        // this test's events.
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Throws NoSuchFieldException if the field is renamed, which fails every test in setup.
     */
    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds (the API answers on another thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 10 ms give roughly 4 s, plus idling time, before giving up.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            // Runs what other threads posted to the main looper, such as the app's response
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is called once more here, so it must give the same answer when called
        // again.
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Until online() is called, the requests that the app makes go to a closed port of this
     * machine and fail, as they do with no network.
     */
    protected static void offline() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a port that nothing listens on, so connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Saved only once: a second offline() call would otherwise save the closed-port client as
        // the app's own.
        if (appWebApi == null) {
            appWebApi = webApiField().get(APIHelper.getInstance());
        }
        // Retrofit requires the base URL to end with "/".
        webApiField().set(APIHelper.getInstance(), new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebAPI.class));
    }

    /** The app's own web client again. */
    protected static void online() throws Exception {
        // Nothing to restore if offline() never ran.
        if (appWebApi != null) {
            webApiField().set(APIHelper.getInstance(), appWebApi);
        }
    }

    private static Field webApiField() throws Exception {
        Field field = APIHelper.class.getDeclaredField("webAPI");
        field.setAccessible(true);
        return field;
    }

    /** Signs in as a user of the stand-in, as SigninActivity stores it. */
    protected static User signIn(String email) {
        User user = server.findUser(email);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).createUserLoginSession(user);
        return user;
    }

    /** Registers a new user on the stand-in through the app's web client; gives the email. */
    protected static String newUser(String name) throws Exception {
        String email = name + System.nanoTime() + "@example.com";
        assertTrue(APIHelper.getInstance().registerUser(email, "pass1234", "+96550000000", "", "User")
                .execute().body().getStatus());
        return email;
    }

    /** Lays the list out and gives the row's view, or null while it has none. */
    protected static View row(RecyclerView list, int position) {
        // Lists are not laid out unless this is done, so no rows would be bound; the 1080 x 6000
        // size leaves room for many rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Starts the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks both that an activity was started and that it is the expected class; the intent
        // is consumed here.
        assertTrue("no " + cls.getSimpleName() + " started", intent != null
                && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a row of the home drawer's list (0 header, 1 All, 2 Sale, 3 Rent ... 8 Saved searches, 10 Settings). */
    protected static void tapDrawer(Activity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // The scroll only takes effect once the looper is idled; until then the row may have no
        // view holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts that are shown on screen, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Skips views that are hidden or whose ancestors are hidden, and views clipped off screen,
        // together with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
