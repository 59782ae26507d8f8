/*
 * Shows one property agent's profile (photo, name, rating, phone, reviews and recent listings) and
 * lets the user call, message or review the agent, or browse their listings. The agent comes
 * either as JSON in the "data" extra, parsed at once, or as an "id" extra, in which case it is
 * fetched first and initUI runs only inside that response. initUI must not run before
 * propertyAgent is set. reviewList and propertyList back the two RecyclerView adapters; they are
 * changed in place and then the adapter is notified. Taps on views and list rows are routed
 * through onClick and onItemClick.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyAgentReviewAdapter;
import alravo.designed.com.adapters.PropertyListAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyAgent;
import alravo.designed.com.model.PropertyAgentDetailResponse;
import alravo.designed.com.model.PropertyAgentReviewResponse;
import alravo.designed.com.model.Review;
import alravo.designed.com.model.WebResponse;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eugeneek.smilebar.SmileBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for the message, call and more-review views, and the item
 * listener for the property list.
 */
public class PropertyAgentDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = "PropertyAgentDetailActivity";
    Context mContext;


    TextView tvAgentTitle;
    ImageView ivImage;
    SmileBar rbAgentRating;
    TextView tvRatingCount;
    TextView btnNext;
    RecyclerView mRecyclerView;
    RecyclerView rvProperty;
    LinearLayoutManager mLayoutManager;
    LinearLayoutManager mPLayoutManager;
    LinearLayout llRecentPost;

    TextView tvMoreReview;
    TextView tvSellers;
    TextView tvBuyers;
    TextView tvCallNumber;

    TextView tvSendAMessage;
    TextView tvWriteAReview;
    TextView tvPastSallerName;

    LinearLayout llReview;
    TextView tvLoadingReview;


    List<Review> reviewList = new ArrayList<>();
    PropertyAgentReviewAdapter propertyAgentReviewAdapter;

    List<Property> propertyList = new ArrayList<>();
    PropertyListAdapter listAdapter;

    PropertyAgent propertyAgent;
    /**
     * JSON form of propertyAgent, passed unchanged as the "data" extra to WriteReviewActivity and
     * PropertyAgentSendMessage.
     */
    String agentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_property_agent_detail);
        initToolBar();
        Bundle bundle = getIntent().getExtras();
        // "id" wins: if both extras are present, the JSON is ignored and the agent is fetched from
        // the server.
        if (bundle.containsKey("id")) {
            getAgentDetails(bundle.getInt("id"));
        } else {
            // No request is needed on this path, so the UI is built at once from the parsed agent.
            agentInfo = bundle.getString("data");
            propertyAgent = new Gson().fromJson(agentInfo, PropertyAgent.class);
            initUI();
        }
    }

    private void initUI() {
        tvSendAMessage = (TextView) findViewById(R.id.tvSendAMessage);
        tvSendAMessage.setOnClickListener(this);

        btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setText(getString(R.string.listings));

        // The cast assumes btnNext sits in a RelativeLayout; any other parent type makes this line
        // throw ClassCastException. The width is fixed to dp80 so the listings label fits.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnNext.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(R.dimen.dp80);
        btnNext.setLayoutParams(lp);
        btnNext.setVisibility(View.VISIBLE);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ListingActivity.class);
                // ListingActivity is keyed by the agent's user id, the same id sent as agent_id
                // when loading reviews.
                intent.putExtra("id", propertyAgent.getUserId());
                startActivity(intent);
                Helper.runAnimation(PropertyAgentDetailActivity.this);
            }
        });

        tvWriteAReview = (TextView) findViewById(R.id.tvWriteAReview);
        tvWriteAReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Only a logged-in session opens the review form; otherwise the sign-in screen is
                // started instead.
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    intent = new Intent(mContext, WriteReviewActivity.class);
                    intent.putExtra("data", agentInfo);
                } else {
                    intent = new Intent(mContext, SigninActivity.class);
                }
                startActivity(intent);
                Helper.runAnimation(PropertyAgentDetailActivity.this);
            }
        });

        ivImage = (ImageView) findViewById(R.id.ivImage);
        // A null or empty image URL falls back to the bundled agent drawable. Glide.clear runs
        // first so that no earlier Glide load into this view replaces the placeholder.
        if (propertyAgent.getImage() != null && !propertyAgent.getImage().isEmpty()) {
            Glide.with(mContext).load(propertyAgent.getImage()).into(ivImage);
        } else {
            Glide.clear(ivImage);
            ivImage.setImageResource(R.drawable.menu_find_an_agent);
        }

        String userName = propertyAgent.getFirstName() + " " + propertyAgent.getLastName();
        tvAgentTitle = (TextView) findViewById(R.id.tvAgentTitle);
        tvAgentTitle.setText(userName);

        rbAgentRating = (SmileBar) findViewById(R.id.rbAgentRating);
        // The average rating is held as a string; for example "4.5" becomes 4.5f. A non-numeric
        // value throws NumberFormatException, and null throws NullPointerException.
        Helper.setRatingStar(rbAgentRating, Float.parseFloat(propertyAgent.getAverageRating()));

        tvRatingCount = (TextView) findViewById(R.id.tvRatingCount);
        tvRatingCount.setText("(" + propertyAgent.getTotalRating() + ")");

        tvMoreReview = (TextView) findViewById(R.id.tvMoreReview);
        tvMoreReview.setOnClickListener(this);

        tvCallNumber = (TextView) findViewById(R.id.tvCallNumber);
        tvCallNumber.setOnClickListener(this);
        // The phone must be non-null here. An empty string hides the call button, so onCall is
        // only reachable with a number.
        if (!propertyAgent.getPhone().isEmpty()) {
            tvCallNumber.setText(getString(R.string.call) + " " + propertyAgent.getPhone());
        } else {
            tvCallNumber.setVisibility(View.GONE);
        }

        llReview = (LinearLayout) findViewById(R.id.llReview);
        tvLoadingReview = (TextView) findViewById(R.id.tvLoadingReview);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // The review adapter is created only on this branch. When the agent has no reviews, the
        // whole review section is hidden and propertyAgentReviewAdapter stays null.
        if (propertyAgent.getReviews() != null && propertyAgent.getReviews().size() > 0) {
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setNestedScrollingEnabled(false);
            mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Clearing first means reviewList holds exactly the agent's reviews, even if initUI
            // has run before.
            reviewList.clear();
            reviewList.addAll(propertyAgent.getReviews());
            propertyAgentReviewAdapter = new PropertyAgentReviewAdapter(mContext, reviewList);
            mRecyclerView.setAdapter(propertyAgentReviewAdapter);
        } else {
            llReview.setVisibility(View.GONE);
        }

        //Propeties
        if (propertyAgent.getProperties() != null) {
            propertyList.addAll(propertyAgent.getProperties());
        }
        // propertyList is created with the field, so the null test always passes. The emptiness
        // test hides the recent-posts section when the agent has no properties.
        if (propertyList != null && !propertyList.isEmpty()) {
            rvProperty = (RecyclerView) findViewById(R.id.rvProperty);
            rvProperty.setHasFixedSize(false);
            rvProperty.setNestedScrollingEnabled(false);
            mPLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            rvProperty.setLayoutManager(mPLayoutManager);
            listAdapter = new PropertyListAdapter(mContext, propertyList);
            listAdapter.setOnItemClickListener(this);
            rvProperty.setAdapter(listAdapter);
        } else {
            llRecentPost = (LinearLayout) findViewById(R.id.llRecentPost);
            llRecentPost.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.tvCallNumber:
                // From API 23, CALL_PHONE is a runtime permission, so onCall checks or requests
                // it. Older versions grant it at install time, so the call starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onCall();
                } else {
                    startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + propertyAgent.getPhone())));
                }
                break;
            case R.id.tvMoreReview:
                // The button hides itself on both branches. A tag of "1" (Integer.valueOf gives 1)
                // fetches all reviews and sets the tag to "0". Any other tag trims the list to the
                // first review and sets the tag back to "1". The tag must be set beforehand,
                // because toString on a null tag throws.
                tvMoreReview.setVisibility(View.GONE);
                if (Integer.valueOf(v.getTag().toString()) == 1) {
                    v.setTag("0");
                    loadAllReviews();
                } else {
                    v.setTag("1");
                    // Only the first review is kept; an empty list stays empty and the adapter is
                    // still notified.
                    if (reviewList.size() > 0) {
                        Review review = reviewList.get(0);
                        reviewList.clear();
                        reviewList.add(review);
                    }
                    propertyAgentReviewAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tvSendAMessage:
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    Intent intent;
                    intent = new Intent(mContext, PropertyAgentSendMessage.class);
                    intent.putExtra("data", agentInfo);
                    startActivity(intent);
                    Helper.runAnimation(this);
                } else {
                    Intent intent;
                    intent = new Intent(mContext, SigninActivity.class);
                    startActivity(intent);
                    Helper.runAnimation(this);
                }
                break;
        }
    }

    /**
     * If permission is missing, this requests it with code 123 and returns. The result arrives in
     * onRequestPermissionsResult, which calls onCall again, and this time the else branch places
     * the call.
     */
    public void onCall() {
        int permissionCheck = ContextCompat.checkSelfPermission(PropertyAgentDetailActivity.this,
                android.Manifest.permission.CALL_PHONE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + propertyAgent.getPhone())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // An empty result array, which Android delivers when the request is interrupted,
                // is treated like a denial and shows the permission toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCall();
                } else {
                    Helper.showToast(mContext, getString(R.string.premission_required_call));
                }
            }
        }
    }

    /**
     * Replaces reviewList with the server's full review list for this agent. tvLoadingReview is
     * visible while the request runs and is hidden after every outcome, success or failure.
     */
    private void loadAllReviews() {
        tvLoadingReview.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("agent_id", String.valueOf(propertyAgent.getUserId()));
        APIHelper.getInstance().getReviews(params).enqueue(new Callback<PropertyAgentReviewResponse>() {

            public void onResponse(Call<PropertyAgentReviewResponse> call, Response<PropertyAgentReviewResponse> response) {
                // Any non-2xx HTTP response is reported with the same message as a lost network.
                if (response == null || !response.isSuccessful()) {
                    Helper.noNetworkMessage(mContext);
                } else {
                    int statusCode = response.code();
                    PropertyAgentReviewResponse propertyAgentReviewResponse = response.body();
                    // Both a true status and a non-null list are required. Otherwise the current
                    // reviews stay as they are and the server's message is toasted.
                    if (propertyAgentReviewResponse.getStatus() && propertyAgentReviewResponse.getReviewList() != null) {
                        reviewList.clear();
                        reviewList.addAll(propertyAgentReviewResponse.getReviewList());
                        propertyAgentReviewAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, propertyAgentReviewResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                tvLoadingReview.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PropertyAgentReviewResponse> call, Throwable t) {
                tvLoadingReview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Row clicks from PropertyListAdapter are told apart by the id of the clicked child view: the
     * favourite icon or the whole row.
     */
    @Override
    public void onItemClick(View v, int position) {
        switch (v.getId()) {
            case R.id.tvFav:
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    // The local flag and icon flip before the request, so the row updates at once.
                    // For example, a favourite property gets setIsFavorite(0) and the plain fav
                    // icon, then makeFavourite(id, false) sends flag "0".
                    if (propertyList.get(position).isFavorite()) {
                        propertyList.get(position).setIsFavorite(0);
                        Helper.setBackground(this, v, R.drawable.fav);

                    } else {
                        propertyList.get(position).setIsFavorite(1);
                        Helper.setBackground(this, v, R.drawable.fav_checked);
                    }
                    makeFavourite(propertyList.get(position).getId(), propertyList.get(position).isFavorite());
                    // The updated property is posted on the default EventBus as
                    // EVENT_MARK_FAVOURITE so subscribers elsewhere can update their copy.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
                    messageEvent.setProperty(propertyList.get(position));
                    EventBus.getDefault().post(messageEvent);
                    listAdapter.notifyDataSetChanged();
                } else {
                    startActivity(new Intent(mContext, SigninActivity.class));
                }
                break;
            case R.id.itemView:
                Intent intent = new Intent(mContext, PropertyDetailActivity.class);
                // The tapped property is passed to PropertyDetailActivity as JSON, the same
                // convention used for the agent.
                intent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(intent);
                Helper.runAnimation(this);
                break;
        }
    }

    /**
     * Sends flag "1" to mark a favourite or "0" to unmark it, together with the property id and
     * the session user's id. The response body is read, but the only effect is cancelling the
     * progress dialog; a failure also shows the no-network message.
     */
    private void makeFavourite(int id, boolean flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag ? "1" : "0"));
        params.put("property_id", String.valueOf(id));
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response == null || !response.isSuccessful()) {
                } else {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    if (webResponse.getStatus()) {

                    }
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /**
     * A progress dialog is shown while the agent is fetched by id. On success propertyAgent and
     * agentInfo are set before initUI builds the screen. On any other outcome the views are never
     * initialised and only a message appears. The dialog is cancelled after every outcome.
     */
    private void getAgentDetails(int id) {
        MyProgressDialog.getInstance(mContext).showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        APIHelper.getInstance().getAgentDetails(params).enqueue(new Callback<PropertyAgentDetailResponse>() {
            public void onResponse(Call<PropertyAgentDetailResponse> call, Response<PropertyAgentDetailResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    Helper.noNetworkMessage(mContext);
                } else {
                    int statusCode = response.code();
                    PropertyAgentDetailResponse propertyDetailResponse = response.body();
                    // Both a true status and a non-null agent are required before the screen is
                    // built from the response.
                    if (propertyDetailResponse.getStatus() && propertyDetailResponse.getAgent() != null) {
                        propertyAgent = propertyDetailResponse.getAgent();
                        // screens opened from here expect the agent as JSON
                        agentInfo = new Gson().toJson(propertyAgent);
                        initUI();
                    } else {
                        Toast.makeText(mContext, propertyDetailResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyAgentDetailResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
