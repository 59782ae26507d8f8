/*
 * Base activity for screens with a navigation drawer. A subclass calls setContentView with a
 * layout that holds the drawer, the toolbar buttons and the main container, and this class wires
 * the menu button and the drawer fragment to it. The drawer opens from the start edge in English
 * and from the right edge in any other language. A shared-preferences flag named isSavedSearch
 * sends both the menu button and the back key to the saved-searches fragment once. Back presses
 * first close an open drawer, then pop fragments added under one back-stack name, and finally need
 * a second press within two seconds to leave.
 */
package alravo.designed.com;

import alravo.designed.com.fragments.NavigationDrawerFragment;
import alravo.designed.com.fragments.SavedSearchesFragment;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.SharedPreferencesManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivityNavigationDrawer extends BaseActivity{
    private static final String TAG = BaseActivityNavigationDrawer.class.getSimpleName();

    public LinearLayout llMainContainer;

    public DrawerLayout mDrawerLayout;
    public TextView mTitleText;
    public ImageView mTitleLogo;
    private Toolbar toolbar;
    TextView tvTitle;

    private FirebaseAnalytics mFirebaseAnalytics;
    Button btnLeft, btnRight;

    /**
     * The first back press on the root screen sets this, and a delayed task clears it two seconds
     * later. While it is true, another back press exits.
     */
    boolean doubleBackToExitPressedOnce=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


    }


    /**
     * The layout passed in must contain views with the ids llMainContainer, btnLeft,
     * fragment_drawer and DrawerLayout. btnLeft, the drawer fragment and the drawer are used below
     * without null checks.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Replays the launching intent through onNewIntent, which here only logs its action and
        // data string.
        onNewIntent(getIntent());


        llMainContainer=(LinearLayout)findViewById(R.id.llMainContainer);

        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.menu_icon);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch"))
                  Debuger.e(TAG,"KEY_IS_SAVE_SEARCH: true");

                // When the saved-searches flag is set, the menu button opens that fragment instead
                // of the drawer. loadSavedSearches clears the flag, so the next tap toggles the
                // drawer again.
                if(SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch"))
                    loadSavedSearches();
                else {
                    Debuger.e(TAG, "btnLeft setOnClickListener");
                    if (LocaleHelper.isEnglish(getApplicationContext())) {
                        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    } else {
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);

                        } else {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                        }
                    }
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // mDrawerLayout is assigned after the click listener is attached. This works because the
        // listener reads it only when the button is tapped.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

        drawerFragment.setUp(R.id.fragment_drawer, mDrawerLayout, null,llMainContainer);


    }

    /**
     * Because super is not called in either onSaveInstanceState override, neither the view
     * hierarchy nor the fragment state is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // state is not saved
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();

            Debuger.e(TAG,"action: "+action+" "+data);
        }
    }

    /**
     * Clears the flag before switching, so the next back or menu press takes the normal path. It
     * also shows the menu icon on btnLeft again.
     */
    private void loadSavedSearches(){


        SharedPreferencesManager.getInstance(mContext).put("isSavedSearch", false);
        btnLeft.setBackgroundResource(R.drawable.menu_icon);
        Fragment fragment =  SavedSearchesFragment.newInstance(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null ) {

            fragmentTransaction.replace(R.id.main_fragment_container, fragment);
            // The shared name lets onBackPressed pop this entry, together with any entries above
            // it, in one call.
            fragmentTransaction.addToBackStack("myfancyname");
            fragmentTransaction.commit();
        } else {
            fragmentManager.popBackStack("myfancyname", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is not saved
    }

    @Override
    public void onBackPressed() {

        // A drawer open on either edge absorbs the press. Which edge gets closed depends on the
        // language, as it does for the menu button.
        if (mDrawerLayout.isDrawerOpen(Gravity.START) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            if (LocaleHelper.isEnglish(getApplicationContext())) {
                mDrawerLayout.closeDrawer(Gravity.START);

            } else {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        }else{
            if(SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch"))
                loadSavedSearches();
            else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int backStackCount = fragmentManager.getBackStackEntryCount();
                Debuger.e(TAG, "backStackCount: " + backStackCount);
                // Any back-stack entry means a fragment is showing over the main content. Popping
                // the named entries returns to that content, and btnRight is reset to the filter
                // button that opens FilterActivity.
                if (backStackCount > 0) {
                    fragmentManager.popBackStack("myfancyname", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Acts only when btnRight has been set, because this class never assigns it.
                    if (btnRight != null) {
                        btnRight.setVisibility(View.VISIBLE);
                        Helper.setBackground(mContext, btnRight, R.drawable.filter);
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(mContext, FilterActivity.class));
                                Helper.runAnimation(BaseActivityNavigationDrawer.this);
                            }
                        });
                    }

                } else {

                    // Example: a first press at 0 s shows the toast and sets the flag. A second
                    // press at 1.5 s calls super and leaves, while a press at 2.5 s finds the flag
                    // reset and shows the toast again.
                    if (doubleBackToExitPressedOnce) {
                        super.onBackPressed();
                    } else {
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000L);
                    }

                }
            }
        }
    }
}
