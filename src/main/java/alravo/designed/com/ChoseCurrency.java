/*
 * Shows the server's currency list with the stored app currency pre-selected and lets the user
 * pick one. onCreate wires the list and starts getCurrencies, whose callback refills currencyList
 * and flags the first entry matching the SessionManager currency by id or title. A row tap makes
 * that row the only selection and, depending on whether the launching intent carries a "data"
 * extra, either posts an EVENT_UPDATE_CURRENCY event or saves the currency in SessionManager. Done
 * only goes back, because the choice is already applied at tap time.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.CurrencyAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.CurrencyResponse;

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
import retrofit2.Response;

public class ChoseCurrency extends BaseActivity implements OnItemClickListener {
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    /**
     * Shared by reference with listAdapter and refilled in place by the network callback.
     */
    ArrayList<AppCurrency> currencyList = new ArrayList<>();
    CurrencyAdapter listAdapter;
    TextView tvLoading;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Session currency read in the response callback, used only to find which row to pre-select.
     */
    AppCurrency appCurrency;
    TextView btnNext;
    boolean isEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_currency);

        mContext = this;

        initToolBar();
        isEnglish = LocaleHelper.isEnglish(mContext);

        btnNext = (TextView)findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(getString(R.string.done));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done only closes the screen; the selection was already applied when the row was
                // tapped.
                onBackPressed();
            }
        });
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
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        LocaleHelper.getLanguage(mContext);
        listAdapter = new CurrencyAdapter(mContext, currencyList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner and does not reload; currencies are
                // fetched once, from onCreate.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        getCurrencies();
    }


    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {
            case R.id.tvTitle:
                // Clearing every flag before setting the tapped one keeps exactly one row
                // selected.
                for (int i = 0; i < currencyList.size(); i++) {
                    currencyList.get(i).setSelected(false);
                }

                currencyList.get(position).setSelected(true);
                listAdapter.notifyDataSetChanged();

                // With a "data" extra the choice goes out as an event only and the stored session
                // currency is left unchanged; without it the currency is saved as the app currency
                // and no event is posted.
                if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("data")){

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(MessageEvent.EVENT_UPDATE_CURRENCY);
                    messageEvent.setAppCurrency(currencyList.get(position));
                    EventBus.getDefault().post(messageEvent);
                }
                else
                SessionManager.getInstance(mContext).setAppCurrency(mContext, currencyList.get(position));

                break;
        }

    }

    /* Fetch Currencies */
    private void getCurrencies() {

        APIHelper.getInstance().getCurrencies().enqueue(new retrofit2.Callback<CurrencyResponse>() {
            @Override
            public void onResponse(Call<CurrencyResponse> call, Response<CurrencyResponse> response) {
                if (response != null && response.isSuccessful()) {
                    CurrencyResponse currencyResponse = response.body();

                    if (currencyResponse.getStatus()) {
                        currencyList.clear();
                        currencyList.addAll(currencyResponse.getCurrencyList());

                        appCurrency = SessionManager.getInstance(mContext).getAppCurrency();

                        for (int i = 0; i < currencyList.size(); i++) {
                            // Matches on equal id or on case-insensitive title, so "usd" matches a
                            // stored "USD" even when the ids differ; the break stops after the
                            // first match, and if nothing matches no row is pre-selected.
                            if (currencyList.get(i).getId() == appCurrency.getId() || currencyList.get(i).getTitle().equalsIgnoreCase(appCurrency.getTitle())) {
                                currencyList.get(i).setSelected(true);
                                break;
                            }
                        }

                        listAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(mContext, currencyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Helper.noNetworkMessage(mContext);
                }

                // Runs on every path of onResponse, so the loading text, spinner and progress
                // dialog are always cleared.
                tvLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                MyProgressDialog.getInstance(mContext).cancel();

            }

            @Override
            public void onFailure(retrofit2.Call<CurrencyResponse> call, Throwable t) {
                tvLoading.setVisibility(View.GONE);
                MyProgressDialog.getInstance(mContext).cancel();
                mSwipeRefreshLayout.setRefreshing(false);
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
