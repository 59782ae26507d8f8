/*
 * Shows a three-page intro carousel, built from title and description string arrays and three
 * background drawables, with a circle page indicator. For a non-English locale the pages are
 * reversed and the pager opens on the last index, so swiping runs right to left. The start button
 * stores a visited flag in shared preferences, opens MainActivity and finishes this screen.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.IntroPagerAdapter;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.PagerData;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

public class IntroActivity extends BaseActivity {
    private static final String TAG = "IntroActivity";
    ViewPager mViewPager;
    /**
     * Public static and rebuilt by every initViewPager call.
     */
    public static ArrayList<PagerData> pagerDataList;
    int[] mBGArray;
    String[] mTitleArray;
    String[] mDescriptionArray;
    Button btnLetStart;
    Context mContext;
    boolean isEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        mContext = this;

        isEnglish = LocaleHelper.isEnglish(mContext);
        initViewPager();
        btnLetStart = (Button) findViewById(R.id.btnLetStart);
        btnLetStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The visited flag is written as true before navigating away.
                SharedPreferencesManager.getInstance(mContext).put("al_bab_is_visited", true);

                startActivity(new Intent(mContext, MainActivity.class));
                Helper.runAnimation(IntroActivity.this);
                // Finishing removes the intro from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });


    }

    /**
     * Initialize ViewPager
     */
    private void initViewPager() {

        mTitleArray = getResources().getStringArray(R.array.intro_title);
        mDescriptionArray = getResources().getStringArray(R.array.intro_description);
        mBGArray = new int[]{R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3};

        pagerDataList = new ArrayList<>();

        // The loop is bounded by the three drawables, so both string arrays need at least three
        // entries, otherwise indexing past their end throws.
        for (int i = 0; i < mBGArray.length; i++) {
            PagerData data = new PagerData(mBGArray[i], mTitleArray[i], mDescriptionArray[i]);
            pagerDataList.add(data);
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);

        if (isEnglish) {
            mViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager(), pagerDataList));
            mViewPager.setCurrentItem(0);
        } else {
            // Right-to-left: reverse the pages and start from the last one
            Collections.reverse(pagerDataList);
            mViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager(), pagerDataList));
            // With three pages the reversed order is 3, 2, 1, and index 2 shows the original first
            // page at the right-hand end.
            mViewPager.setCurrentItem(mBGArray.length - 1);

        }

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(mViewPager);

    }

}
