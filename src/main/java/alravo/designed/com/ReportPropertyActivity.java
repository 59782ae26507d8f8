/*
 * A two-step form for reporting a problem with a property. onCreate loads the issue categories
 * into a RecyclerView. In step 1 the user picks a parent issue. Continue then opens a description
 * panel, replaces the list with that issue's options, or submits at once. Step 2 needs either a
 * description and email or a chosen option, and then saveReportData posts everything as multipart
 * fields. The Continue handler, onItemClick and onBackPressed all share currentStep and the
 * selection positions, so each reads them to know which step and which list are active.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.ReportPropertyAdapter;
import alravo.designed.com.adapters.ReportPropertyChildAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Report;
import alravo.designed.com.model.ReportData;
import alravo.designed.com.model.ReportDataResponse;
import alravo.designed.com.model.WebResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPropertyActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "ReportPropertyActivity";

    /**
     * This field hides the inherited mContext. onCreate sets it, and the callbacks in this class
     * use it.
     */
    Context mContext;

    EditText etDescription, etEmail;
    RelativeLayout rlOptions, rlDescription;

    TextView tvLoading;
    RecyclerView mRecyclerView;
    ReportPropertyAdapter reportPropertyAdapter;
    LinearLayoutManager mLayoutManager;
    ArrayList<ReportData> reportDataList;
    ArrayList<Report> childList;

    int propertyId;
    /**
     * A position of -1 means nothing is selected yet. The ids stay 0 until an item is picked, and
     * 0 is sent when no choice exists, for example childId on the description path.
     */
    int parentPosition = -1;
    int parentId = 0;
    int childPosition = -1;
    int childId = 0;
    /**
     * Step 1 is choosing a parent issue. Step 2 is either the description panel or the list of
     * child options.
     */
    int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_property);
        mContext = this;
        initToolBar();

        Bundle mBundle = getIntent().getExtras();
        propertyId = mBundle.getInt("id");

        etDescription = (EditText) findViewById(R.id.etDescription);
        etEmail = (EditText) findViewById(R.id.etEmail);

        if (SessionManager.getInstance(mContext).isLoggedIn()) {
            etEmail.setText(SessionManager.getInstance(mContext).getUser().getEmail());
        }

        rlOptions = (RelativeLayout) findViewById(R.id.rlOptions);
        rlDescription = (RelativeLayout) findViewById(R.id.rlDescription);
        rlDescription.setVisibility(View.GONE);

        tvLoading = (TextView) findViewById(R.id.tvLoading);
        Button btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentStep == 1) {
                    if (parentPosition == -1) {
                        Helper.showToast(mContext, getString(R.string.please_select_an_issue));
                    } else {
                        // A description flag of 1 takes precedence: such an issue goes to the
                        // description panel even if it also has options.
                        if (reportDataList.get(parentPosition).getHaveDescription() == 1) {
                            rlOptions.setVisibility(View.GONE);
                            rlDescription.setVisibility(View.VISIBLE);
                            currentStep++;
                        } else if (reportDataList.get(parentPosition).getOptions() != null &&
                                reportDataList.get(parentPosition).getOptions().size() > 0) {
                            // The same RecyclerView is reused with a child adapter. This activity
                            // is its click listener, so step-2 clicks reach onItemClick and set
                            // childPosition.
                            childList = reportDataList.get(parentPosition).getOptions();
                            ReportPropertyChildAdapter reportPropertyChildAdapter = new ReportPropertyChildAdapter(mContext, childList);
                            reportPropertyChildAdapter.setOnItemClickListener(ReportPropertyActivity.this);
                            mRecyclerView.setAdapter(reportPropertyChildAdapter);
                            currentStep++;
                        } else {
                            // An issue with neither a description nor options is submitted
                            // straight away and stays on step 1, where its list still shows.
                            saveReportData();
                        }
                    }
                } else if (currentStep == 2) {
                    // The visible panel tells which kind of step 2 is active: description entry or
                    // child option selection.
                    if (rlDescription.getVisibility() == View.VISIBLE) {
                        // Only emptiness is checked here, without trimming. A blank email shows
                        // the invalid-address toast, and its format is not checked.
                        if (etDescription.getText().toString().isEmpty()) {
                            Helper.showToast(mContext, getString(R.string.no_description));
                        } else if (etEmail.getText().toString().isEmpty()) {
                            Helper.showToast(mContext, getString(R.string.invalid_email_address));
                        } else {
                            saveReportData();
                        }
                    } else {
                        if (childPosition == -1) {
                            Helper.showToast(mContext, getString(R.string.please_select_an_issue));
                        } else {
                            saveReportData();
                        }
                    }
                }
            }
        });

        // The Continue handler uses mRecyclerView only when clicked, so creating it after the
        // listener is enough.
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        reportDataList = new ArrayList<>();
        // The adapter keeps the same list instance, so the later clear, addAll and
        // notifyDataSetChanged in getReportData fill it in place.
        reportPropertyAdapter = new ReportPropertyAdapter(mContext, reportDataList);
        reportPropertyAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(reportPropertyAdapter);

        Debuger.e(TAG, "6");
        getReportData();
    }

    @Override
    public void onItemClick(View view, int position) {
        // One callback serves both lists, and the position is read by the current step. In step 2
        // the child id is looked up through the parent's options, which is the list shown in step
        // 2.
        if (currentStep == 1) {
            parentPosition = position;
            parentId = reportDataList.get(parentPosition).getId();
        } else if (currentStep == 2) {
            childPosition = position;
            childId = reportDataList.get(parentPosition).getOptions().get(childPosition).getId();
        }
    }

    /**
     * Calling Web Service API on Retrofit
     */
    private void getReportData() {
        // The request sends an empty parameter map.
        HashMap<String, String> mHashMap = new HashMap<>();
        Call<ReportDataResponse> call = APIHelper.getInstance().getReportData(mHashMap);
        call.enqueue(new Callback<ReportDataResponse>() {
            @Override
            public void onResponse(Call<ReportDataResponse> call, Response<ReportDataResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    ReportDataResponse mResObj = response.body();
                    // Status false means the server refused; its message is shown and the list
                    // stays empty.
                    if (mResObj.getStatus()) {
                        reportDataList.clear();
                        reportDataList.addAll(mResObj.getReportData());
                        reportPropertyAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, mResObj.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                // The loading label is hidden on every outcome. The failure path below hides it
                // without showing a network message.
                tvLoading.setVisibility(View.GONE);
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<ReportDataResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                tvLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Calling Web Service API on Retrofit
     */
    private void saveReportData() {
        // All five fields are sent on every submission. Unused ones carry their defaults: the
        // option path sends whatever text is in the description field, and a direct step-1 submit
        // sends childId 0.
        MyProgressDialog.getInstance(mContext).showDialog();
        HashMap<String, RequestBody> mHashMap = new HashMap<>();
        mHashMap.put("parentId", APIHelper.createPartFromString(String.valueOf(parentId)));
        mHashMap.put("childId", APIHelper.createPartFromString(String.valueOf(childId)));
        mHashMap.put("description", APIHelper.createPartFromString(etDescription.getText().toString()));
        mHashMap.put("email", APIHelper.createPartFromString(etEmail.getText().toString()));
        mHashMap.put("property_id", APIHelper.createPartFromString(String.valueOf(propertyId)));

        Call<WebResponse> call = APIHelper.getInstance().saveReportData(mHashMap);
        call.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse mResObj = response.body();
                    if (mResObj.getStatus()) {
                        // Success opens a modal dialog. Any other outcome leaves the form as it
                        // is, so the user can try again.
                        showMessage(getString(R.string.reported_successfully));
                    } else {
                        Toast.makeText(mContext, mResObj.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                tvLoading.setVisibility(View.GONE);
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                tvLoading.setVisibility(View.GONE);
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Calling the superclass skips this class's step-back logic, so OK closes
                        // the screen from either step.
                        ReportPropertyActivity.super.onBackPressed();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // At step 1, back leaves the screen. At step 2 it returns to step 1 and clears the child
        // selection. parentPosition is kept, so the earlier issue stays selected.
        if (currentStep == 1) {
            super.onBackPressed();
        } else {
            --currentStep;
            childId = 0;
            childPosition = -1;
            // The description path restores the options panel and empties the text. The option
            // path puts the parent adapter back into the shared RecyclerView.
            if (reportDataList.get(parentPosition).getHaveDescription() == 1) {
                rlOptions.setVisibility(View.VISIBLE);
                rlDescription.setVisibility(View.GONE);
                etDescription.setText("");
            } else {
                mRecyclerView.setAdapter(reportPropertyAdapter);
            }
        }
    }
}
