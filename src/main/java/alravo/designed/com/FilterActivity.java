/*
 * Edits a PropertyFilter on screen and stores it back where it came from: the Gson copy in
 * "saved_filter" when "isSavedSearch" is set and that copy exists, otherwise the filter held by
 * SessionManager. onCreate loads the filter and shows it at once. It then starts three independent
 * requests for categories, facilities and countries. Each response refills its list and rebuilds
 * its view, reselecting the filter's value by id. Picking a country loads that country's cities
 * the same way. The Apply and Save search buttons both go through applyFilter, which reads every
 * view back into the filter, stores it and posts EVENT_UPDATE_PROPERTIES so home reloads.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.CityResponse;
import alravo.designed.com.model.CountryResponse;
import alravo.designed.com.model.PropertyFacilities;
import alravo.designed.com.model.PropertyFacilitiesResponse;
import alravo.designed.com.model.PropertyFilter;
import alravo.designed.com.model.PropertyTypeResponse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the property filter of home: the session filter, or the opened saved search while
 * "isSavedSearch" is set. Apply saves it and asks home to reload.
 */
public class FilterActivity extends BaseActivity {

    /**
     * Bed and bath choices after the leading "any" entry, so spinner position i + 1 holds
     * ROOMS[i]; getRoomIndex relies on that offset.
     */
    private static final String[] ROOMS = {"1", "2", "3", "4", "5"};

    /**
     * Edited in place by showFilter and applyFilter; it is the object stored on Apply or Save
     * search, so every view change ends up here only through applyFilter.
     */
    PropertyFilter propertyFilter;
    /**
     * Chooses where applyFilter writes: back into "saved_filter" when true, into the session
     * otherwise. It is set once in onCreate.
     */
    boolean isSavedSearch = false;
    boolean isEnglish;
    /**
     * Localized "any" label, used both as the first spinner entry and as the stored value meaning
     * "no limit" for text fields, country and city.
     */
    String any;

    RadioGroup rgFilterBy;
    RadioButton rbAll, rbSale, rbRent;
    Spinner spCategory, spBed, spBath, spCountry, spCity;
    EditText etMinPrice, etMaxPrice, etMinArea, etMaxArea;
    LinearLayout llFacilities;
    TextView btnNext, btnReset, btnSaveSearch;

