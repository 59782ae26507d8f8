/*
 * Shows a list of property agents loaded from the server, with a filter panel for username,
 * keyword, minimum price and maximum price whose current values go with each request. onCreateView
 * wires the views, fills both price spinners through getArrayAdapter and makes the first request.
 * Pull-to-refresh, the Apply button and the first load all go through filterAgents. Its callback
 * refills agentList in place and calls showAgents, which chooses between the listing panel and the
 * no-result panel. agentList is the shared state: the adapter, row clicks and the host activity's
 * btnRight, which this fragment takes over to open the agent search screen, all read it.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.PropertyAgentDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.SearchAgentActivity;
import alravo.designed.com.adapters.FindAnAgentAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.PropertyAgent;
import alravo.designed.com.model.PropertyAgentResponse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener both for adapter rows, through onItemClick, and for plain views,
 * through onClick; both choose what to do by the clicked view's id.
 */
public class FindAnAgentFragment extends Fragment implements OnItemClickListener, View.OnClickListener {

    /**
     * Bundle key under which newInstance stores its string; onCreateView reads it back from the
     * arguments.
     */
    private static final String ARG_DATA = "position";
    private static final String TAG = "FindAnAgentFragment";
    FindAnAgentFragment fragment;
    RelativeLayout rlListing, rlNoResult, rlFilter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    FindAnAgentAdapter listAdapter;
    TextView tvLoading, tvFilter, tvCancel, tvApply;
    EditText etUsername, etKeyword;
    Spinner spMinPrice, spMaxPrice;
    ArrayAdapter<String> maxPriceAdapter, minPriceAdapter;
    String[] priceList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created once with the fragment and only cleared and refilled, never reassigned. The list
     * object handed to the adapter is therefore the one that changes, and positions from
     * onItemClick index this same list.
     */
    List<PropertyAgent> agentList = new ArrayList<>();
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 3;

    /**
     * Use this factory rather than the constructor: onCreateView calls getArguments().getString
     * with no null check, so a fragment made without this arguments Bundle fails there.
     */
    public static FindAnAgentFragment newInstance(String dataString) {
        FindAnAgentFragment fragment = new FindAnAgentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, dataString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_an_agent_fragment_old, container, false);
        String data = getArguments().getString(ARG_DATA);
        rlListing = (RelativeLayout) view.findViewById(R.id.rlListing);
        rlNoResult = (RelativeLayout) view.findViewById(R.id.rlNoResult);
        rlFilter = (RelativeLayout) view.findViewById(R.id.rlFilter);

        // Found in the host activity's view hierarchy, not in this fragment's view, so the host
        // layout must contain btnRight. Setting this fragment as its click listener replaces any
        // listener set on it before.
        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        Helper.setBackground(getActivity(), btnRight, R.drawable.search_bar_w);
        btnRight.setText(R.string.search);
        btnRight.setOnClickListener(this);


        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvFilter = (TextView) view.findViewById(R.id.tvFilter);
        tvFilter.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        tvApply = (TextView) view.findViewById(R.id.tvApply);
        tvApply.setOnClickListener(this);

