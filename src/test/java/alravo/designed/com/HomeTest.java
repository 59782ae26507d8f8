package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.Property;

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

    @Test
    public void drawerRentAndAnAppliedFilterChangeWhatIsListed() throws Exception {
        MainActivity.propertyList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.propertyList.isEmpty());
        assertTrue(titles().contains("Family villa in Dasman"));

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
        waitFor(() -> category.getCount() > 1);
        category.setSelection(((ArrayAdapter<String>) category.getAdapter()).getPosition("Apartment"));
        type(filter, R.id.etMaxPrice, "300");
        click(filter, R.id.btnNext);
        assertTrue(filter.isFinishing());

        waitFor(() -> !MainActivity.propertyList.isEmpty() && !titles().contains("Sea view apartment in Sharq"));
        assertTrue(titles().contains("Studio near Souq Mubarakiya"));
        for (Property property : MainActivity.propertyList) {
            assertTrue(property.getTitle(), property.isRent() && property.getCategoryId() == 1
                    && Double.parseDouble(property.getSimplePrice()) <= 300);
        }
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Property property : MainActivity.propertyList) {
            titles.add(property.getTitle());
        }
        return titles;
    }
}
