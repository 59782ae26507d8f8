/*
 * Loads the plans for the current user, app currency and language into paymentMethodsList and
 * keeps at most one selected. On Pay, it sends the chosen plan's id to checkout. The message in
 * the checkout answer goes to SubscribeBankPaymentActivity as "key_url". The "from-profile" extra
 * is copied into that activity's static isFromProfile before the payment page exists. Both
 * requests use Retrofit callbacks that update the same list and adapter the screen renders.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.SubscriptionListAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.PaymentMethods;
import alravo.designed.com.model.PaymentMethodsResponse;
import alravo.designed.com.model.WebResponse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subscription plans; one is chosen and paid for on the payment page that checkout answers with.
 */
public class SubscribeActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "SubscribeActivity";

    TextView tvLoading;
    RecyclerView mRecyclerView;
    Button btnPay;
    SubscriptionListAdapter listAdapter;
    ArrayList<PaymentMethods> paymentMethodsList = new ArrayList<>();
    /**
     * Index into paymentMethodsList of the chosen plan, where -1 means none. The Pay handler
     * checks this before it calls checkout.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        mContext = this;
        initToolBar();

        // Written here, ahead of the payment page, because the value is a static field that is
        // read only later on a paid answer. Opening this screen without the extra resets it to
        // false.
        SubscribeBankPaymentActivity.isFromProfile = getIntent().getBooleanExtra("from-profile", false);

        tvLoading = (TextView) findViewById(R.id.tvLoading);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter holds this same list object, so clear/addAll on paymentMethodsList followed
        // by notifyDataSetChanged is enough to refresh the rows.
        listAdapter = new SubscriptionListAdapter(mContext, paymentMethodsList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing Pay with nothing chosen only shows a toast and sends no request.
                if (selectedPosition == -1) {
                    Helper.showToast(mContext, getString(R.string.please_select_a_plan));
                } else {
                    checkout();
                }
            }
        });

        getPaymentMethods();
    }

    @Override
    public void onItemClick(View view, int position) {
        // One plan selected at a time
        for (int i = 0; i < paymentMethodsList.size(); i++) {
            // Marks the tapped position and clears every other flag. For example, tapping row 2
            // after row 0 leaves only row 2 selected. The full notify then redraws both the old
            // tick and the new one.
            paymentMethodsList.get(i).setSelected(i == position);
        }
        selectedPosition = position;
        listAdapter.notifyDataSetChanged();
    }

    private void getPaymentMethods() {
        HashMap<String, String> params = new HashMap<>();
        // The user id, the app currency unit and the language code all go as request parameters,
        // each as a string.
        params.put("userId", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        params.put("currency", Helper.getAppCurrencyUnit(mContext));
        params.put("lang", LocaleHelper.getLanguage(mContext));

        APIHelper.getInstance().getPaymentMethods(params).enqueue(new Callback<PaymentMethodsResponse>() {
            @Override
            public void onResponse(Call<PaymentMethodsResponse> call, Response<PaymentMethodsResponse> response) {
                // A successful reply with status false leaves the loading text visible and puts
                // the server message in it. A non-2xx reply shows the invalid-response message,
                // and a transport failure shows the no-network message.
                if (response != null && response.isSuccessful()) {
                    PaymentMethodsResponse paymentMethodsResponse = response.body();
                    if (paymentMethodsResponse.getStatus()) {
                        // Replaces the list rather than appending to it, so loading again does not
                        // duplicate plans.
                        paymentMethodsList.clear();
                        paymentMethodsList.addAll(paymentMethodsResponse.getPaymentMethodsList());
                        listAdapter.notifyDataSetChanged();
                        tvLoading.setVisibility(View.GONE);
                    } else {
                        tvLoading.setText(paymentMethodsResponse.getMessage());
                    }
                } else {
                    Helper.invalidServerResponse(mContext);
                }
            }

            @Override
            public void onFailure(Call<PaymentMethodsResponse> call, Throwable t) {
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /**
     * The answer's message is the payment page address, which the web view then opens.
     */
    private void checkout() {
        // The dialog is shown before the request and cancelled first in both callbacks, so it
        // never outlasts the request.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        // selectedPosition is not -1 here because the Pay handler has already checked it. The
        // plan's own id is sent, not its row index.
        params.put("selected_plan_id", String.valueOf(paymentMethodsList.get(selectedPosition).getId()));

        APIHelper.getInstance().checkout(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                MyProgressDialog.getInstance(mContext).cancel();
                if (response != null && response.isSuccessful()) {
                    WebResponse webResponse = response.body();
                    // When status is true, the message is the address handed over as "key_url".
                    // When it is false, the message is shown as a toast and the plan list stays
                    // open.
                    if (webResponse.getStatus()) {
                        Intent intent = new Intent(mContext, SubscribeBankPaymentActivity.class);
                        intent.putExtra("key_url", webResponse.getMessage());
                        startActivity(intent);
                        Helper.runAnimation(SubscribeActivity.this);
                        // The payment page closes only itself
                        finish();
                    } else {
                        Helper.showToast(mContext, webResponse.getMessage());
                    }
                } else {
                    Helper.invalidServerResponse(mContext);
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
