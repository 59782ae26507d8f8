/*
 * Lets the user choose whether a property is for sale or for rent, then pick one category from a
 * list loaded from the server, and broadcasts the choice on the default EventBus. onCreate resets
 * the static propertyType, wires the views and starts getPropertyCategories, whose callback
 * refills propertyTypesList sorted by title. Tapping sale or rent sets the rent flag, posts an
 * update and swaps the category panel for the list. A row tap marks that row as the only
 * selection, and Done copies it into propertyType, posts again and closes. Back from the list
 * returns to the sale/rent panel instead of leaving.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyTypeAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.PropertyTypeResponse;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ChoosePropertyType extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Public static, so it is reachable without an instance of this activity; onCreate replaces it
     * with a fresh object each time, so an earlier choice does not carry over into a new screen.
     */
    public static PropertyTypeResponse.PropertyType propertyType;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    /**
     * Backing list shared by reference with listAdapter; it is cleared and refilled in place
     * rather than reassigned, so the adapter keeps seeing the current contents.
     */
    ArrayList<PropertyTypeResponse.PropertyType> propertyTypesList = new ArrayList<>();
    PropertyTypeAdapter listAdapter;
    TextView tvLoading;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView tvPropertyForSale, tvPropertyForRent;
    LinearLayout llPropertyCategory;
    RelativeLayout rlPropertyTypes;
    TextView btnBack, btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property_type);

        mContext = this;

        // Starts with id -1 and an empty title; these stay in place if Done is pressed while no
        // row is selected.
        propertyType = new PropertyTypeResponse.PropertyType(-1, "");

        llPropertyCategory = (LinearLayout) findViewById(R.id.llPropertyCategory);
        rlPropertyTypes = (RelativeLayout) findViewById(R.id.rlPropertyTypes);
        tvPropertyForRent = (TextView) findViewById(R.id.tvPropertyForRent);
        tvPropertyForRent.setOnClickListener(this);
        tvPropertyForSale = (TextView) findViewById(R.id.tvPropertyForSale);
        tvPropertyForSale.setOnClickListener(this);
        tvLoading = (TextView) findViewById(R.id.tvLoading);

        btnBack = (TextView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnNext = (TextView)findViewById(R.id.btnNext);
        // Done stays hidden until a sale or rent option is tapped; showCategories reveals it and
        // onBackPressed hides it again.
        btnNext.setVisibility(View.GONE);
        btnNext.setText(getString(R.string.done));
        btnNext.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll cancels the pull-to-refresh spinner; the field is only assigned
                // further down, but this callback cannot fire before onCreate has finished.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The adapter is built over the same list instance that the network callback later
        // refills.
        listAdapter = new PropertyTypeAdapter(mContext, propertyTypesList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the categories; the response or failure callback stops
                // the spinner.
                getPropertyCategories();
            }
        });

        getPropertyCategories();
    }


    @Override
    public void onItemClick(View view, int position) {

        // Only taps on a row's title change the selection; clearing every flag first keeps at most
        // one row selected, so tapping row 2 after row 0 leaves only row 2 flagged.
        switch (view.getId()) {
            case R.id.tvTitle:
                for (int i = 0; i < propertyTypesList.size(); i++)
                    propertyTypesList.get(i).setSelected(false);

                propertyTypesList.get(position).setSelected(true);
                listAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnNext:

                // Copies id and both titles from the selected row; if several rows were flagged
                // the last one wins, and if none is flagged propertyType keeps its earlier values
                // but the event is still posted.
                for(int i=0;i<propertyTypesList.size();i++){
                    if(propertyTypesList.get(i).isSelected()) {
                        propertyType.setId(propertyTypesList.get(i).getId());
                        propertyType.setTitle(propertyTypesList.get(i).getTitle());
                        propertyType.setTitleAr(propertyTypesList.get(i).getTitleAr());
                    }
                }

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setEventType(MessageEvent.EVENT_UPDATE_PROPERTY);
                // The event carries the shared static object itself, so later changes to
                // propertyType are visible through it.
                messageEvent.setPropertyType(propertyType);
                EventBus.getDefault().post(messageEvent);
                finish();
                break;

            case R.id.btnBack:
                onBackPressed();
                break;

            // Both options share showCategories and differ only in the rent flag set beforehand.
            case R.id.tvPropertyForSale:
                propertyType.setForRent(false);
                showCategories();
                break;

            case R.id.tvPropertyForRent:
                propertyType.setForRent(true);
                showCategories();
                break;
        }
    }

    /**
     * Posts an update straight away so listeners receive the sale/rent flag even before a category
     * is chosen, then swaps the sale/rent panel for the list and shows Done.
     */
    private void showCategories() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_UPDATE_PROPERTY);
        messageEvent.setPropertyType(propertyType);
        EventBus.getDefault().post(messageEvent);

        btnNext.setVisibility(View.VISIBLE);
        llPropertyCategory.setVisibility(View.GONE);
        rlPropertyTypes.setVisibility(View.VISIBLE);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Back is two-step: while the list is visible it returns to the sale/rent panel and hides
        // Done; only from that panel does it leave the screen.
        if (rlPropertyTypes.getVisibility() == View.VISIBLE) {
            rlPropertyTypes.setVisibility(View.GONE);
            llPropertyCategory.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /* Get Property Categories */
    private void getPropertyCategories() {

        // The request runs asynchronously and the callbacks touch views, so they can arrive after
        // the user has already tapped rows.
        APIHelper.getInstance().getPropertyCategories().enqueue(new retrofit2.Callback<PropertyTypeResponse>() {
            @Override
            public void onResponse(Call<PropertyTypeResponse> call, Response<PropertyTypeResponse> response) {
                if (response != null && response.isSuccessful()) {
                    PropertyTypeResponse propertyTypeResponse = response.body();

                    // The body's status flag decides success; on false the server message is shown
                    // and the previous list is kept.
                    if (propertyTypeResponse.getStatus()) {
                        propertyTypesList.clear();
                        propertyTypesList.addAll(propertyTypeResponse.getPropertyTypeList());

                        // Sorting happens before notifyDataSetChanged so the adapter draws the
                        // rows in sorted order.
                        sortList();

                        listAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(mContext, propertyTypeResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Helper.noNetworkMessage(mContext);
                }

                // Reached on every path of onResponse, so the loading text, spinner and progress
                // dialog end whatever the outcome.
                tvLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(mContext).cancel();

            }

            @Override
            public void onFailure(retrofit2.Call<PropertyTypeResponse> call, Throwable t) {
                tvLoading.setVisibility(View.GONE);
                MyProgressDialog.getInstance(mContext).cancel();
                mSwipeRefreshLayout.setRefreshing(false);
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    private void sortList() {

        Collections.sort(propertyTypesList, new Comparator<PropertyTypeResponse.PropertyType>() {
            @Override
            public int compare(PropertyTypeResponse.PropertyType s1, PropertyTypeResponse.PropertyType s2) {
                // Case-insensitive comparison of titles, so "apartment" sorts before "Villa".
                return s1.getTitle().compareToIgnoreCase(s2.getTitle());
            }
        });
    }

}
