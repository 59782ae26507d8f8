/*
 * Shows one agent's properties in a vertical list that loads from the API and reloads on a swipe.
 * Loaded items live in a static list that the adapter reads, so every instance of this screen
 * shares it, and each load replaces its contents. Tapping a row opens the detail screen with the
 * property as JSON. Tapping the favourite icon flips the flag locally, posts an EventBus event and
 * then sends the change to the server, undoing it if the request fails. Events received here are
 * matched by id to keep the list in step.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyListAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class ListingActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "ListingActivity";
    /**
     * Static, so it outlives this screen and is the same object the adapter holds; loads clear and
     * refill it in place rather than replacing the reference, which keeps the adapter's view of it
     * valid.
     */
    public static List<Property> propertyList = new ArrayList<>();
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    PropertyListAdapter listAdapter;
    TextView tvLoading;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 3;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    int agentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_listing);
        initToolBar();
        // Requires extras on the starting Intent; a missing "id" key yields 0, which is then sent
        // as agent_id.
        agentId = getIntent().getExtras().getInt("id");
        mContext = this;
        tvLoading = (TextView) findViewById(R.id.tvLoading);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll hides the swipe spinner, even while a load is still running.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });
        // The adapter reads the shared static list directly, so notifying it is enough after the
        // list changes.
        listAdapter = new PropertyListAdapter(mContext, propertyList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAgentProperties();
            }
        });

        // Registration lets onMessageEvent receive favourite changes; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The blocking dialog is shown only for the first load; both callbacks of
        // getAgentProperties cancel it, while swipe reloads rely on the spinner alone.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        getAgentProperties();
    }

    /**********
     * on click on item
     *********/
    @Override
    public void onItemClick(View v, int position) {
        // Only the row itself and the favourite icon are handled; clicks on other views do
        // nothing.
        switch (v.getId()) {
            case R.id.itemView:
                Intent intent = new Intent(mContext, PropertyDetailActivity.class);
                // The whole property is serialised with Gson so the detail screen needs no further
                // request.
                intent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(intent);
                Helper.runAnimation(this);
                break;
            case R.id.tvFav:
                // Logged-out users are sent to sign in and the flag is left unchanged.
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    // The flag and icon are flipped before any request so the screen reacts at
                    // once; makeFavourite then reads the new value.
                    if (propertyList.get(position).isFavorite()) {
                        propertyList.get(position).setIsFavorite(0);
                        Helper.setBackground(mContext, v, R.drawable.fav);
                    } else {
                        propertyList.get(position).setIsFavorite(1);
                        Helper.setBackground(mContext, v, R.drawable.fav_checked);
                    }

                    makeFavourite(position);

                } else {
                    startActivity(new Intent(mContext, SigninActivity.class));
                    Helper.runAnimation(this);
                }
        }
    }

    /**
     * get properties api call
     */
    private void getAgentProperties() {
        HashMap<String, String> params = new HashMap<>();
        // Logged-out users are sent as user_id 0.
        int userId = 0;
        if (SessionManager.getInstance(mContext).isLoggedIn()) {
            userId = SessionManager.getInstance(mContext).getUserId();
        }
        params.put("user_id", String.valueOf(userId));
        params.put("agent_id", String.valueOf(agentId));
        params.put("currency", Helper.getAppCurrencyUnit(mContext));

        APIHelper.getInstance().getAgentProperties(params).enqueue(new Callback<PropertyResponse>() {

            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {
                // A null or non-2xx response is reported as a network problem, and the list keeps
                // its old contents.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyResponse propertyResponse = response.body();
                    if (propertyResponse.getStatus() && propertyResponse.getData() != null) {
                        PropertyResponse.PropertyData propertyData = propertyResponse.getData();
                        // An empty result clears the previous agent's list.
                        propertyList.clear();
                        if (propertyData != null && propertyData.getProperties().size() > 0) {
                            propertyList.addAll(propertyData.getProperties());
                        }
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // A false status or missing data shows the server's message and leaves the
                        // list as it was.
                        Toast.makeText(mContext, propertyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }

                // The spinner and dialog are stopped for every response, successful or not.
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * mark property as favorite api
     *
     * @param position
     */
    private void makeFavourite(final int position) {
        HashMap<String, String> params = new HashMap<>();
        // The flag is the value after the toggle: a property just marked sends "1", one just
        // unmarked sends "0".
        params.put("flag", String.valueOf(propertyList.get(position).isFavorite() ? "1" : "0"));
        params.put("property_id", String.valueOf(propertyList.get(position).getId()));
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));

        /**
         * send a favorite event
         */
        final MessageEvent messageEvent = new MessageEvent();
        // Posted before the request so every subscriber, this activity included, updates at once;
        // it carries the same Property object held in the list, so the failure handler can flip
        // that object back.
        messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
        messageEvent.setProperty(propertyList.get(position));
        EventBus.getDefault().post(messageEvent);


        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    if (webResponse.getStatus()) {

                    }
                }
                // The dialog is cancelled whatever the response; the flag needs no change on
                // success since it was set before the call.
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
                // The toggle is undone here and on the screens that the event reached.
                messageEvent.getProperty().setIsFavorite(messageEvent.getProperty().isFavorite() ? 0 : 1);
                // Posting the same event again makes every subscriber apply the reverted value.
                EventBus.getDefault().post(messageEvent);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops this destroyed activity from receiving further events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Debuger.e(TAG, "onMessageEvent");
        if (event.getEventType() == MessageEvent.EVENT_MARK_FAVOURITE) {
            // Matches by id and stops at the first hit; a property not in this list changes
            // nothing but still triggers a redraw.
            for (int i = 0; i < propertyList.size(); i++) {
                if (propertyList.get(i).getId() == event.getProperty().getId()) {
                    propertyList.get(i).setIsFavorite(event.getProperty().isFavorite() ? 1 : 0);
                    break;
                }
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
