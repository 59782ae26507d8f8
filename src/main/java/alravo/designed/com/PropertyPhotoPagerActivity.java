/*
 * Shows a property's photos in a swipeable pager with an "n of total" counter, starting at the
 * page given by the "index" extra. The adapter and the counter both read PropertyDetailActivity's
 * static propertyPhotosList, so whatever that list holds when this screen opens decides what is
 * shown. onCreate reads the locale and the extra, and then initViewPager binds the adapter, adds
 * the page listener and picks the start page.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyPhotoPagerActivityAdapter;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.PropertyPhoto;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;

public class PropertyPhotoPagerActivity extends BaseActivity {

    private static final String TAG = "PropertyPhotoPagerActivity";
    ViewPager mViewPager;
    TextView tvPhotoCount;
    ArrayList<PropertyPhoto> propertyPhotosList = new ArrayList<>();
    boolean isEnglish = true;
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_photo_pager);
        mContext = this;
        initToolBar();

        isEnglish = LocaleHelper.isEnglish(mContext);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            Debuger.e(TAG, "imagesSize: " + PropertyDetailActivity.propertyPhotosList.size());
            currentIndex = mBundle.getInt("index");
        } else {
            onBackPressed();
        }
        initViewPager();
    }


    private void initViewPager() {
        tvPhotoCount = (TextView) findViewById(R.id.tvPhotoCount);
        // The counter is first set to page 1. If a later start page is chosen below,
        // onPageSelected overwrites it.
        tvPhotoCount.setText(getString(R.string.count_of, 1, PropertyDetailActivity.propertyPhotosList.size()));

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewPager.setAdapter(new PropertyPhotoPagerActivityAdapter(getSupportFragmentManager(), PropertyDetailActivity.propertyPhotosList));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at zero, so one is added for display: position 2 of 5
                // photos reads "3 of 5".
                tvPhotoCount.setText(getString(R.string.count_of, position + 1, PropertyDetailActivity.propertyPhotosList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added before this call, so moving to a start page also updates the
        // counter: index 3 with 5 photos shows "4 of 5".
        if (currentIndex > 0)
            mViewPager.setCurrentItem(currentIndex);
        else {
            // Index 0 lands here. The page chosen depends on the locale and on this activity's own
            // propertyPhotosList field, not on the shared static list.
            if (isEnglish && propertyPhotosList.size() > 0)
                mViewPager.setCurrentItem(0);
            else
                mViewPager.setCurrentItem(propertyPhotosList.size());
        }
    }



}