        etUsername = (EditText) view.findViewById(R.id.etUsername);
        etKeyword = (EditText) view.findViewById(R.id.etKeyword);
        spMinPrice = (Spinner) view.findViewById(R.id.spMinPrice);
        spMaxPrice = (Spinner) view.findViewById(R.id.spMaxPrice);
        // Must run before the filterAgents call below, because filterAgents reads the selected
        // item of both spinners, and a spinner has no selected item until it has an adapter.
        initPriceRange();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Any scroll of the list stops the pull-to-refresh indicator.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                super.onScrolled(mRecyclerView, dx, dy);

                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // The adapter receives the agentList reference itself, which is why later code only clears
        // and refills that list and then notifies the adapter.
        listAdapter = new FindAnAgentAdapter(getActivity(), agentList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is stopped at once, and the request reuses whatever the filter
                // fields hold now; the old rows stay on screen until a response replaces them.
                mSwipeRefreshLayout.setRefreshing(false);
                filterAgents();
            }
        });
        // The first load sends empty text fields and both spinners at index 0, which is the
        // localized "any" entry.
        filterAgents();
        return view;
    }

    /**
     * Index 0 is the localized "any" string, followed by prices as formatted text with thousand
     * separators. filterAgents sends these exact strings, so choosing 1,500 sends "1,500", comma
     * included, and not 1500.
     */
    private void initPriceRange() {
        priceList = new String[]{getString(R.string.any),
                "100", "200", "300", "400", "500", "600", "700", "800", "900",
                "1,000", "1,500", "2,000", "2,500", "3,000", "3,500", "4,000", "4,500", "5,000", "5,500",
                "6,000", "6,500", "7,000", "7,500", "8,000", "8,500", "9,000", "9,500",
                "10,000", "10,500", "11,000", "11,500", "12,000", "12,500", "13,000", "13,500", "14,000", "14,500",
                "15,000", "15,500", "16,000", "16,500", "17,000", "17,500", "18,000", "18,500", "19,000", "19,500",
                "20,000", "20,500", "21,000", "21,500", "22,000", "22,500", "23,000", "23,500", "24,000", "24,500",
                "25,000", "25,500", "26,000", "26,500", "27,000", "27,500", "28,000", "28,500", "29,000", "29,500",
                "30,000", "30,500", "31,000", "31,500", "32,000", "32,500", "33,000", "33,500", "34,000", "34,500",
                "35,000", "35,500", "36,000", "36,500", "37,000", "37,500", "38,000", "38,500", "39,000", "39,500",
                "40,000", "40,500", "41,000", "41,500", "42,000", "42,500", "43,000", "43,500", "44,000", "44,500",
                "45,000", "45,500", "46,000", "46,500", "47,000", "47,500", "48,000", "48,500", "49,000", "49,500",
                "50,000", "60,000", "70,000", "80,000", "90,000",
                "100,000", "110,000", "120,000", "130,000", "140,000", "150,000", "160,000", "170,000", "180,000", "190,000",
                "200,000", "210,000", "220,000", "230,000", "240,000", "250,000", "260,000", "270,000", "280,000", "290,000",
                "300,000", "310,000", "320,000", "330,000", "340,000", "350,000", "360,000", "370,000", "380,000", "390,000",
                "400,000", "410,000", "420,000", "430,000", "440,000", "450,000", "460,000", "470,000", "480,000", "490,000",
                "500,000", "525,000", "550,000", "575,000", "600,000", "625,000", "650,000", "675,000", "700,000",
                "725,000", "750,000", "775,000", "800,000", "825,000", "850,000", "875,000", "900,000", "925,000", "950,000", "975,000",
                "1,000,000", "1,100,000", "1,200,000", "1,300,000", "1,400,000", "1,500,000", "1,600,000", "1,700,000", "1,800,000", "1,900,000",
                "2,000,000", "2,100,000", "2,200,000", "2,300,000", "2,400,000", "2,500,000", "2,600,000", "2,700,000", "2,800,000", "2,900,000",
                "3,000,000", "3,100,000", "3,200,000", "3,300,000", "3,400,000", "3,500,000", "3,600,000", "3,700,000", "3,800,000", "3,900,000",
                "4,000,000", "4,100,000", "4,200,000", "4,300,000", "4,400,000", "4,500,000", "4,600,000", "4,700,000", "4,800,000", "4,900,000",
                "5,000,000"
        };

        // Each spinner gets its own adapter over the same values; the two adapters differ only in
        // the hidden label that getArrayAdapter appends, min or max. setSelection(0) starts both
        // spinners on the "any" entry.
        minPriceAdapter = getArrayAdapter(priceList, getString(R.string.min));
        spMinPrice.setAdapter(minPriceAdapter);
        spMinPrice.setSelection(0);
        maxPriceAdapter = getArrayAdapter(priceList, getString(R.string.max));
        spMaxPrice.setAdapter(maxPriceAdapter);
        spMaxPrice.setSelection(0);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only clicks reported for the llContainer view open the detail screen. The agent at that
        // position is sent as a Gson JSON string in the "data" extra.
        switch (v.getId()) {
            case R.id.llContainer:

                PropertyAgent propertyAgent = agentList.get(position);
                String strAgent = new Gson().toJson(propertyAgent);
                Intent intent = new Intent(getActivity(), PropertyAgentDetailActivity.class);
                intent.putExtra("data", strAgent);
                startActivity(intent);

                Helper.runAnimation(getActivity());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFilter:
                rlFilter.setVisibility(View.VISIBLE);
                break;
            // Sends the whole current list as JSON to the search screen. Right after an Apply,
            // while the request is still pending, that list is empty.
            case R.id.btnRight:

                Intent intent = new Intent(getActivity(), SearchAgentActivity.class);
                String strGson = new Gson().toJson(agentList);
                intent.putExtra("data", strGson);
                startActivity(intent);
                Helper.runAnimation(getActivity());
                break;
            // Clearing the list and showing tvLoading first means the listing panel shows only the
            // loading text until the callback refills agentList.
            case R.id.tvApply:

                Helper.hideKeyboard(getActivity());

                agentList.clear();
                listAdapter.notifyDataSetChanged();
                tvLoading.setVisibility(View.VISIBLE);

                rlFilter.setVisibility(View.GONE);
                rlNoResult.setVisibility(View.GONE);
                rlListing.setVisibility(View.VISIBLE);

                filterAgents();
                break;

            // Cancel resets nothing: edited text and spinner choices stay in the fields, and the
            // next refresh or Apply sends them.
            case R.id.tvCancel:
                showAgents();
                break;
        }
    }

    /**
     * Always hides the loading text and the filter panel. It then shows the listing when agentList
     * has entries, or the no-result panel when it is empty; the adapter is notified only in the
     * non-empty case.
     */
    private void showAgents() {
        tvLoading.setVisibility(View.GONE);
        if (agentList != null && agentList.size() > 0) {
            rlFilter.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            rlListing.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
            Debuger.e(TAG, "listAdapter items: " + agentList.size());
        } else {
            rlListing.setVisibility(View.GONE);
            rlFilter.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request from the current field values and sends it asynchronously; the callback
     * changes agentList and the views when it arrives. With "any" selected, the localized text of
     * R.string.any is sent as the price, not an empty value.
     */
    private void filterAgents() {

        String keyword = etKeyword.getText().toString();
        String username = etUsername.getText().toString();
        String minPrice = spMinPrice.getSelectedItem().toString();
        String maxPrice = spMaxPrice.getSelectedItem().toString();


        HashMap<String, String> params = new HashMap<>();
        // The user id comes from the session, so every request is tied to the signed-in user.
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));
        params.put("username", String.valueOf(username));
        params.put("keywords", String.valueOf(keyword));
        params.put("minPrice", String.valueOf(minPrice));
        params.put("maxPrice", String.valueOf(maxPrice));
        APIHelper.getInstance().filterAgents(params).enqueue(new Callback<PropertyAgentResponse>() {
            @Override
            public void onResponse(Call<PropertyAgentResponse> call, Response<PropertyAgentResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyAgentResponse propertyAgentResponse = response.body();
                    // The list is replaced only when the status is true and a list is present.
                    // Otherwise the server message is shown, unless the user has left the screen,
                    // and the previous agents stay, and showAgents then shows them again, or the
                    // no-result panel if there were none.
                    if (propertyAgentResponse.getStatus() && propertyAgentResponse.getAgentList() != null) {
                        agentList.clear();
                        agentList.addAll(propertyAgentResponse.getAgentList());

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), propertyAgentResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                    showAgents();
                } else {
                    // A response that is not successful leaves agentList and the panels as they
                    // were and shows only the no-network message.
                    Helper.noNetworkMessage(getActivity());
                }
                // Runs after both branches above, so the loading text, the refresh indicator and
                // the progress dialog are cleared whatever the outcome.
                tvLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<PropertyAgentResponse> call, Throwable t) {
                // A failed call only clears the indicators. No message is shown and the list is
                // not changed, so after an Apply has emptied agentList the listing panel stays
                // shown with no rows.
                Debuger.e(TAG, "6");
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(getActivity()).cancel();
                tvLoading.setVisibility(View.GONE);

            }
        });
    }

    /**
     * The root view must be focusable and focused to receive key events. The key listener is set
     * again on each resume and replaces the earlier one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one press of Back closes the filter
                    // panel just once. This works the same way as Cancel.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && rlFilter.getVisibility() == View.VISIBLE) {
                            showAgents();
                            return true;
                        }
                    }
                    // Every other key, and Back while the filter panel is hidden, returns false so
                    // the activity handles it as usual.
                    return false;
                }
            });
        }
    }

    /**
     * Builds a spinner adapter that stores strList followed by lable. With N values the adapter
     * holds N+1 entries and reports N, so the label is kept only as a hint. The hint branch in
     * getView needs the spinner_layout_label row to contain a TextView with id spinnerTarget.
     */
    private ArrayAdapter<String> getArrayAdapter(String[] strList, String lable) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_label) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // getCount() is one less than the stored entries, so this branch is reached only
                // when the spinner asks for that hidden last position; it then shows an empty text
                // with the hidden entry, the label, as the hint.
                if (position == getCount()) {
                    ((TextView) v.findViewById(R.id.spinnerTarget)).setText("");
                    ((TextView) v.findViewById(R.id.spinnerTarget)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                // Every adapter built here hides its final entry, the label added after the
                // values, so every value of the list is offered as a choice.
                return super.getCount() - 1; // the last item is not displayed; it is used as hint
            }

        };
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);


        // Values first and label last: getCount and getView rely on this order to hide the label.
        arrayAdapter.addAll(strList);
        arrayAdapter.add(lable);
        return arrayAdapter;

    }
}
