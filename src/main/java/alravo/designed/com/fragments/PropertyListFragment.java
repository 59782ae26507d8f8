/*
 * Shows a vertical list of properties in one of two modes, chosen by the int argument. In
 * favourites mode the list is loaded page by page from the server through getFavourite. In the
 * other mode it shares MainActivity.propertyList and is re-read when an EVENT_PLACE_UPDATE_RECORD
 * event arrives. Scroll paging, swipe refresh and the favourite toggle in onItemClick all change
 * the same propertyList and adapter, and setMessage works out the empty-state text again after
 * each change. EventBus links this fragment to others: it posts EVENT_MARK_FAVOURITE on a toggle
 * and handles that event, place-picker titles and home list reloads.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.MainActivity;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.SigninActivity;
import alravo.designed.com.adapters.PropertyListAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.WebResponse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PropertyListFragment extends Fragment implements OnItemClickListener {
    private static final String TAG = "PropertyListFragment";

    /**
     * Bundle key under which newInstance stores the int that onCreateView reads back into index.
     */
    private static final String ARG_DATA = "position";

    RecyclerView mRecyclerView;
    RelativeLayout rlSearchHeader;
    LinearLayoutManager mLayoutManager;
    PropertyListAdapter listAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AutoCompleteTextView autoCompleteTextView;
    PropertyListFragment fragment;
    TextView tvLoading, btnCancel;

    /**
     * Index VIEW_TYPE_FAVOURITE means favourites mode; every branch on index compares to it only,
     * so all other values behave alike.
     */
    int index;
    /**
     * In the non-favourites mode this is the same list object as MainActivity.propertyList, so
     * edits made here show up there too; in favourites mode it is a list owned by this fragment.
     */
    List<Property> propertyList;
    /**
     * The page to request next; lastPage starts at 1, so scrolling fetches nothing more until a
     * response reports a higher last page.
     */
    int currentPage = 1;
    int lastPage = 1;

    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Endless-scroll state: loading stays true from a page request until the item count grows past
     * previousTotal, which blocks a second request for the same page.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 3;

    public static PropertyListFragment newInstance(int position) {
        PropertyListFragment fragment = new PropertyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.property_list_fragment, container, false);

        // Gives favourites mode its own list before getFavourite clears and fills it; the other
        // mode replaces it below.
        propertyList = new ArrayList<>();

        rlSearchHeader = view.findViewById(R.id.rlSearchHeader);
        tvLoading = view.findViewById(R.id.tvLoading);
        // The text stays visible until the first setMessage call decides between hiding it and
        // showing the no-records message.
        tvLoading.setVisibility(View.VISIBLE);

        index = getArguments().getInt(ARG_DATA);

        if (index == Constants.VIEW_TYPE_FAVOURITE) {
            rlSearchHeader.setVisibility(View.GONE);
            currentPage = 1;
            // The button is looked up in the host activity's layout, not this fragment's view, so
            // the host must contain btnRight.
            Button btnRight = getActivity().findViewById(R.id.btnRight);
            btnRight.setVisibility(View.GONE);
            getFavourite(currentPage);

        } else {
            // Shares the host's list, so the first setMessage may already show no records if the
            // home list is still empty.
            propertyList = MainActivity.propertyList;
            setMessage();
        }

        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only favourites mode pages; the other mode shows whatever the shared list
                // already holds.
                if (index == Constants.VIEW_TYPE_FAVOURITE) {
                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Worked example: page 1 brings 10 items, so totalItemCount 10 > previousTotal
                    // 0 clears loading and records 10. With 5 rows on screen and the first visible
                    // at 3, 10 - 5 = 5 <= 3 + 3, so page 2 is requested.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // The counter grows on every such scroll even when no request follows; a
                        // swipe refresh resets it to 1.
                        currentPage++;
                        if (currentPage <= lastPage) {
                            loading = true;
                            getFavourite(currentPage);
                        }
                    }
                }
            }
        });

        listAdapter = new PropertyListAdapter(getActivity(), propertyList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (index == Constants.VIEW_TYPE_FAVOURITE) {
                    // The list starts again from its first page, as on the first load.
                    currentPage = 1;
                    previousTotal = 0;
                    loading = true;
                    getFavourite(currentPage);
                } else {
                    // Nothing is fetched in this mode, so the spinner is stopped at once.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        autoCompleteTextView = view.findViewById(R.id.autoComplete);
        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The overlay is started from the activity, so the result is delivered to the
                    // activity's onActivityResult, not to this fragment; the focus listener below
                    // opens the same overlay when the field gains focus.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .build(getActivity());
                    getActivity().startActivityForResult(intent, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Thrown by build when Play services is missing or needs repair; the user only
                    // sees a toast.
                    Helper.showToast(getActivity(), getString(R.string.google_play_servcies_not_found));
                }
            }
        });
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .build(getActivity());
                        getActivity().startActivityForResult(intent, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        Helper.showToast(getActivity(), getString(R.string.google_play_servcies_not_found));
                    }
                }
            }
        });

        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the field only; the list is not filtered or reloaded.
                autoCompleteTextView.setText("");
            }
        });

        // Paired with unregister in onDestroy, not onDestroyView, so the subscription outlives the
        // view while the fragment exists.
        // The view is made again when the fragment comes back from the back stack.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter reports which child view was tapped, and the view id selects between opening
        // details and toggling the favourite.
        switch (view.getId()) {
            case R.id.itemView:
                Intent intent = new Intent(getActivity(), PropertyDetailActivity.class);
                // The property is passed as Gson JSON under the key "data".
                intent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(intent);
                Helper.runAnimation(getActivity());
                break;

            case R.id.tvFav:
                // Guests are sent to sign in and nothing is toggled.
                if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    if (propertyList.get(position).isFavorite()) {
                        propertyList.get(position).setIsFavorite(0);
                        Helper.setBackground(getActivity(), view, R.drawable.fav);
                    } else {
                        propertyList.get(position).setIsFavorite(1);
                        Helper.setBackground(getActivity(), view, R.drawable.fav_checked);
                    }

                    // Sends the new state; on failure only a network message is shown and the
                    // local toggle stays.
                    makeFavourite(propertyList.get(position).getId(), propertyList.get(position).isFavorite());
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
                    messageEvent.setProperty(propertyList.get(position));
                    // This fragment is registered too, so it receives its own event, finds the
                    // same item by id and writes the value it already holds.
                    EventBus.getDefault().post(messageEvent);

                    if (index == Constants.VIEW_TYPE_FAVOURITE) {
                        // Removal comes after every get(position) above, including the one whose
                        // property the event carries. Removal happens on any toggle in this mode,
                        // since all rows here are favourites.
                        propertyList.remove(position);
                    }
                    listAdapter.notifyDataSetChanged();

                } else {
                    startActivity(new Intent(getActivity(), SigninActivity.class));
                }
                break;
        }
    }

    /**
     * Page 1 empties the list before the request, so a refresh starts from an empty list; later
     * pages append.
     */
    private void getFavourite(int pageNumber) {
        if (pageNumber == 1) {
            propertyList.clear();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));
        params.put("page", String.valueOf(pageNumber));
        params.put("currency", Helper.getAppCurrencyUnit(getActivity()));

        // The dialog is cancelled in both callbacks, on success or failure alike.
        MyProgressDialog.getInstance(getActivity()).showDialog(getString(R.string.loading));
        APIHelper.getInstance().getFavourite(params).enqueue(new Callback<PropertyResponse>() {
            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int responseCode = response.code();
                    PropertyResponse propertyResponse = response.body();

                    if (propertyResponse.getStatus() && propertyResponse.getData() != null) {
                        PropertyResponse.PropertyData data = propertyResponse.getData();

                        // An empty page leaves lastPage and the list unchanged, so paging stops at
                        // the last page with data.
                        if (data != null && data.getProperties().size() > 0) {
                            lastPage = data.getLastPage();
                            propertyList.addAll(data.getProperties());
                            listAdapter.notifyDataSetChanged();
                        }
                    } else if (getActivity() != null) {
                        // A false status shows the server's message, but only while the fragment
                        // is still attached.
                        Toast.makeText(getActivity(), propertyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(getActivity());
                }
                // Run on every response, so the empty-state text matches the list after each page.
                setMessage();
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(getActivity()).cancel();
                setMessage();
            }
        });
    }

    /**
     * flag is sent as "1" to mark a favourite and "0" to unmark it.
     */
    private void makeFavourite(int id, boolean flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag ? "1" : "0"));
        params.put("property_id", String.valueOf(id));
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));

        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int responseCode = response.code();
                    WebResponse webResponse = response.body();

                    if (webResponse.getStatus()) {

                    }
                }
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(getActivity()).cancel();
                Helper.noNetworkMessage(getActivity());
            }
        });
    }

    /**
     * The loading text doubles as the empty-state message; "loading" is shown only until the first
     * setMessage call. The text comes from the view, as an answer may arrive after the user left.
     */
    private void setMessage() {
        // A null or empty list shows the no-records text; any item hides it.
        if (propertyList != null && propertyList.size() > 0) {
            tvLoading.setVisibility(View.GONE);
        } else {
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(R.string.no_record_found);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Debuger.e(TAG, "onMessageEvent");

        if (messageEvent.getEventType() == MessageEvent.EVENT_MARK_FAVOURITE) {
            // Only the first item with a matching id is updated.
            for (int i = 0; i < propertyList.size(); i++) {
                if (propertyList.get(i).getId() == messageEvent.getProperty().getId()) {
                    propertyList.get(i).setIsFavorite(messageEvent.getProperty().isFavorite() ? 1 : 0);
                    break;
                }
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

        } else if (messageEvent.getEventType() == MessageEvent.EVENT_PLACE_AUTOCOMPLETE_REQUEST) {
            if (messageEvent.getExtra() != null) {
                // The place name is read from the event's extras under "title".
                autoCompleteTextView.setText(messageEvent.getExtra().getString("title"));
            }

        } else if (messageEvent.getEventType() == MessageEvent.EVENT_PLACE_UPDATE_RECORD && index != Constants.VIEW_TYPE_FAVOURITE) {
            // Home's list was reloaded; favourites mode keeps its own list.
            propertyList = MainActivity.propertyList;
            setMessage();

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
