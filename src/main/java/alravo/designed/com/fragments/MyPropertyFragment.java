/*
 * Shows the signed-in user's own property listings in a list with pull-to-refresh, and lets them
 * open, edit, share, change the status of or delete each one. Every resume and every swipe refresh
 * fetches the list from the server and replaces the contents of propertyList in place; the adapter
 * holds that same list object. Item taps go to onItemClick, which either opens another screen with
 * the property as JSON or builds an options dialog from the property's status. The dialog's
 * choices change the local list first, redraw it, and then send the matching status or delete
 * request, whose replies only show messages.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.EditProperty;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.adapters.MyPropertyAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.WebResponse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPropertyFragment extends Fragment implements OnItemClickListener {

    /**
     * Bundle key under which newInstance stores the index and onCreateView reads it back.
     */
    private static final String ARG_DATA = "position";

    TextView tvFav, tvRentOrSale;
    TextView tvNumPhoto, tvPriceDetail, tvPriceDetail2, tvLoading;
    TextView tvAddress;
    ImageView ivPropertyBg;

    MyPropertyFragment fragment;
    /**
     * Shared with MyPropertyAdapter by reference, so it is cleared and refilled rather than
     * reassigned; any change must be followed by notifyDataSetChanged for the rows to update.
     */
    private List<Property> propertyList = new ArrayList<>();
    /**
     * Rebuilt each time the options dialog opens; the dialog's click handler reads the entry at
     * the tapped index from this field to decide the action.
     */
    CharSequence[] items;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 3;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RecyclerView mRecyclerView;
    MyPropertyAdapter listAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView.LayoutManager mLayoutManager;
    RelativeLayout rlSearchHeader;
    /**
     * onCreateView calls getArguments() without a null check, so the fragment must be created
     * through this method or otherwise given arguments.
     */
    public static MyPropertyFragment newInstance(int index) {
        MyPropertyFragment fragment = new MyPropertyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.property_list_fragment, container, false);
        int position = getArguments().getInt(ARG_DATA);
        // Hides a button that belongs to the host activity's layout, so the host must contain a
        // view with this id.
        Button btnRight = getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);
        rlSearchHeader = view.findViewById(R.id.rlSearchHeader);
        rlSearchHeader.setVisibility(View.GONE);
        tvLoading = view.findViewById(R.id.tvLoading);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Any scroll stops the refresh spinner. The layout field is assigned further down, but
        // scroll events only arrive after the view is built.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The adapter receives propertyList itself, not a copy, and reports taps back through
        // onItemClick.
        listAdapter = new MyPropertyAdapter(getActivity(), propertyList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyProperties();

            }
        });
        return view;
    }

    /**
     * Fetching on every resume means the list is reloaded after returning from the detail or edit
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMyProperties();
    }

    /**
     * Dispatches on the id of the tapped child view. The property is passed to the next screen
     * serialized with Gson under the "data" extra. The image and the whole row both open the
     * detail screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.ivPropertyBg:
                Intent intent = new Intent(getActivity(), PropertyDetailActivity.class);
                intent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(intent);
                Helper.runAnimation(getActivity());
                break;
            case R.id.itemView:
                Intent detailIntent = new Intent(getActivity(), PropertyDetailActivity.class);
                detailIntent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(detailIntent);
                Helper.runAnimation(getActivity());
                break;
            case R.id.rlMore:
                showMoreOption(position);
                break;
            case R.id.tvEdit:
                Intent editIntent = new Intent(getActivity(), EditProperty.class);
                editIntent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(editIntent);
                Helper.runAnimation(getActivity());
                break;
        }
    }

    /**
     * Picks the menu entries from the property's status. Status 2 offers republish. Status 0
     * offers activate. Any other status offers rented or sold, depending on isRent, followed by
     * deactivate. Share, delete and cancel are always present.
     */
    private void showMoreOption(final int position) {
        final String propertyStatus;

        if (propertyList.get(position).getStatus() == 2) {
            propertyStatus = getString(R.string.republish);
            items = new CharSequence[]{Helper.wrapInCustomfont(getActivity(), getString(R.string.share)),
                    Helper.wrapInCustomfont(getActivity(), propertyStatus),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.delete)),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.cancel))};
        } else if (propertyList.get(position).getStatus() == 0) {
            propertyStatus = getString(R.string.activate_property);
            items = new CharSequence[]{Helper.wrapInCustomfont(getActivity(), getString(R.string.share)),
                    Helper.wrapInCustomfont(getActivity(), propertyStatus),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.delete)),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.cancel))};

        } else {
            propertyStatus = getString(R.string.deactivate_property);
            String rentedOrSold;
            if (propertyList.get(position).isRent()) {
                rentedOrSold = getString(R.string.rented);
            } else {
                rentedOrSold = getString(R.string.sold);
            }

            items = new CharSequence[]{Helper.wrapInCustomfont(getActivity(), getString(R.string.share)),
                    Helper.wrapInCustomfont(getActivity(), rentedOrSold),
                    Helper.wrapInCustomfont(getActivity(), propertyStatus),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.delete)),
                    Helper.wrapInCustomfont(getActivity(), getString(R.string.cancel))};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);
        // The handler compares the tapped entry's text with each string resource, ignoring case,
        // in this order, and the first match wins. Example: a status 1 rental gets share, rented,
        // deactivate, delete, cancel. Tapping index 1 matches "rented", sets status 2 and sends 2
        // to the server.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].toString().equalsIgnoreCase(getString(R.string.share))) {
                    // With at least one photo, the first photo's image is shared along with the
                    // title, description and share URL. Otherwise only text is shared, with the
                    // description and URL joined by a space.
                    if (propertyList.get(position).getPhotos() != null && propertyList.get(position).getPhotos().size() > 0) {
                        String img = propertyList.get(position).getPhotos().get(0).getImage();
                        Helper.shareImage(getActivity(), img, propertyList.get(position).getTitle(), propertyList.get(position).getDescription(), propertyList.get(position).getShareUrl());
                    } else {
                        Helper.shareTextUrl(getActivity(), propertyList.get(position).getTitle(), propertyList.get(position).getDescription() + " " + propertyList.get(position).getShareUrl());
                    }
                } else if (items[item].toString().equalsIgnoreCase(getString(R.string.republish))) {
                    // The local status and the list are updated before the request is sent. A
                    // failed request only shows a message and does not undo the change.
                    propertyList.get(position).setStatus(1);
                    listAdapter.notifyDataSetChanged();
                    propertyStatus(propertyList.get(position).getId(), 1);
                } else if (items[item].toString().equalsIgnoreCase(getString(R.string.delete))) {
                    AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
                    dBuilder.setMessage(getString(R.string.are_you_sure)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The list may have been cleared and refilled by a refresh while the
                            // confirmation was open. Checking the index keeps remove from
                            // throwing, and the delete request is only sent when an item still
                            // exists at that index.
                            if (position < propertyList.size()) {
                                int pId = propertyList.get(position).getId();
                                deleteProperty(pId);
                                // The row is removed right away, without waiting for the server's
                                // reply.
                                propertyList.remove(position);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    dBuilder.show();
                } else if (items[item].toString().equalsIgnoreCase(getString(R.string.cancel))) {
                    dialog.dismiss();
                } else if (items[item].toString().equalsIgnoreCase(getString(R.string.rented)) || items[item].toString().equalsIgnoreCase(getString(R.string.sold))) {
                    propertyList.get(position).setStatus(2);
                    listAdapter.notifyDataSetChanged();
                    propertyStatus(propertyList.get(position).getId(), 2);
                } else if (items[item].toString().equalsIgnoreCase(getString(R.string.activate_property)) || items[item].toString().equalsIgnoreCase(getString(R.string.deactivate_property))) {
                    // Toggles the status: 0 becomes 1, and any other status becomes 0. The new
                    // value is read back and sent to the server.
                    propertyList.get(position).setStatus(propertyList.get(position).getStatus() == 0 ? 1 : 0);
                    listAdapter.notifyDataSetChanged();
                    propertyStatus(propertyList.get(position).getId(), propertyList.get(position).getStatus());
                }
            }
        });
        builder.show();
    }

    /**
     * Loads the signed-in user's properties in the app's currency and replaces the shown list; the
     * request is asynchronous and all UI updates happen in the callbacks, which take texts from the
     * views, as the user may have left the screen meanwhile.
     */
    private void getMyProperties() {
        // The request carries the app's currency unit and the session's user id.
        HashMap<String, String> params = new HashMap<>();
        params.put("currency", Helper.getAppCurrencyUnit(getActivity()));
        params.put("id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));
        APIHelper.getInstance().getMyProperties(params).enqueue(new Callback<PropertyResponse>() {
            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {
                // An HTTP error, a false status or null data only show the no-record text. These
                // cases leave the previously loaded rows on screen, and only the empty-list branch
                // below clears them.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyResponse propertyResponse = response.body();
                    if (propertyResponse.getStatus() && propertyResponse.getData() != null) {
                        PropertyResponse.PropertyData propertyData = propertyResponse.getData();
                        // An empty property list from the server empties the shown list and
                        // shows the no-records text.
                        if (propertyData != null && propertyData.getProperties().size() > 0) {
                            propertyList.clear();
                            propertyList.addAll(propertyData.getProperties());
                            listAdapter.notifyDataSetChanged();
                            tvLoading.setVisibility(View.GONE);
                        } else {
                            propertyList.clear();
                            listAdapter.notifyDataSetChanged();
                            tvLoading.setVisibility(View.VISIBLE);
                            tvLoading.setText(R.string.no_record_found);
                        }
                    } else {
                        tvLoading.setVisibility(View.VISIBLE);
                        tvLoading.setText(R.string.no_record_found);
                    }


                } else {
                    tvLoading.setVisibility(View.VISIBLE);
                    tvLoading.setText(R.string.no_record_found);
                }
                // The spinner and progress dialog are stopped whatever the outcome of the
                // response.
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                MyProgressDialog.getInstance(getActivity()).cancel();
                tvLoading.setVisibility(View.VISIBLE);
                tvLoading.setText(R.string.no_record_found);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the property id to the server. The local list has already been changed by the caller.
     */
    private void deleteProperty(final int propertyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("property_id", String.valueOf(propertyId));
        APIHelper.getInstance().deleteProperty(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    // A successful HTTP reply whose body reports failure shows the server's
                    // message. The null check skips the toast once the fragment is no longer
                    // attached.
                    if (!webResponse.getStatus() && getActivity() != null) {
                        Toast.makeText(getActivity(), webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                MyProgressDialog.getInstance(getActivity()).cancel();

            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(getActivity()).cancel();
                // A network failure shows the helper's no-network message and stops any running
                // refresh spinner.
                Helper.noNetworkMessage(getActivity());
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Sends the property id and the new status value. The local list already shows the new value,
     * so the reply is only used to report an error message.
     */
    private void propertyStatus(final int propertyId, final int propertyStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(propertyId));
        params.put("status", String.valueOf(propertyStatus));
        APIHelper.getInstance().propertyStatus(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    // A successful HTTP reply with a false status shows the server's message, and
                    // only while an activity is attached.
                    if (!webResponse.getStatus() && getActivity() != null) {
                        Toast.makeText(getActivity(), webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                MyProgressDialog.getInstance(getActivity()).cancel();

            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // A network failure cancels the progress dialog, shows the no-network message and
                // stops the refresh spinner.
                MyProgressDialog.getInstance(getActivity()).cancel();
                Helper.noNetworkMessage(getActivity());
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
    }

}
