/*
 * Builds each page's fragment on demand from the PagerData at that position, passing its image,
 * title and description to IntroPageFragment.newInstance. FragmentStatePagerAdapter may destroy
 * off-screen pages and keep only their saved state, so getItem can run again for the same
 * position.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.fragments.IntroPageFragment;
import alravo.designed.com.model.PagerData;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the intro, one IntroPageFragment per PagerData.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<PagerData> pagerDataList;

    public IntroPagerAdapter(FragmentManager fm, ArrayList<PagerData> pagerDataList) {
        super(fm);
        this.pagerDataList = pagerDataList;
    }

    @Override
    public Fragment getItem(int position) {
        PagerData data = pagerDataList.get(position);
        return IntroPageFragment.newInstance(data.getImage(), data.getTitle(), data.getDescription());
    }

    @Override
    public int getCount() {
        return pagerDataList.size();
    }
}
