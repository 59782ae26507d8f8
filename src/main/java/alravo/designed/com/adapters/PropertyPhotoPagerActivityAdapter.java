/*
 * Feeds a ViewPager with one PropertyPhotoActivityFragment per photo. The list only sets the page
 * count, and each fragment receives just its position. Being a FragmentPagerAdapter, it keeps
 * created fragments in the manager and calls getItem only for positions that have none yet.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.fragments.PropertyPhotoActivityFragment;
import alravo.designed.com.model.PropertyPhoto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Viewpager Adapter class for PropertyPhotoActivityFragment
 */

public class PropertyPhotoPagerActivityAdapter extends FragmentPagerAdapter {

    ArrayList<PropertyPhoto> propertyPhotosList;

    public PropertyPhotoPagerActivityAdapter(FragmentManager fm, ArrayList<PropertyPhoto> propertyPhotosList) {
        super(fm);
        this.propertyPhotosList = propertyPhotosList;
    }

    @Override
    public Fragment getItem(int position) {
        return PropertyPhotoActivityFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return propertyPhotosList.size();
    }
}
