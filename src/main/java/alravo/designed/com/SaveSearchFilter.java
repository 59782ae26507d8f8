/*
 * Lets the user name the current property search filter and save it, both locally and on the
 * server. onCreate takes the filter from one of two places, chosen by the "isSavedSearch"
 * preference: a JSON copy in shared preferences, or the session manager. It shows the filter's
 * name as a tappable title, and tapping the title opens a rename dialog that changes only the
 * in-memory name. Pressing Save stores the filter locally and turns its non-default fields into
 * multipart parts. It sends them as an update when an existing saved search with a positive id is
 * being edited, and as a new search otherwise; a progress dialog covers the request, and the
 * screen closes when the server reports success.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.PropertyFilter;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.WebResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveSearchFilter extends BaseActivity {

    Context mContext;
    PropertyFilter propertyFilter;
    /**
     * Name shown in the title and written into the filter on save; the rename dialog is what
     * changes it.
     */
    String searchNameNew;
    /**
     * True when the "isSavedSearch" preference was set on entry; it decides both where the filter
     * is stored locally and whether an update request may be sent.
     */
    boolean isSavedSearch = false;
    TextView tvTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_search_filter);
        mContext = this;
        initToolBar();


        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setText(getString(R.string.save));
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchFilter();
            }
        });


        // When editing a saved search, the JSON snapshot under "saved_filter" is used first, with
        // the session filter as the fallback when no snapshot has been stored yet.
        if (SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch")) {
            isSavedSearch = true;

            String savedFilter = SharedPreferencesManager.getInstance(mContext).getString("saved_filter");
            if (savedFilter == null) {
                propertyFilter = SessionManager.getInstance(mContext).getFilter();
            } else {
                Gson gson = new Gson();
                propertyFilter = gson.fromJson(savedFilter, PropertyFilter.class);
            }
        } else {
            propertyFilter = SessionManager.getInstance(mContext).getFilter();
        }

        // getFilterName must return a non-null string here; a blank or whitespace-only name is
        // replaced by the localized default title, so "  " becomes the my_new_search text.
        searchNameNew = propertyFilter.getFilterName();
        if (searchNameNew.trim().isEmpty()) {
            searchNameNew = getString(R.string.my_new_search);

        }

        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleName.setText(searchNameNew);
        tvTitleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        mContext = this;
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside, prefilled with the current
     * name. OK copies the typed text into searchNameNew and the title with no trimming or empty
     * check; Cancel leaves both unchanged. Nothing is stored until Save is pressed.
     */
    private void showDialog() {
        final EditText userInput;
        LayoutInflater li = LayoutInflater.from(mContext);
        View mView = li.inflate(R.layout.search_name_dialog, null);
        TextView dialogTitle = (TextView) mView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(getString(R.string.search_name));


        userInput = (EditText) mView.findViewById(R.id.userInput);
        userInput.setText(searchNameNew);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilderUserInput.setView(mView);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(Helper.wrapInCustomfont(mContext, getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        // The keyboard is hidden as the dialog closes so it does not stay up over
                        // the activity.
                        Helper.hideKeyboard(SaveSearchFilter.this);
                        searchNameNew = userInput.getText().toString();
                        tvTitleName.setText(searchNameNew);
                    }
                })
                .setNegativeButton(Helper.wrapInCustomfont(mContext, getString(R.string.cancel)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    private void saveSearchFilter() {
        // The dialog shown here is cancelled by the response or failure callback of whichever
        // request is sent below.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        // The name is set on the filter before it is stored, so the local copy carries the new
        // name even if the request later fails.
        propertyFilter.setFilterName(searchNameNew);
        if (isSavedSearch) {
            Gson gson = new Gson();
            String strFilter = gson.toJson(propertyFilter);
            SharedPreferencesManager.getInstance(mContext).put("saved_filter", strFilter);
        } else {
            SessionManager.getInstance(mContext).saveFilter();
        }

        // Fields left empty, or equal to the localized "any" text compared ignoring case, are not
        // sent at all. For example, bedrooms "Any" adds no "bed" part, while "3" adds bed=3.
        // Country, city and category ids are sent only when positive. The string getters checked
        // with isEmpty must return non-null values.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("user_id", APIHelper.createPartFromString(String.valueOf(SessionManager.getInstance(mContext).getUserId())));
        map.put("filterBy", APIHelper.createPartFromString(propertyFilter.getFilterBy()));
        if (propertyFilter.getPropertyType() != null && propertyFilter.getPropertyType().getId() > 0) {
            map.put("category_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getPropertyType().getId())));
        }

        if (!propertyFilter.getCity().isEmpty() && !propertyFilter.getCity().equalsIgnoreCase(getString(R.string.any))) {
            map.put("city", APIHelper.createPartFromString(propertyFilter.getCity()));
        }

        if (propertyFilter.getCountrySelected() > 0) {
            map.put("country_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getCountrySelected())));
        }

        if (propertyFilter.getCitySelected() > 0) {
            map.put("city_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getCitySelected())));
        }
        if (!propertyFilter.getBathRooms().isEmpty() && !propertyFilter.getBathRooms().equalsIgnoreCase(getString(R.string.any))) {
            map.put("bath", APIHelper.createPartFromString(propertyFilter.getBathRooms()));
        }
        if (!propertyFilter.getBedRooms().isEmpty() && !propertyFilter.getBedRooms().equalsIgnoreCase(getString(R.string.any))) {
            map.put("bed", APIHelper.createPartFromString(propertyFilter.getBedRooms()));
        }

        if (!propertyFilter.getMinPrice().isEmpty() && !propertyFilter.getMinPrice().equalsIgnoreCase(getString(R.string.any))) {
            map.put("minPrice", APIHelper.createPartFromString(propertyFilter.getMinPrice()));
        }

        if (!propertyFilter.getMaxPrice().isEmpty() && !propertyFilter.getMaxPrice().equalsIgnoreCase(getString(R.string.any))) {
            map.put("maxPrice", APIHelper.createPartFromString(propertyFilter.getMaxPrice()));
        }

        if (!propertyFilter.getAreaMin().isEmpty() && !propertyFilter.getAreaMin().equalsIgnoreCase(getString(R.string.any))) {
            map.put("minArea", APIHelper.createPartFromString(propertyFilter.getAreaMin()));
        }

        if (!propertyFilter.getAreaMax().isEmpty() && !propertyFilter.getAreaMax().equalsIgnoreCase(getString(R.string.any))) {
            map.put("maxArea", APIHelper.createPartFromString(propertyFilter.getAreaMax()));
        }

        // Facility ids are joined with commas, and the first id is appended before the loop so
        // there is no leading separator; ids 4, 7 and 9 give "4,7,9".
        if (propertyFilter.getPropertyFacilityList().size() > 0) {

            StringBuilder strFacility = new StringBuilder();
            strFacility.append(propertyFilter.getPropertyFacilityList().get(0).getId());
            for (int i = 1; i < propertyFilter.getPropertyFacilityList().size(); i++) {
                strFacility.append("," + propertyFilter.getPropertyFacilityList().get(i).getId());
            }
            map.put("facilities", APIHelper.createPartFromString(strFacility.toString()));
        }

        map.put("searchName", APIHelper.createPartFromString(propertyFilter.getFilterName()));
        // The page is always "0", and the currency is the app's current unit setting.
        map.put("page", APIHelper.createPartFromString("0"));
        map.put("currency", APIHelper.createPartFromString(Helper.getAppCurrencyUnit(mContext)));

        // The id part is added only on the update path; a saved search whose id is 0 or less is
        // sent as a new search instead.
        if (isSavedSearch && propertyFilter.getId() > 0) {
            map.put("id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getId())));
            updateSearch(map);
        } else {
            addNewSearch(map);
        }
    }

    /**
     * Sends the parts to the update endpoint. A successful HTTP response with a true status closes
     * the screen, and a false status shows the server's message. Any other HTTP result, or a
     * transport failure, shows the no-network message. The progress dialog is cancelled on every
     * path.
     */
    private void updateSearch(HashMap<String, RequestBody> map) {
        Call<WebResponse> call = APIHelper.getInstance().updateSearch(map);

        call.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statuscode = response.code();
                    WebResponse webResponse = response.body();
                    if (webResponse.getStatus()) {
                        onBackPressed();
                    } else {
                        Toast.makeText(mContext, webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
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
     * Sends the parts through the getProperties endpoint and handles the reply the same way as
     * updateSearch: a true status closes the screen, a false status shows the server's message,
     * and the progress dialog is cancelled in every case.
     */
    private void addNewSearch(HashMap<String, RequestBody> map) {
        Call<PropertyResponse> call = APIHelper.getInstance().getProperties(map);
        call.enqueue(new Callback<PropertyResponse>() {
            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int statuscode = response.code();

                    PropertyResponse propertyResponse = response.body();
                    if (propertyResponse.getStatus()) {
                        onBackPressed();
                    } else {
                        Toast.makeText(mContext, propertyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });

    }


}