    /**
     * Lists filled from the server. In every spinner built from them, position 0 is "any" and
     * position i + 1 maps to index i, so lookups subtract one.
     */
    ArrayList<PropertyTypeResponse.PropertyType> categoryList = new ArrayList<>();
    ArrayList<PropertyFacilities> facilityList = new ArrayList<>();
    ArrayList<CountryResponse.Country> countryList = new ArrayList<>();
    ArrayList<CityResponse.City> cityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.filter));
        initToolBar();
        isEnglish = LocaleHelper.isEnglish(mContext);
        any = getString(R.string.any);

        // Both conditions are needed: the flag alone with no stored JSON falls back to the session
        // filter, and isSavedSearch then stays false, so Apply writes to the session too.
        if (SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch")
                && SharedPreferencesManager.getInstance(mContext).getString("saved_filter") != null) {
            isSavedSearch = true;
            propertyFilter = new Gson().fromJson(SharedPreferencesManager.getInstance(mContext).getString("saved_filter"), PropertyFilter.class);
        } else {
            propertyFilter = SessionManager.getInstance(mContext).getFilter();
        }

        btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setText(getString(R.string.lbl_apply));
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // applyFilter runs before finish so the filter is saved and home is notified while
                // this screen still exists.
                applyFilter();
                finish();
            }
        });

        rgFilterBy = (RadioGroup) findViewById(R.id.rgFilterBy);
        rbAll = (RadioButton) findViewById(R.id.rbAll);
        rbSale = (RadioButton) findViewById(R.id.rbSale);
        rbRent = (RadioButton) findViewById(R.id.rbRent);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spBed = (Spinner) findViewById(R.id.spBed);
        spBath = (Spinner) findViewById(R.id.spBath);
        spCountry = (Spinner) findViewById(R.id.spCountry);
        spCity = (Spinner) findViewById(R.id.spCity);
        etMinPrice = (EditText) findViewById(R.id.etMinPrice);
        etMaxPrice = (EditText) findViewById(R.id.etMaxPrice);
        etMinArea = (EditText) findViewById(R.id.etMinArea);
        etMaxArea = (EditText) findViewById(R.id.etMaxArea);
        llFacilities = (LinearLayout) findViewById(R.id.llFacilities);

        // Built as "any", "1" … "5"; bed and bath share the same items and the same index rule.
        ArrayList<String> rooms = new ArrayList<>();
        rooms.add(any);
        for (String room : ROOMS) {
            rooms.add(room);
        }
        spBed.setAdapter(getSpinnerAdapter(rooms));
        spBath.setAdapter(getSpinnerAdapter(rooms));

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is "any" and loads no cities. This listener also runs when
                // showCountries sets a new adapter and selection, so a restored country brings in
                // its cities without a tap.
                getCities(position > 0 ? countryList.get(position - 1).getId() : 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnReset = (TextView) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved search keeps its name and id, so saving it again still updates it.
                String filterName = propertyFilter.getFilterName();
                int id = propertyFilter.getId();
                propertyFilter.resetPropertyFilter(mContext);
                propertyFilter.setFilterName(filterName);
                propertyFilter.setId(id);
                showFilter();
            }
        });

        btnSaveSearch = (TextView) findViewById(R.id.btnSaveSearch);
        btnSaveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving a search needs an account. A logged-out user is sent to sign in and this
                // screen stays open, so no changes are lost.
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    // The current view state is applied first, so the save screen works on the
                    // filter as edited here.
                    applyFilter();
                    startActivity(new Intent(mContext, SaveSearchFilter.class));
                    Helper.runAnimation(FilterActivity.this);
                    finish();
                } else {
                    startActivity(new Intent(mContext, SigninActivity.class));
                    Helper.runAnimation(FilterActivity.this);
                }
            }
        });

        // First pass uses the still-empty lists: the text fields, radios and room spinners are
        // final, while category, facilities and country only show "any" until their requests
        // return and redraw them.
        showFilter();
        getPropertyCategories();
        getFacilities();
        getCountries();
    }

    /**
     * Shared setup for every spinner here: the platform's simple item layout, with the matching
     * dropdown layout.
     */
    private ArrayAdapter<String> getSpinnerAdapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Maps a blank field to the "any" marker. For example, an empty min price is stored as "any",
     * and getProperties then sends no minPrice.
     */
    private String getText(EditText editText) {
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? any : value;
    }

    /**
     * Inverse of getText: null or the "any" marker (any case) shows an empty field, so blanks
     * survive a round trip.
     */
    private void setText(EditText editText, String value) {
        editText.setText(value == null || value.equalsIgnoreCase(any) ? "" : value);
    }

    /* Shows the filter in the views */
    private void showFilter() {
        // Unknown or null filterBy falls to "All", which matches applyFilter writing "all" when
        // neither Rent nor Sale is checked.
        if ("rent".equalsIgnoreCase(propertyFilter.getFilterBy())) {
            rbRent.setChecked(true);
        } else if ("sale".equalsIgnoreCase(propertyFilter.getFilterBy())) {
            rbSale.setChecked(true);
        } else {
            rbAll.setChecked(true);
        }

        setText(etMinPrice, propertyFilter.getMinPrice());
        setText(etMaxPrice, propertyFilter.getMaxPrice());
        setText(etMinArea, propertyFilter.getAreaMin());
        setText(etMaxArea, propertyFilter.getAreaMax());

        spBed.setSelection(getRoomIndex(propertyFilter.getBedRooms()));
        spBath.setSelection(getRoomIndex(propertyFilter.getBathRooms()));

        showCategories();
        showFacilities();
        showCountries();
    }

    /**
     * Converts a stored room count to a spinner position. For example, "3" matches ROOMS[2] and
     * gives position 3; "any", null or an unknown value gives 0, the "any" entry.
     */
    private int getRoomIndex(String value) {
        for (int i = 0; i < ROOMS.length; i++) {
            if (ROOMS[i].equals(value)) {
                return i + 1;
            }
        }
        return 0;
    }

    /* Reads the views into the filter, saves it and asks home to reload */
    private void applyFilter() {
        // Exactly one of the three radios is checked after showFilter, so this chain always sets
        // filterBy.
        if (rbRent.isChecked()) {
            propertyFilter.setFilterBy("rent");
        } else if (rbSale.isChecked()) {
            propertyFilter.setFilterBy("sale");
        } else {
            propertyFilter.setFilterBy("all");
        }

        // Position 0 clears the type. Otherwise the chosen server entry is stored, marked with
        // whether Rent is checked.
        int category = spCategory.getSelectedItemPosition();
        if (category > 0) {
            PropertyTypeResponse.PropertyType propertyType = categoryList.get(category - 1);
            propertyType.setForRent(rbRent.isChecked());
            propertyFilter.setPropertyType(propertyType);
        } else {
            propertyFilter.setPropertyType(null);
        }

        propertyFilter.setMinPrice(getText(etMinPrice));
        propertyFilter.setMaxPrice(getText(etMaxPrice));
        propertyFilter.setAreaMin(getText(etMinArea));
        propertyFilter.setAreaMax(getText(etMaxArea));
        // The spinner text is stored as is, so "any" or a digit string; getProperties skips "any".
        propertyFilter.setBedRooms(spBed.getSelectedItem().toString());
        propertyFilter.setBathRooms(spBath.getSelectedItem().toString());

        // Relies on llFacilities holding exactly one CheckBox per facilityList entry in the same
        // order, which showFacilities guarantees by rebuilding the layout from the list.
        ArrayList<PropertyFacilities> selectedFacilities = new ArrayList<>();
        for (int i = 0; i < facilityList.size(); i++) {
            if (((CheckBox) llFacilities.getChildAt(i)).isChecked()) {
                selectedFacilities.add(facilityList.get(i));
            }
        }
        propertyFilter.setPropertyFacilityList(selectedFacilities);

        // Both the id and the title are kept. The id is used to reselect the spinner and for the
        // request; "any" with id 0 means no country.
        int country = spCountry.getSelectedItemPosition();
        if (country > 0) {
            propertyFilter.setCountrySelected(countryList.get(country - 1).getId());
            propertyFilter.setCountry(countryList.get(country - 1).getTitle());
        } else {
            propertyFilter.setCountrySelected(0);
            propertyFilter.setCountry(any);
        }

        // Same rule as country. A city list still loading leaves the spinner on "any", which
        // clears the stored city.
        int city = spCity.getSelectedItemPosition();
        if (city > 0) {
            propertyFilter.setCitySelected(cityList.get(city - 1).getId());
            propertyFilter.setCity(cityList.get(city - 1).getTitle());
        } else {
            propertyFilter.setCitySelected(0);
            propertyFilter.setCity(any);
        }

        // The saved-search copy is serialized back to JSON because it was read from JSON. The
        // session filter is told to save the object it handed out.
        if (isSavedSearch) {
            SharedPreferencesManager.getInstance(mContext).put("saved_filter", new Gson().toJson(propertyFilter));
        } else {
            SessionManager.getInstance(mContext).saveFilter();
        }

        // Home listens for this event, updates its title and reloads its properties.
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_UPDATE_PROPERTIES);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Rebuilds the category spinner and selects the filter's type by id. If the id is not in the
     * list, "any" stays selected.
     */
    private void showCategories() {
        ArrayList<String> items = new ArrayList<>();
        items.add(any);
        int selected = 0;
        for (int i = 0; i < categoryList.size(); i++) {
            items.add(isEnglish ? categoryList.get(i).getTitle() : categoryList.get(i).getTitleAr());
            if (propertyFilter.getPropertyType() != null && propertyFilter.getPropertyType().getId() == categoryList.get(i).getId()) {
                selected = i + 1;
            }
        }
        spCategory.setAdapter(getSpinnerAdapter(items));
        spCategory.setSelection(selected);
    }

    /**
     * Removes old boxes first, so repeated calls never duplicate checkboxes and the child index
     * keeps matching facilityList.
     */
    private void showFacilities() {
        llFacilities.removeAllViews();
        for (int i = 0; i < facilityList.size(); i++) {
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setText(isEnglish ? facilityList.get(i).getTitle() : facilityList.get(i).getTitleAr());
            // A box is checked when its facility id appears anywhere in the filter's list;
            // duplicates in that list just check it again.
            for (PropertyFacilities facility : propertyFilter.getPropertyFacilityList()) {
                if (facility.getId() == facilityList.get(i).getId()) {
                    checkBox.setChecked(true);
                }
            }
            llFacilities.addView(checkBox);
        }
    }

    /**
     * Selecting the matching position triggers the country listener, which reloads cities.
     */
    private void showCountries() {
        ArrayList<String> items = new ArrayList<>();
        items.add(any);
        int selected = 0;
        for (int i = 0; i < countryList.size(); i++) {
            items.add(isEnglish ? countryList.get(i).getTitle() : countryList.get(i).getTitleAr());
            // Ids are compared, so a country stored as 0 ("any") never matches and leaves position
            // 0.
            if (propertyFilter.getCountrySelected() == countryList.get(i).getId()) {
                selected = i + 1;
            }
        }
        spCountry.setAdapter(getSpinnerAdapter(items));
        spCountry.setSelection(selected);
    }

    /**
     * Called after each city load or when the country is "any". Keeps the filter's city only if
     * its id is in the new list.
     */
    private void showCities() {
        ArrayList<String> items = new ArrayList<>();
        items.add(any);
        int selected = 0;
        for (int i = 0; i < cityList.size(); i++) {
            items.add(isEnglish ? cityList.get(i).getTitle() : cityList.get(i).getTitleAr());
            if (propertyFilter.getCitySelected() == cityList.get(i).getId()) {
                selected = i + 1;
            }
        }
        spCity.setAdapter(getSpinnerAdapter(items));
        spCity.setSelection(selected);
    }

    /* Fetch Categories */
    private void getPropertyCategories() {
        // Only this request shows the loading dialog; it is cancelled on every outcome of this
        // call.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        APIHelper.getInstance().getPropertyCategories().enqueue(new Callback<PropertyTypeResponse>() {
            @Override
            public void onResponse(Call<PropertyTypeResponse> call, Response<PropertyTypeResponse> response) {
                if (response != null && response.isSuccessful()) {
                    PropertyTypeResponse propertyTypeResponse = response.body();
                    if (propertyTypeResponse.getStatus()) {
                        categoryList.clear();
                        categoryList.addAll(propertyTypeResponse.getPropertyTypeList());
                        showCategories();
                    } else {
                        Toast.makeText(mContext, propertyTypeResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyTypeResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /* Fetch Facilities */
    private void getFacilities() {
        APIHelper.getInstance().getFacilities().enqueue(new Callback<PropertyFacilitiesResponse>() {
            @Override
            public void onResponse(Call<PropertyFacilitiesResponse> call, Response<PropertyFacilitiesResponse> response) {
                if (response != null && response.isSuccessful()) {
                    PropertyFacilitiesResponse facilitiesResponse = response.body();
                    // Facility and country failures are silent on a false status; only transport
                    // failures show the no-network message.
                    if (facilitiesResponse.getStatus()) {
                        facilityList.clear();
                        facilityList.addAll(facilitiesResponse.getPropertyFacilities());
                        showFacilities();
                    }
                }
            }

            @Override
            public void onFailure(Call<PropertyFacilitiesResponse> call, Throwable t) {
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /* Fetch Countries */
    private void getCountries() {
        APIHelper.getInstance().getAllCountriesList().enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                if (response != null && response.isSuccessful()) {
                    CountryResponse countryResponse = response.body();
                    if (countryResponse.getStatus()) {
                        countryList.clear();
                        countryList.addAll(countryResponse.getCountryList());
                        showCountries();
                    }
                }
            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /* Fetch the cities of a country, none for "any" */
    private void getCities(int countryId) {
        // Country id 0 stands for "any": the list is emptied locally and no request is made.
        if (countryId == 0) {
            cityList.clear();
            showCities();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("country_id", String.valueOf(countryId));
        // A slow response for an earlier country can still arrive after a later pick and replace
        // cityList.
        APIHelper.getInstance().getAllCitiesList(params).enqueue(new Callback<CityResponse>() {
            @Override
            public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                if (response != null && response.isSuccessful()) {
                    CityResponse cityResponse = response.body();
                    if (cityResponse.getStatus()) {
                        cityList.clear();
                        cityList.addAll(cityResponse.getCityList());
                        showCities();
                    }
                }
            }

            @Override
            public void onFailure(Call<CityResponse> call, Throwable t) {
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
