/*
 * Builds the side navigation drawer: it fills a RecyclerView with menu titles, icons and the
 * signed-in user's name, email and image, and turns taps into navigation. The host must call setUp
 * after the view exists, passing the DrawerLayout, toolbar and main container. The toggle created
 * there rebuilds the adapter on each open and slides the main content as the drawer moves. A tap
 * goes through loadFragment, which starts an activity, sends a local property_type broadcast or
 * picks a fragment; replaceFragment then swaps that fragment in or pops the drawer back stack.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.ProfileActivity;
import alravo.designed.com.R;
import alravo.designed.com.SigninActivity;
import alravo.designed.com.adapters.NavAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.User;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NavigationDrawerFragment extends Fragment {

	private static final String TAG = "NavigationDrawerFragment";

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Key for the learned-drawer flag inside PREFERENCES_FILE, stored as the string "true" or
	 * "false" and parsed back with Boolean.valueOf.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";

	private static final String PREFERENCES_FILE = "my_app_settings";

	/**
	 * Whether the user has already opened the drawer manually at least once.
	 */
	private Boolean mUserLearnedDrawer;
	/**
	 * A flag indicating whether the fragment was restored from a saved state.
	 */
	private boolean mFromSavedInstanceState;
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	/**
	 * Restored from the saved state bundle in onCreate; otherwise it starts at 0.
	 */
	private int mCurrentSelectedPosition = 0;

	/**
	 * Menu labels, filled in onCreateView from string resources; ICONS holds the matching
	 * drawables in the same order, so the two arrays must keep the same length and order.
	 */
	private String[] TITLES;
	/**
	 * Header values handed to NavAdapter; they are empty strings when no user is signed in.
	 */
	String NAME = "";
	String EMAIL = "";
	String PROFILE = "";
	private int[] ICONS;
	Toolbar toolbar;

	RecyclerView mRecyclerView;
	NavAdapter mAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Set in setUp from the app language; it chooses whether the main content slides right
	 * (English) or left (any other language) as the drawer opens.
	 */
	boolean isEnglish = true;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the drawer. See PREF_USER_LEARNED_DRAWER for details.
		mUserLearnedDrawer = Boolean.valueOf(
				readFromPreference(getActivity(), PREF_USER_LEARNED_DRAWER,
						"false"));
		// Only a restored fragment gets a bundle; a fresh one keeps position 0 and
		// mFromSavedInstanceState false.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		TITLES = new String[]{getString(R.string.all_listing),
				getString(R.string.sale), getString(R.string.rent),
				getString(R.string.add_your_property),
				getString(R.string.my_fav),
				getString(R.string.recently_viewed),
				getString(R.string.my_property),
				getString(R.string.saved_searches),
				getString(R.string.find_an_agent),
				getString(R.string.settings)};

		ICONS = new int[]{R.drawable.menu_all_listings, R.drawable.menu_sale,
				R.drawable.menu_rent, R.drawable.menu_add_your_property,
				R.drawable.menu_my_favorites, R.drawable.menu_last_viewed,
				R.drawable.menu_my_property, R.drawable.saved_search,
				R.drawable.menu_find_an_agent, R.drawable.menu_settings};

		// Assigning the RecyclerView object
		mRecyclerView = (RecyclerView) layout.findViewById(R.id.RecyclerView);
		// Letting the system know that the list objects are of fixed size
		mRecyclerView.setHasFixedSize(true);

		// The session must exist, be logged in and hold a user. Only the first name is used here,
		// while onDrawerOpened later shows first and last name.
		if (SessionManager.getInstance(getActivity()) != null
				&& SessionManager.getInstance(getActivity()).isLoggedIn()
				&& SessionManager.getInstance(getActivity()).getUser() != null) {
			NAME = SessionManager.getInstance(getActivity()).getUser()
					.getFirstName();

			EMAIL = SessionManager.getInstance(getActivity()).getUser()
					.getEmail();
			PROFILE = SessionManager.getInstance(getActivity()).getUser()
					.getImage();
		} else {
			NAME = "";
			EMAIL = "";
			PROFILE = "";
		}
		// The adapter is built here and rebuilt on each drawer open, so the header follows the
		// current session.
		mAdapter = new NavAdapter(TITLES, ICONS, NAME, EMAIL, PROFILE,
				getActivity());

		mAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				loadFragment(view, position);
			}
		});
		// Setting the adapter with the list items shown in the drawer
		mRecyclerView.setAdapter(mAdapter);
		// Creating a layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		return layout;
	}

	/**
	 * Requires setUp to have run first, because mDrawerLayout is assigned there and is used right
	 * away to close the drawer.
	 */
	private void loadFragment(View view, int position) {

		Debuger.e(TAG, "position: " + position);

		// making Request to load the desired content fragment
		mDrawerLayout.closeDrawers();
		Fragment fragment = null;
		// Position 0 opens the profile. Positions 1 to 3 broadcast a property_type of all, sale or
		// rent. Positions 4 to 10 choose a content fragment, and 4 to 8 need a signed-in user.
		// When nothing is chosen, fragment stays null and replaceFragment pops the drawer back
		// stack. For example, tapping position 2 after opening favourites broadcasts sale and
		// returns to the main screen.
		switch (position) {
			case 0:

				// When isLoggedInd returns false it has already opened the sign-in screen, so no
				// else branch is needed.
				if (isLoggedInd()) {
					startActivity(new Intent(getActivity(), ProfileActivity.class));
					Helper.runAnimation(getActivity());
				}
				break;
			case 1:
				Intent allIntent = new Intent("property_type");
				allIntent.putExtra("property_type", "all");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(allIntent);
				break;
			case 2:
				Intent saleIntent = new Intent("property_type");
				saleIntent.putExtra("property_type", "sale");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(saleIntent);
				break;
			case 3:
				Intent rentIntent = new Intent("property_type");
				rentIntent.putExtra("property_type", "rent");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(rentIntent);
				break;
			case 4:
				if (isLoggedInd()) {
					fragment = ChoseAgentFragment.newInstance(0);
				}
				break;
			case 5:
				if (isLoggedInd()) {
					fragment = PropertyListFragment.newInstance(Constants.VIEW_TYPE_FAVOURITE);
				}
				break;
			case 6:

				if (isLoggedInd()) {
					fragment = RecentlyViewedPropertyFragment.newInstance(0);
				}

				break;
			case 7:
				if (isLoggedInd()) {
					fragment = MyPropertyFragment.newInstance(0);
				}
				break;
			case 8:
				if (isLoggedInd()) {
					fragment = SavedSearchesFragment.newInstance(0);
				}
				break;
			case 9:
				// Open to signed-out users, like settings below.
				fragment = FindAnAgentFragment.newInstance("");
				break;
			case 10:
				fragment = new SettingFragment();
				break;
			default:
				break;
		}
		replaceFragment(fragment);
	}

	/**
	 * A non-null fragment hides the property pager and replaces the main container under the
	 * shared back stack name, so repeated drawer picks stack up and can be popped together.
	 * commitAllowingStateLoss lets the commit run even after the activity state is saved, at the
	 * cost of losing that transaction on restore.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (fragment != null) {
			RelativeLayout rlPropertyPager = (RelativeLayout) getActivity()
					.findViewById(R.id.rlPropertyPager);
			if (rlPropertyPager != null) {
				rlPropertyPager.setVisibility(View.GONE);
			}
			fragmentTransaction.replace(R.id.main_fragment_container, fragment);
			fragmentTransaction.addToBackStack("myfancyname");
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			// Pop every fragment that was opened from the drawer
			fragmentManager.popBackStack("myfancyname",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Must be called after onCreateView, because the open callback sets the adapter on
	 * mRecyclerView. It must also run before any item tap, because loadFragment uses
	 * mDrawerLayout.
	 */
	@SuppressLint("NewApi")
	public void setUp(int fragmentId, final DrawerLayout drawerLayout,
					  final Toolbar toolbar, final LinearLayout llMainContainer) {
		this.toolbar = toolbar;
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		isEnglish = LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase(
				"en");

		// ActionBarDrawerToggle provides convenient helpers for tying together
		// the prescribed interactions between a top-level sliding drawer and
		// the action bar.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), // Host Activity
				drawerLayout, // DrawerLayout object
				R.string.openDrawer, // Opened Message
				R.string.closeDrawer // Closed Message
		) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (isAdded()) {
					// Only the first manual open writes the preference; later opens find the flag
					// already true.
					if (!mUserLearnedDrawer) {
						// The user manually opened the drawer; store this flag.
						mUserLearnedDrawer = true;
						saveToPreference(getActivity(),
								PREF_USER_LEARNED_DRAWER, "true");
					}

					getActivity().invalidateOptionsMenu(); // calls
					// onPrepareOptionsMenu()
					if (SessionManager.getInstance(getActivity())
							.isLoggedIn()
							&& SessionManager.getInstance(getActivity())
							.getUser() != null) {
						User user = SessionManager.getInstance(getActivity())
								.getUser();
						NAME = user.getFirstName() + " " + user.getLastName();
						EMAIL = user.getEmail();
						PROFILE = user.getImage();
					} else {
						NAME = "";
						EMAIL = "";
						PROFILE = "";
					}
					// A new adapter with a fresh listener is created on each open, so a sign-in or
					// sign-out since the last open shows in the header.
					mAdapter = new NavAdapter(TITLES, ICONS, NAME, EMAIL,
							PROFILE, getActivity());
					mAdapter.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							loadFragment(view, position);
						}
					});
					if (mAdapter != null) {
						mRecyclerView.setAdapter(mAdapter);
					}

				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) {
					return;
				}
				getActivity().invalidateOptionsMenu(); // calls
				// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Example: with a drawer width of 300 px at offset 0.5, the content moves 150 px
				// right in English and 150 px left otherwise, following the drawer's side.
				if (isEnglish)
					llMainContainer.setTranslationX(slideOffset
							* drawerView.getWidth());
				else
					llMainContainer.setTranslationX(-slideOffset
							* drawerView.getWidth());

				// Moving the drawer to the end of the child list keeps it drawn above the shifted
				// content.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
				// Alpha only updates below offset 0.6; for example, 0.3 gives 0.7. Past 0.6 the
				// toolbar keeps the last value set, just above 0.4, and closing raises it back
				// toward 1.
				if (slideOffset < 0.6 && toolbar != null)
					toolbar.setAlpha(1 - slideOffset);
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Sync the toggle state once the drawer layout has been laid out
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		// Without registering the toggle as a listener, none of the open, close or slide callbacks
		// above would run.
		mDrawerLayout.addDrawerListener(mDrawerToggle);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * apply writes asynchronously, so the value is in memory at once but may reach disk later.
	 */
	public void saveToPreference(Context context, String preferenceName,
								 String preferenceValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(preferenceName, preferenceValue);
		editor.apply();
	}

	/**
	 * Returns defaultValue when the key was never written; it is static and takes the context as
	 * an argument.
	 */
	public static String readFromPreference(Context context,
											String preferenceName, String defaultValue) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		return sharedPref.getString(preferenceName, defaultValue);
	}

	/**
	 * Returns true only when the session is logged in and holds a user. Otherwise it starts
	 * SigninActivity with the transition animation and returns false, so callers treat false as
	 * already handled.
	 */
	public boolean isLoggedInd() {
		// These log calls read the session several times but do not affect the result.
		if (SessionManager.getInstance(getActivity()).getUser() != null) {
			Debuger.e(TAG, "IsLoggedin : "
					+ SessionManager.getInstance(getActivity()).getUser()
					.toString());
		} else {
			Debuger.e(TAG, " else user is null ");
		}
		boolean flag = false;
		Debuger.e(TAG, "IsLoggedin : "
				+ SessionManager.getInstance(getActivity()).isLoggedIn());
		if (SessionManager.getInstance(getActivity()).isLoggedIn()
				&& SessionManager.getInstance(getActivity()).getUser() != null) {
			Debuger.e(TAG, "log in");
			flag = true;
		} else {
			startActivity(new Intent(getActivity(), SigninActivity.class));
			Helper.runAnimation(getActivity());
			flag = false;
		}
		return flag;
	}
}
