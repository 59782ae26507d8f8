/*
 * Lets the user tick facilities for a property in a list whose rows toggle on tap. The list object
 * comes from a static list on EditProperty when the intent has extras, and from
 * AddPropertyFragment otherwise, so every toggle lands directly in the caller's list. Pulling down
 * fetches facilities from the server again and replaces the list contents. The done button posts
 * an EVENT_UPDATE_AMENITIES event and then leaves the screen.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyFacilityAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.fragments.AddPropertyFragment;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.PropertyFacilities;
import alravo.designed.com.model.PropertyFacilitiesResponse;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseFacilityActivity extends BaseActivity implements OnItemClickListener {
    TextView btnNext;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    PropertyFacilityAdapter listAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_facility);
        initToolBar();
        btnNext = (TextView)findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(getString(R.string.done));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageEvent messageEvent = new MessageEvent();
                // The edit screen listens for this event to read the chosen facilities back.
                messageEvent.setEventType(MessageEvent.EVENT_UPDATE_AMENITIES);
                EventBus.getDefault().post(messageEvent);
                onBackPressed();

            }
        });

        // extras mark that the list comes from the edit screen
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // This assigns a reference and does not copy the list. The adapter, the toggles and
            // the refresh all work on the caller's static list.
            propertyFacilityList = EditProperty.propertyFacilityList;
        }else {
            propertyFacilityList = AddPropertyFragment.propertyFacilityList;
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Any scroll stops the refresh spinner. mSwipeRefreshLayout is assigned further down,
        // which works because scroll callbacks arrive only from layout passes after onCreate.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        listAdapter = new PropertyFacilityAdapter(mContext, propertyFacilityList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);


        // Lookup the swipe container view
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Setup refresh listener which triggers new data loading

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFacilities();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {
            case R.id.tvTitle:
                if (propertyFacilityList.get(position).isSelected()){
                    propertyFacilityList.get(position).setSelected(false);
                }else {
                    propertyFacilityList.get(position).setSelected(true);
                }
                listAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The empty list created here is replaced in onCreate, because field initializers run at
     * construction, before onCreate.
     */
    ArrayList<PropertyFacilities> propertyFacilityList = new ArrayList<>();

    /**
     * Called only from the swipe-to-refresh listener. The list shown first is whatever the
     * caller's static list already held.
     */
    private void getFacilities(){

        APIHelper.getInstance().getFacilities().enqueue(new Callback<PropertyFacilitiesResponse>() {
            @Override
            public void onResponse(Call<PropertyFacilitiesResponse> call, Response<PropertyFacilitiesResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyFacilitiesResponse facilitiesResponse = response.body();
                    if (facilitiesResponse.getStatus()) {
                        // Clearing and then adding keeps the same list object, so the caller's
                        // static list receives the new entries. Earlier selections are lost unless
                        // the server's items carry them.
                        propertyFacilityList.clear();
                        propertyFacilityList.addAll(facilitiesResponse.getPropertyFacilities());
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, facilitiesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx HTTP reply is reported with the same no-network message as a
                    // failed call.
                    Helper.noNetworkMessage(mContext);
                }
                // The spinner is stopped here and in onFailure, so the refresh gesture ends
                // whatever the result. The progress dialog is cancelled as well.
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyFacilitiesResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                mSwipeRefreshLayout.setRefreshing(false);
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
