/*
 * Supplies pages to a ViewPager by creating a fresh PropertyPagerFragment for each position,
 * handing it that position plus the pager type and page count given at construction. As a
 * FragmentStatePagerAdapter it may destroy off-screen pages and rebuild them later through
 * getItem.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.fragments.PropertyPagerFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fragment Pager Adapter for viewpager
 */

public class PropertyPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "PropertyPagerAdapter";

    int pageCount = 0;
    int pagerType = 0;

    public PropertyPagerAdapter(FragmentManager fm, int pageCount, int pagerType) {
        super(fm);
        this.pageCount = pageCount;
        this.pagerType = pagerType;
    }

    @Override
    public Fragment getItem(int position) {
        return PropertyPagerFragment.newInstance(position, pagerType, pageCount);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
