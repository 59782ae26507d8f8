/*
 * Feeds a ViewPager with one PropertyPhotoFragment per photo. The photo list is used only for the
 * page count, and each fragment gets nothing but its position. As a FragmentPagerAdapter it keeps
 * created fragments in the manager, so getItem runs only for positions without one.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.fragments.PropertyPhotoFragment;
import alravo.designed.com.model.PropertyPhoto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Viewpager Adapter class for PropertyPhotoFragment
 */

public class PropertyPhotoPagerAdapter extends FragmentPagerAdapter {
    ArrayList<PropertyPhoto> propertyPhotosList;

    public PropertyPhotoPagerAdapter(FragmentManager fm, ArrayList<PropertyPhoto> propertyPhotosList) {
        super(fm);
        this.propertyPhotosList = propertyPhotosList;
    }

    @Override
    public Fragment getItem(int position) {
        return PropertyPhotoFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return propertyPhotosList.size();
    }
}
