package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import alravo.designed.com.helper.SharedPreferencesManager;

public class HomeTest extends BaseAppTest {

    @Test
    public void splashLeadsHomeWithTheStandInProperties() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        IntroActivity intro = next(splash, IntroActivity.class);
        click(intro, R.id.btnLetStart);
        assertTrue(SharedPreferencesManager.getInstance(intro).getBoolean("al_bab_is_visited"));
        MainActivity main = next(intro, MainActivity.class);
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        int count = MainActivity.propertyList.size();
        assertEquals(count, main.mGoogleMap.getMarkers().size());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.results, 1, count)));
    }
}
