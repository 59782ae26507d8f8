/*
 * Lets the user edit an existing property listing that arrives as JSON, then saves the changes to
 * the server and uploads any media added here. onCreate decodes the property, initViews fills
 * every field from it, and a facilities request marks the property's current amenities. Choices
 * made on other screens (property type, currency, map location, amenities, cropped or trimmed
 * media) come back as EventBus messages handled in onMessageEvent. Saving is a chain of
 * asynchronous calls: processProperty validates the form and copies it into the property,
 * updateProperty sends the fields and removals, uploadPropertyImages sends new media one item at a
 * time, and uploadVideo runs last before the screen closes.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.AddPropertyImagesAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.decorator.ItemOffsetDecoration;
import alravo.designed.com.fragments.AddPropertyFragment;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.LocalAddress;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyFacilities;
import alravo.designed.com.model.PropertyFacilitiesResponse;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.PropertyTypeResponse;
import alravo.designed.com.model.WebResponse;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProperty extends BaseActivity implements OnItemClickListener, View.OnClickListener {

    Button btnUpdate;
    EditText etPhoneNumber, etPhoneNumber2, etPropertyPrice, etTitle, etContactPerson, etArea,
            etEmail, etBathRooms, etBedRooms, etPropertyType, etCurrency, etRentType, etDescription;
    TextView tvAmenities, tvLocation, tvCancel, tvPreviewProperty, lblTitleTextCount, lblDescriptionTextCount;
    ToggleButton tbIsNego;
    ImageView ivLocation;
    LocalAddress propertyAddress;
    Spinner spContactBy;
    AppCurrency appCurrency;
    TextView tvContactByPhone;
    CheckBox cbContactByPhone;
    CircularProgressView progressView;
    LinearLayout llPropertyType, llBedRooms, llBathRooms, llRentType;
    RelativeLayout rlAddMorePhotos;
    /**
     * The tvCross* views act as clear buttons; onClick maps each one's id to the field it empties.
     */
    TextView tvPhotoCount, tvCrossContactBy, tvCrossTitle, tvCrossDescription, tvCrossPrice,
            tvCrossAmenities, tvCrossLocation, tvCrossPhone, tvCrossEmail, tvCrossBedRoom,
            tvCrossBath, tvCrossContactPerson, tvCrossArea, tvCrossPhone2, tvIsNego;
    RecyclerView mRecyclerView;
    /**
     * Id of the property being saved, set in updateProperty from the property's id and sent as
     * "property_id" with every media upload so each file attaches to the edited record.
     */
    int newPropertyId;
    /**
     * Photos and videos shown in the grid, in display order. The adapter holds this same list
     * instance, so every change must be followed by notifyDataSetChanged, which
     * updatePropertyImage does. Items with a positive property id are already stored on the
     * server; items added here carry -1 and are the only ones uploaded. The list is static and
     * initViews replaces it with a new list each time.
     */
    public static List<PropertyPhoto> propertyImagesListAll;
    LatLng mLastLocation = null;
    /**
     * Full facility catalogue from the server, with a selected flag on each entry; only selected
     * entries are shown in tvAmenities and sent on save. Being static, it keeps its state across
     * activity instances, which is why getFacilities clears it before loading.
     */
    public static ArrayList<PropertyFacilities> propertyFacilityList = new ArrayList<>();
    AddPropertyImagesAdapter addPropertyImagesAdapter;
    /**
     * Id -1 with an empty title means no type is chosen, and isValidated rejects the form while
     * the id stays -1. initViews and EVENT_UPDATE_PROPERTY overwrite this object's fields rather
     * than replacing the object.
     */
    PropertyTypeResponse.PropertyType propertyType = new PropertyTypeResponse.PropertyType(-1, "");
    /**
     * Property decoded from the "data" extra. processProperty writes the form values back into
     * this same object, so a preview shows the edited values and a later save starts from them.
     */
    Property mProperty;
    String[] contactByList;
    TextView tvAreaType;
    ArrayAdapter<String> contactByAdapter;
    /**
     * Server-stored media deleted in the grid; updateProperty sends their ids so the server
     * removes them. Locally added items never go here because they were never uploaded.
     */
    List<PropertyPhoto> propertyPhotosRemoved = new ArrayList<>();

    /**
     * Index of the photo currently being uploaded
     */
    int imagesIndex = 0;
    /**
     * File for the current upload. updateProperty attaches it as an "image" part only when it is
     * non-null, and successful responses reset it to null.
     */
    File imageFile = null;
    /**
     * areaType holds the key "Sq meter" or "Sq feet" that is sent to the server, not the localized
     * label. rentType holds "Day", "Week", "Month", "Year" or empty, and is cleared whenever the
     * chosen type is not for rent.
     */
    String areaType = "Sq meter", rentType = "";
    private String TAG = "EditProperty";
    MultipartBody.Part imageFilePart = null;
    /**
     * Read once in onCreate; it decides between getTitle and getTitleAr values wherever
     * facilities, currency and property type are shown.
     */
    boolean isEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_property);
        initToolBar();
        mContext = this;
        isEnglish = LocaleHelper.isEnglish(mContext);
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            // The "data" extra is the property serialized with Gson; initViews reads mProperty
            // throughout, so it relies on this value being present.
            mProperty = new Gson().fromJson(extra.getString("data"), Property.class);
        } else {
            Helper.showToast(mContext, getString(R.string.no_record_found));
        }
        initViews();
        // Registered before any child screen can open, so type, currency, map, amenity and media
        // results posted through EventBus reach onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // This loading dialog stays up until the facilities request ends; every callback in
        // getFacilities cancels it.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        getFacilities();
        // Runs after initViews because it writes into etCurrency. On this first call appCurrency
        // is still null, so it is built from the property's stored currency.
        updateCurrencyViews();
    }

    /**
     * Initialize all the views from layout
     */
    private void initViews() {
        // Every field is filled from mProperty here, so this must run after onCreate has set
        // mProperty.
        lblTitleTextCount = (TextView) findViewById(R.id.lblTitleTextCount);
        lblDescriptionTextCount = (TextView) findViewById(R.id.lblDescriptionTextCount);
        progressView = (CircularProgressView) findViewById(R.id.progressView);

        // Each cross view gets this activity as its click listener, and onClick picks the field to
        // empty by view id.
        tvCrossTitle = (TextView) findViewById(R.id.tvCrossTitle);
        tvCrossTitle.setOnClickListener(this);

        tvCrossDescription = (TextView) findViewById(R.id.tvCrossDescription);
        tvCrossDescription.setOnClickListener(this);

        tvCrossPrice = (TextView) findViewById(R.id.tvCrossPrice);
        tvCrossPrice.setOnClickListener(this);

        tvCrossBath = (TextView) findViewById(R.id.tvCrossBath);
        tvCrossBath.setOnClickListener(this);

        tvCrossBedRoom = (TextView) findViewById(R.id.tvCrossBedRoom);
        tvCrossBedRoom.setOnClickListener(this);

        tvCrossArea = (TextView) findViewById(R.id.tvCrossArea);
        tvCrossArea.setOnClickListener(this);

        tvCrossAmenities = (TextView) findViewById(R.id.tvCrossAmenities);
        tvCrossAmenities.setOnClickListener(this);

        tvCrossLocation = (TextView) findViewById(R.id.tvCrossLocation);
        tvCrossLocation.setOnClickListener(this);

        tvCrossPhone = (TextView) findViewById(R.id.tvCrossPhone);
        tvCrossPhone.setOnClickListener(this);

        tvCrossPhone2 = (TextView) findViewById(R.id.tvCrossPhone2);
        tvCrossPhone2.setOnClickListener(this);

        tvCrossEmail = (TextView) findViewById(R.id.tvCrossEmail);
        tvCrossEmail.setOnClickListener(this);

        tvCrossContactBy = (TextView) findViewById(R.id.tvCrossContactBy);
        tvCrossContactBy.setOnClickListener(this);

        tvCrossContactPerson = (TextView) findViewById(R.id.tvCrossContactPerson);
        tvCrossContactPerson.setOnClickListener(this);


        tvPhotoCount = (TextView) findViewById(R.id.tvPhotoCount);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // The grid uses the column count shared with AddPropertyFragment; the span lookup makes
        // the item at position 0 fill a whole row, and every later item takes one column.
        GridLayoutManager manager = new GridLayoutManager(mContext, AddPropertyFragment.NUM_COLUMNS);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? AddPropertyFragment.NUM_COLUMNS : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.dp5);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fresh media list and an empty removal list are set up each time the views are built,
        // so nothing from an earlier edit carries over; the adapter is then bound to this exact
        // list instance.
        propertyImagesListAll = new ArrayList<PropertyPhoto>();
        propertyPhotosRemoved.clear();
        addPropertyImagesAdapter = new AddPropertyImagesAdapter(mContext, propertyImagesListAll);
        addPropertyImagesAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(addPropertyImagesAdapter);
        // The property's existing media is copied in after the adapter is bound, and
        // updatePropertyImage then refreshes both the count label and the grid.
        if (mProperty.getPhotoAndVideo() != null)
            propertyImagesListAll.addAll(mProperty.getPhotoAndVideo());
        updatePropertyImage();

        rlAddMorePhotos = (RelativeLayout) findViewById(R.id.rlAddMorePhotos);
        rlAddMorePhotos.setOnClickListener(this);

        // The editable type starts as the property's current category and rent flag, so validation
        // passes without a new choice and updatePropertyTypeView can display it.
        propertyType.setForRent(mProperty.isRent());
        propertyType.setTitle(mProperty.getCategory());
        propertyType.setTitleAr(mProperty.getCategoryAr());
        propertyType.setId(mProperty.getCategoryId());

        etPropertyType = (EditText) findViewById(R.id.etPropertyType);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etTitle.setText(mProperty.getTitle());
        // The counter shows the current length over a fixed 50; a 12-character title reads
        // "12/50", and the watcher below keeps it in step while the user types.
        lblTitleTextCount.setText(String.valueOf(mProperty.getTitle().length()) + "/50");
        // The length filter blocks input beyond Constants.TITLE_MAX_LENGTH characters, which also
        // bounds the counter.
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.TITLE_MAX_LENGTH)});
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lblTitleTextCount.setText(String.valueOf(charSequence.length()) + "/50");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etDescription = (EditText) findViewById(R.id.etDescription);
        etDescription.setText(mProperty.getDescription());
        // Same counter scheme as the title with a fixed "/150": 40 characters read "40/150". Input
        // is capped by Constants.DESCRIPTION_MAX_LENGTH.
        lblDescriptionTextCount.setText(String.valueOf(mProperty.getDescription().length()) + "/150");
        etDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.DESCRIPTION_MAX_LENGTH)});
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lblDescriptionTextCount.setText(String.valueOf(charSequence.length()) + "/150");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etCurrency = (EditText) findViewById(R.id.etCurrency);
        etCurrency.setOnClickListener(this);
        llBedRooms = (LinearLayout) findViewById(R.id.llBedRooms);
        llBathRooms = (LinearLayout) findViewById(R.id.llBathRooms);
        llPropertyType = (LinearLayout) findViewById(R.id.llPropertyType);
        llPropertyType.setOnClickListener(this);
        etPropertyPrice = (EditText) findViewById(R.id.etPrice);
        // The price field shows the property's base price, the same value updateProperty later
        // sends as "price".
        etPropertyPrice.setText(String.valueOf(mProperty.getBasePrice()));

        llRentType = (LinearLayout) findViewById(R.id.llRentType);
        llRentType.setOnClickListener(this);
        etRentType = (EditText) findViewById(R.id.etRentType);
        // For rent listings the stored rent key is kept in rentType to be sent back, while the
        // field shows its localized label from Helper.getRentType.
        if (mProperty.isRent()) {
            llRentType.setVisibility(View.VISIBLE);
            rentType = mProperty.getRentType();
            etRentType.setText(Helper.getRentType(mContext, mProperty.getRentType()));
        }
        tbIsNego = (ToggleButton) findViewById(R.id.tbIsNego);
        tbIsNego.setChecked(mProperty.isNegotiable());
        tvIsNego = (TextView) findViewById(R.id.tvIsNego);
        tvIsNego.setOnClickListener(this);
        etBathRooms = (EditText) findViewById(R.id.etBathRooms);
        etBathRooms.setText(String.valueOf(mProperty.getBath()));
        etBedRooms = (EditText) findViewById(R.id.etBedRooms);
        etBedRooms.setText(String.valueOf(mProperty.getBed()));

        tvAmenities = (TextView) findViewById(R.id.tvAmenities);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etPhoneNumber.setText(String.valueOf(mProperty.getPhone()));
        etPhoneNumber2 = (EditText) findViewById(R.id.etPhoneNumber2);
        etPhoneNumber2.setText(String.valueOf(mProperty.getPhone2()));
        tvAreaType = (TextView) findViewById(R.id.tvAreaType);

        // An empty stored area type falls back to the "Sq meter" key.
        if (mProperty.getArea_type().equalsIgnoreCase("")) {
            areaType = "Sq meter";
        } else {
            // A stored non-empty value is kept as the "Sq meter" or "Sq feet" key and sent back
            // unless the user picks an area type again; only the hint shows the localized label.
            areaType = mProperty.getArea_type();
        }

        // Any value other than "Sq meter" (compared ignoring case) shows the square-feet label, so
        // a stored "Sq feet" shows R.string.sqf.
        tvAreaType.setHint(areaType.equalsIgnoreCase("Sq meter") ? getString(R.string.sqm) : getString(R.string.sqf));
        tvAreaType.setOnClickListener(this);

        etArea = (EditText) findViewById(R.id.etArea);
        etArea.setText(String.valueOf(mProperty.getArea()));
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setText(mProperty.getEmail());
        etContactPerson = (EditText) findViewById(R.id.etContactPerson);
        etContactPerson.setText(mProperty.getContactPerson());
        spContactBy = (Spinner) findViewById(R.id.spContactBy);

        // Spinner order is both, email, phone. processProperty sends the selected position
        // unchanged as the contactBy value.
        contactByList = new String[]{getString(R.string.both), getString(R.string.email), getString(R.string.phone)};
        contactByAdapter = getArrayAdapter(contactByList, getString(R.string.contact_me_by));

        spContactBy.setAdapter(contactByAdapter);
        int selectedIndex = 0;
        // Maps the stored contact method to a spinner position: CONTACT_BY_BOTH gives 0,
        // CONTACT_BY_EMAIL gives 1, and any other value gives 2, the phone entry.
        if (mProperty.getContactBy() != Constants.CONTACT_BY_BOTH) {
            if (mProperty.getContactBy() == Constants.CONTACT_BY_EMAIL) {
                selectedIndex = 1;
            } else {
                selectedIndex = 2;
            }
        }
        spContactBy.setSelection(selectedIndex);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLocation.setOnClickListener(this);

        // A local copy of the address that the map screen's result later replaces; processProperty
        // reads the coordinates and address from here, not from mProperty.
        propertyAddress = new LocalAddress();
        propertyAddress.setCity(mProperty.getCity());
        propertyAddress.setCompleteAddress(mProperty.getAddress());

        // An empty latitude or longitude string falls back to a fixed default coordinate, the same
        // pair updateLocation uses; any non-empty value must parse as a double or Double.valueOf
        // throws NumberFormatException.
        propertyAddress.setLat(mProperty.getLatitude().isEmpty() ? 29.3735973 : Double.valueOf(mProperty.getLatitude()));
        propertyAddress.setLng(mProperty.getLongitude().isEmpty() ? 47.9745431 : Double.valueOf(mProperty.getLongitude()));


        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        ivLocation.setOnClickListener(this);

        // Passes the raw stored strings, so the static map uses its default centre only when both
        // are empty.
        updateLocation(mProperty.getLatitude(), mProperty.getLongitude());

        // Looks up the same view as above; its click opens the facility chooser.
        tvAmenities = (TextView) findViewById(R.id.tvAmenities);
        tvAmenities.setOnClickListener(this);

        tvPreviewProperty = (TextView) findViewById(R.id.tvPreviewProperty);
        tvPreviewProperty.setOnClickListener(this);

        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        cbContactByPhone = (CheckBox) findViewById(R.id.cbContactByPhone);
        tvContactByPhone = (TextView) findViewById(R.id.tvContactByPhone);
        tvContactByPhone.setOnClickListener(this);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);

        // Runs last because it reads, and may clear, the bedroom, bathroom and rent-type views
        // bound above.
        updatePropertyTypeView();
    }

    /**
     * Rebuilds the amenity text from the shared facility list. Each selected entry is appended
     * with ", ", so two selected titles A and B give "A, B, ", and no selection leaves the text
     * empty.
     */
    private void updateAmenities() {
        tvAmenities.setText("");
        // The append loop is posted to the UI thread, while the clear above runs on the calling
        // thread first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < propertyFacilityList.size(); i++) {
                    if (propertyFacilityList.get(i).isSelected()) {
                        if (isEnglish) {
                            tvAmenities.append(propertyFacilityList.get(i).getTitle() + ", ");
                        } else {
                            tvAmenities.append(propertyFacilityList.get(i).getTitleAr() + ", ");
                        }
                    }
                }
            }
        });
    }

    /**
     * Show the address and its static map
     */
    private void updateLocation(String latitude, String longitude) {
        // Builds a static map image URL with its marker at the centre; latitude "29.5" and
        // longitude "48.0" give
        // "...center=29.5,48.0&markers=29.5,48.0&zoom=15.0&size=1920x1080&sensor=true".
        String staticMapURL = "http://maps.google.com/maps/api/staticmap?center=";
        // The fixed default pair is used only when both strings are empty; a single empty value
        // goes into the URL as it is.
        if (latitude.isEmpty() && longitude.isEmpty()) {
            staticMapURL = staticMapURL + "29.3735973,47.9745431" + "&markers=" + "29.3735973,47.9745431";
        } else {
            staticMapURL = staticMapURL + latitude + "," + longitude + "&markers=" + latitude + "," + longitude;
        }
        staticMapURL = staticMapURL + "&zoom=" + "15.0" + "&size=1920x1080&sensor=true";

        // Glide loads the map image asynchronously into ivLocation. The address text comes from
        // propertyAddress, not from the two coordinates passed in.
        Glide.with(mContext).load(staticMapURL).into(ivLocation);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLocation.setText(propertyAddress.getCompleteAddress());
            }
        });
    }

    /**
     * Keeps the added-photos count and the grid in step with propertyImagesListAll; call it after
     * every add or removal.
     */
    private void updatePropertyImage() {
        tvPhotoCount.setText(getString(R.string.added_photos, String.valueOf(propertyImagesListAll.size())));
        addPropertyImagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Recycler view item click listener
     */
    @Override
    public void onItemClick(View view, int position) {
        // Only the delete button inside an item is handled; other item views are ignored.
        switch (view.getId()) {
            case R.id.btnDelete: {
                // An item with a positive property id already exists on the server, so it is
                // recorded for removal in updateProperty; a locally added item (id -1) is just
                // dropped. Removing by position shifts every later item down one place.
                if (propertyImagesListAll.get(position).getPropertyId() > 0) {
                    propertyPhotosRemoved.add(propertyImagesListAll.get(position));
                }
                propertyImagesListAll.remove(position);
                updatePropertyImage();
            }
            break;
            default:
                break;
        }

    }

    /**
     * view on click listener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Currency, type, map and amenity choices open other activities whose results come
            // back as EventBus events handled in onMessageEvent, not as activity results.
            case R.id.etCurrency: {
                Intent intent = new Intent(mContext, ChoseCurrency.class);
                intent.putExtra("data", "ChoseCurrency");
                startActivity(intent);
                Helper.runAnimation(EditProperty.this);
            }
            break;
            // Preview and update share processProperty; the flag chooses between opening the
            // detail screen and sending to the server.
            case R.id.tvPreviewProperty: {
                processProperty(true);
            }
            break;
            case R.id.tvCancel: {
                onBackPressed();
            }
            break;
            case R.id.btnUpdate: {
                processProperty(false);
            }
            break;
            case R.id.llRentType:
                showRentTypeList();
                break;
            case R.id.tvIsNego:
                // Tapping the label flips the toggle, so the whole row acts as one control.
                if (tbIsNego.isChecked()) {
                    tbIsNego.setChecked(false);
                } else {
                    tbIsNego.setChecked(true);
                }
                break;
            case R.id.tvContactByPhone:
                // Same label-flips-control pattern for the phone checkbox.
                if (cbContactByPhone.isChecked()) {
                    cbContactByPhone.setChecked(false);
                } else {
                    cbContactByPhone.setChecked(true);
                }
                break;
            case R.id.tvLocation:
            case R.id.ivLocation: {
                // The map screen receives the current coordinates as strings; the address it
                // chooses returns as EVENT_UPDATE_MAP.
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra("lat", String.valueOf(propertyAddress.getLat()));
                intent.putExtra("lng", String.valueOf(propertyAddress.getLng()));
                startActivity(intent);
                Helper.runAnimation(EditProperty.this);
            }
            break;
            case R.id.tvAreaType:
                showAreaTypeList();
                break;
            case R.id.tvAmenities: {
                Intent intent = new Intent(mContext, ChooseFacilityActivity.class);
                intent.putExtra("id", "1");
                startActivity(intent);
                Helper.runAnimation(EditProperty.this);
            }
            break;
            case R.id.tvCrossTitle: {
                clearText(etTitle);
            }
            break;
            case R.id.tvCrossDescription: {
                clearText(etDescription);
            }
            break;
            case R.id.tvCrossPrice: {
                clearText(etPropertyPrice);
            }
            break;
            case R.id.tvCrossBedRoom: {
                clearText(etBedRooms);
            }
            break;
            case R.id.tvCrossBath: {
                clearText(etBathRooms);
            }
            break;
            case R.id.tvCrossArea: {
                clearText(etArea);
            }
            break;
            case R.id.tvCrossAmenities: {
                // Clearing only empties the amenity text; the selected flags in
                // propertyFacilityList stay as they are and are still sent on save.
                tvAmenities.setText("");
            }
            break;
            case R.id.tvCrossLocation: {
                // Clearing only empties the label; propertyAddress keeps its coordinates and
                // address, and those are still saved.
                tvLocation.setText("");
            }
            break;
            case R.id.tvCrossPhone: {
                clearText(etPhoneNumber);
            }
            break;
            case R.id.tvCrossPhone2: {
                clearText(etPhoneNumber2);
            }
            break;

            case R.id.tvCrossEmail: {
                clearText(etEmail);
            }
            break;
            case R.id.tvCrossContactPerson: {
                clearText(etContactPerson);
            }
            break;
            case R.id.llPropertyType: {
                // The chosen type returns as EVENT_UPDATE_PROPERTY, which reapplies the room and
                // rent-type rules.
                Intent choosePropertyType = new Intent(mContext, ChoosePropertyType.class);
                startActivity(choosePropertyType);
                Helper.runAnimation(EditProperty.this);
            }
            break;
            // Adding media goes through the permission check in showMediaTypeDialog before any
            // picker opens.
            case R.id.rlAddMorePhotos: {
                showMediaTypeDialog(view);
            }
            break;
        }
    }

    private void showAreaTypeList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog lists square feet first and square metres second; the picked index sets both
        // the hint label and the key stored in areaType.
        String[] areaTypeList = new String[]{getString(R.string.sqf), getString(R.string.sqm)};
        builder.setItems(areaTypeList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        tvAreaType.setHint(getString(R.string.sqf));
                        areaType = "Sq feet";
                        break;
                    case 1:
                        areaType = "Sq meter";
                        tvAreaType.setHint(getString(R.string.sqm));
                        break;
                }
            }
        });
        // create the dialog and show it
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void clearText(EditText et) {
        // A null field is ignored rather than cleared.
        if (et != null)
            et.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void showMediaTypeDialog(View view) {
        Helper.hideSoftKeybord(mContext, view);
        // On API 23 and later, if any of camera, read storage or write storage is not granted, all
        // three are requested together and the picker opens from onRequestPermissionsResult; on
        // older versions the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_REQUEST_CODE);
        } else {
            chooseMediaType();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this activity's request code are handled. Any denied entry blocks the
        // picker and shows the camera-permission message, while an empty result array counts as
        // all granted.
        if (requestCode == Constants.MY_REQUEST_CODE) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    allPermissionGranted = false;
            }
            if (allPermissionGranted) {
                chooseMediaType();
            } else {
                Helper.showToast(mContext, getString(R.string.camera_permissions));
            }
        }
    }

    public void chooseMediaType() {
        // Offers camera, gallery images, gallery video and cancel; picker results arrive in
        // onActivityResult under the library's request codes.
        final CharSequence[] items = {getString(R.string.take_photo),
                getString(R.string.choose_from_gallery),
                getString(R.string.choose_video_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Helper.wrapInCustomfont(mContext, getString(R.string.choose_image)));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Both image modes compress to JPG scaled to 600 by 600 and allow several
                    // images in one pick.
                    new ImagePicker.Builder(EditProperty.this)
                            .mode(ImagePicker.Mode.CAMERA)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(true)
                            .enableDebuggingMode(true)
                            .build();
                } else if (item == 1) {
                    new ImagePicker.Builder(EditProperty.this)
                            .mode(ImagePicker.Mode.GALLERY)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(true)
                            .enableDebuggingMode(true)
                            .build();
                } else if (item == 2) {
                    // Only one video per listing: the video picker opens only while no video item
                    // is in the list, otherwise a message is shown. The progress view shown here
                    // is hidden on an empty result or when EVENT_UPDATE_PROPERTY_IMAGES arrives.
                    if (!haveVideo()) {
                        progressView.setVisibility(View.VISIBLE);
                        new VideoPicker.Builder(EditProperty.this)
                                .mode(VideoPicker.Mode.GALLERY)
                                .directory(VideoPicker.Directory.DEFAULT)
                                .enableDebuggingMode(false)
                                .extension(VideoPicker.Extension.MP4)
                                .build();
                    } else {
                        Helper.showToast(mContext, getString(R.string.single_video_message));
                    }
                } else if (item == 3) {
                    dialog.dismiss();
                } else if (item == 4) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image paths are appended as new items with both ids -1, marking them as not yet
        // uploaded, and cropping starts at the first new index. With 4 items listed and 2 picked,
        // the new items sit at 4 and 5, and the cropper gets start index 4.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");
            if (mPaths != null && mPaths.size() > 0) {
                int cropStartIndex = propertyImagesListAll.size();
                for (int i = 0; i < mPaths.size(); i++) {
                    PropertyPhoto propertyPhoto = new PropertyPhoto(-1, -1, mPaths.get(i));
                    propertyImagesListAll.add(propertyPhoto);
                }
                updatePropertyImage();
                if (cropStartIndex <  propertyImagesListAll.size()) {
                    Intent intent = new Intent(mContext, CropImageActivity.class);
                    intent.putExtra("is_add", false);
                    intent.putExtra("cropping_start_index", cropStartIndex);
                    startActivity(intent);
                }
            }
        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // A picked video is appended the same way using the four-argument constructor, and the
            // trimmer gets its index as the start; an empty result hides the progress view shown
            // when the picker opened.
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_VIDEO_PATH");
            if (mPaths != null && mPaths.size() > 0) {
                int cropStartIndex = propertyImagesListAll.size();
                for (int i = 0; i < mPaths.size(); i++) {
                    propertyImagesListAll.add(new PropertyPhoto(-1, -1, mPaths.get(i), ""));
                }
                startVideoTimmerActivity(cropStartIndex);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open Videotrim activity
     */
    private void startVideoTimmerActivity(int cropStartIndex) {
        Debuger.e(TAG, "startVideoTimmerActivity");
        // Passes the same extras as the image cropper: the add flag false and the index of the
        // first new item.
        Intent intent = new Intent(mContext, VideoTrimmerActivity.class);
        intent.putExtra("is_add", false);
        intent.putExtra("cropping_start_index", cropStartIndex);
        startActivity(intent);
    }

    private void processProperty(boolean isPreview) {
        // Nothing happens unless isValidated passes, and isValidated shows a message for the first
        // missing field.
        if (isValidated()) {

            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
            // The spinner position itself becomes the contactBy value, matching the both, email,
            // phone order set in initViews.
            int contactById = 0;
            contactById = spContactBy.getSelectedItemPosition();

            // Only the city is taken from the lookup for the current coordinates; the complete
            // address stays as initViews or the map event set it.
            LocalAddress tempAddress = Helper.getAddressFromLatLng(mContext, propertyAddress.getLat(), propertyAddress.getLng());
            propertyAddress.setCity(tempAddress.getCity());
            // property is the same object as mProperty, so every setter below changes mProperty
            // itself; setId and setUserId write back the values it already holds.
            Property property = mProperty;

            property.setId(mProperty.getId());
            property.setUserId(mProperty.getUserId());
            property.setTitle(etTitle.getText().toString());
            // Rent flag, category id and category title come from the editable propertyType, so a
            // new type choice takes effect here.
            property.setRent(propertyType.isForRent() ? 1 : 0);
            property.setCategoryId(propertyType.getId());
            property.setRentType(rentType);
            property.setCategory(propertyType.getTitle());
            property.setCity(propertyAddress.getCity());
            property.setAddress(propertyAddress.getCompleteAddress());
            property.setLatitude(String.valueOf(propertyAddress.getLat()));
            property.setLongitude(String.valueOf(propertyAddress.getLng()));
            property.setPrice(etPropertyPrice.getText().toString());
            property.setArea(etArea.getText().toString());
            property.setArea_type(areaType);
            property.setIsNegotiable(tbIsNego.isChecked() ? 1 : 0);
            property.setContactBy(contactById);
            property.setEmail(etEmail.getText().toString());
            property.setPhone(etPhoneNumber.getText().toString());
            property.setPhone2(etPhoneNumber2.getText().toString());
            // Bed and bath fields are cleared for some property types
            property.setBath(etBathRooms.getText().toString().isEmpty() ? 0 : Integer.parseInt(etBathRooms.getText().toString()));
            // As with bath, an empty bed field becomes 0; any other text must parse as an int or
            // Integer.parseInt throws NumberFormatException.
            property.setBed(etBedRooms.getText().toString().isEmpty() ? 0 : Integer.parseInt(etBedRooms.getText().toString()));
            property.setContactPerson(etContactPerson.getText().toString());
            property.setDescription(etDescription.getText().toString());
            property.setBaseCurrencyId(appCurrency.getId());
            // The price text is stored as both price and base price, and updateProperty sends the
            // base price.
            property.setBasePrice(etPropertyPrice.getText().toString());
            property.setBaseCurrencyName(isEnglish ? appCurrency.getTitle() : appCurrency.getTitleAr());

            // The media list is passed by reference, so the property and the grid share one list.
            property.setPhotos(propertyImagesListAll);
            // Only selected facilities are copied into the property, in catalogue order.
            ArrayList<PropertyFacilities> facilityList = new ArrayList<>();
            for (int i = 0; i < propertyFacilityList.size(); i++) {
                if (propertyFacilityList.get(i).isSelected()) {
                    facilityList.add(propertyFacilityList.get(i));
                }
            }
            property.setPropertyFacilities(facilityList);
            // The dialog closes before either branch; updateProperty opens its own saving dialog.
            MyProgressDialog.getInstance(mContext).cancel();
            if (isPreview) {
                // Preview serializes the edited property with Gson and marks the detail screen as
                // a preview; nothing is sent to the server.
                Intent intent = new Intent(mContext, PropertyDetailActivity.class);
                intent.putExtra("data", new Gson().toJson(property));
                intent.putExtra("is_preview", true);
                startActivity(intent);
                Helper.runAnimation(EditProperty.this);
            } else {
                updateProperty(property);
            }
        }
    }

    private void updateProperty(Property property) {
        newPropertyId = property.getId();
        // Every field goes as a text part of a multipart request, with numbers and flags turned
        // into strings first; a negotiable listing sends isNegotiable "1".
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("user_id", APIHelper.createPartFromString(String.valueOf(property.getUserId())));
        map.put("title", APIHelper.createPartFromString(property.getTitle()));
        map.put("city", APIHelper.createPartFromString(property.getCity()));
        map.put("address", APIHelper.createPartFromString(property.getAddress()));
        map.put("price", APIHelper.createPartFromString(property.getBasePrice()));
        map.put("area", APIHelper.createPartFromString(property.getArea()));
        map.put("area_type", APIHelper.createPartFromString(property.getArea_type()));
        map.put("category_id", APIHelper.createPartFromString(String.valueOf(property.getCategoryId())));
        map.put("isNegotiable", APIHelper.createPartFromString(String.valueOf(property.getIsNegotiable())));
        map.put("contactBy", APIHelper.createPartFromString(String.valueOf(property.getContactBy())));
        map.put("email", APIHelper.createPartFromString(property.getEmail()));
        map.put("phone", APIHelper.createPartFromString(property.getPhone()));
        map.put("phone2", APIHelper.createPartFromString(property.getPhone2()));
        map.put("bath", APIHelper.createPartFromString(String.valueOf(property.getBath())));
        map.put("bed", APIHelper.createPartFromString(String.valueOf(property.getBed())));
        map.put("latitude", APIHelper.createPartFromString(property.getLatitude()));
        map.put("longitude", APIHelper.createPartFromString(property.getLongitude()));
        map.put("rent", APIHelper.createPartFromString(property.isRent() ? "1" : "0"));
        map.put("rent_type", APIHelper.createPartFromString(property.getRentType()));
        map.put("contactPerson", APIHelper.createPartFromString(property.getContactPerson()));
        map.put("description", APIHelper.createPartFromString(property.getDescription()));
        map.put("id", APIHelper.createPartFromString(String.valueOf(newPropertyId)));
        map.put("currency", APIHelper.createPartFromString(String.valueOf(appCurrency.getId())));
        // Each selected facility id goes in its own indexed part: two facilities with ids 3 and 8
        // send "facilities[0]" as 3 and "facilities[1]" as 8.
        for (int i = 0; i < property.getPropertyFacilities().size(); i++) {
            map.put("facilities[" + i + "]", APIHelper.createPartFromString(String.valueOf(property.getPropertyFacilities().get(i).getId())));
        }
        // Removed photos become one comma-joined id string with a trailing comma, so ids 12 and 15
        // give "12,15,". A removed video goes in "removeVideo", and if there are several the last
        // put wins. "removeImages" is sent whenever anything was removed, as an empty string when
        // only a video was removed.
        StringBuilder removeImages = new StringBuilder();
        if (propertyPhotosRemoved.size() > 0) {
            for (int i = 0; i < propertyPhotosRemoved.size(); i++) {
                if (propertyPhotosRemoved.get(i).getMediaType() == PropertyPhoto.PropertyMediaType.PHOTO) {
                    removeImages.append(propertyPhotosRemoved.get(i).getId()).append(",");
                } else if (propertyPhotosRemoved.get(i).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
                    map.put("removeVideo", APIHelper.createPartFromString(String.valueOf(propertyPhotosRemoved.get(i).getId())));
                }
            }
            map.put("removeImages", APIHelper.createPartFromString(removeImages.toString()));
        }
        MultipartBody.Part imageFilePart = null;
        // An image part is attached only when imageFile is already set; otherwise the request
        // carries only the text fields.
        if (imageFile != null) {
            imageFilePart = APIHelper.prepareFilePart("image", imageFile);
        }

        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.saving));
        APIHelper.getInstance().updateProperty(imageFilePart, map).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // Only a successful HTTP response whose body status is true starts the media
                // uploads, and the dialog stays open until gotoBack. A false status shows the
                // server's message; any other response or a network failure closes the dialog with
                // a generic message.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    imageFile = null;
                    WebResponse webResponse = response.body();
                    if (webResponse.getStatus()) {
                        uploadPropertyImages();
                    } else {
                        MyProgressDialog.getInstance(mContext).cancel();
                        Helper.showToast(mContext, webResponse.getMessage());
                    }
                } else {
                    MyProgressDialog.getInstance(mContext).cancel();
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

    /**
     * iterate all photos and videos and upload them
     */
    private void uploadPropertyImages() {
        // Walks the media list recursively from imagesIndex. Server-stored items are skipped, and
        // each new item is uploaded, with the upload callback advancing the index and calling back
        // here, so uploads run strictly one after another. Past the end, the first new video's
        // file is sent, then the screen closes. With [stored photo, new photo, new video], index 0
        // is skipped, index 1 goes as "image", index 2's thumbnail as "video_thumbnail", then the
        // video file as "video".
        if (imagesIndex < propertyImagesListAll.size()) {
            // A skipped item advances the index without any network call.
            if (propertyImagesListAll.get(imagesIndex).getPropertyId() > 0) {
                imagesIndex++;
                uploadPropertyImages();
            } else {
                uploadImage();
            }
        } else {
            String videoPath = getVideoPath();
            if (videoPath == null) {
                gotoBack();
            } else {
                uploadVideo(videoPath);
            }
        }
    }


    /**
     * Go back when all photos and video are uploaded
     */
    private void gotoBack() {
        // Closes the dialog, shows the success message and leaves the screen; it runs after the
        // video request ends, even when that request failed.
        MyProgressDialog.getInstance(mContext).cancel();
        Helper.showToast(mContext, Helper.wrapInCustomfont(mContext, getString(R.string.updated_successfully)));
        onBackPressed();
    }

    /**
     * Check if video already added of list of image and videos
     */
    private boolean haveVideo() {
        // Counts any video, whether stored or newly added, so the one-video rule also covers a
        // video already on the server.
        boolean result = false;
        for (int i = 0; i < propertyImagesListAll.size(); i++) {
            if (propertyImagesListAll.get(i).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get video path from image and video list of this property
     */
    private String getVideoPath() {
        // Unlike haveVideo, only a video not yet on the server (property id 0 or less) matches.
        // The first match is returned, or null when there is none, and a null makes
        // uploadPropertyImages finish without a video upload.
        String video = null;
        for (int i = 0; i < propertyImagesListAll.size(); i++) {
            if (propertyImagesListAll.get(i).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO && propertyImagesListAll.get(i).getPropertyId() <= 0) {
                video = propertyImagesListAll.get(i).getVideoPath();
                break;
            }
        }
        return video;
    }

    /**
     * Upload image
     */
    private void uploadImage() {
        // For a video item, the image path is its thumbnail and is sent under "video_thumbnail";
        // photos go under "image". The property id part ties the upload to the edited listing.
        imageFile = new File(propertyImagesListAll.get(imagesIndex).getImage());
        if (imageFile != null) {
            String partName = "image";
            if (propertyImagesListAll.get(imagesIndex).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
                partName = "video_thumbnail";
            }
            imageFilePart = APIHelper.prepareFilePart(partName, imageFile);
            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.uploading_images));
            HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
            map.put("property_id", APIHelper.createPartFromString(String.valueOf(newPropertyId)));
            APIHelper.getInstance().uploadImage(imageFilePart, map).enqueue(new Callback<WebResponse>() {
                @Override
                public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                    if (response != null && response.isSuccessful()) {
                        int statusCode = response.code();
                        imageFile = null;
                        WebResponse webResponse = response.body();
                    } else {
                        Helper.invalidServerResponse(mContext);
                    }
                    // Whether or not the server accepted the file, the index advances and the
                    // chain continues, so one failed upload does not stop the rest.
                    imagesIndex++;
                    uploadPropertyImages();
                }

                @Override
                public void onFailure(Call<WebResponse> call, Throwable t) {
                    // A network failure closes the dialog and shows a message, yet the chain still
                    // moves on, and the next upload shows the dialog again.
                    MyProgressDialog.getInstance(mContext).cancel();
                    Helper.noNetworkMessage(mContext);
                    imagesIndex++;
                    uploadPropertyImages();
                }
            });
        } else {
            imagesIndex++;
            uploadPropertyImages();
        }
    }

    /**
     * Upload video
     */
    private void uploadVideo(String videoPath) {
        // Last step of the save: sends the video file as "video" through the same upload call used
        // for images, along with the property id.
        HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
        map.put("property_id", APIHelper.createPartFromString(String.valueOf(newPropertyId)));
        imageFile = new File(videoPath);
        if (imageFile != null) {
            MultipartBody.Part imageFilePart = APIHelper.prepareFilePart("video", imageFile);
            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.uploading_video));
            APIHelper.getInstance().uploadImage(imageFilePart, map).enqueue(new Callback<WebResponse>() {
                @Override
                public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                    if (response != null && response.isSuccessful()) {
                        int statusCode = response.code();
                        WebResponse webResponse = response.body();
                    } else {
                        Helper.invalidServerResponse(mContext);
                    }
                    // A success, a server error and a network failure all end in gotoBack, so the
                    // screen closes once this one request completes.
                    gotoBack();
                }

                @Override
                public void onFailure(Call<WebResponse> call, Throwable t) {
                    MyProgressDialog.getInstance(mContext).cancel();
                    Helper.noNetworkMessage(mContext);
                    gotoBack();
                }
            });
        } else {
            gotoBack();
        }
    }

    private void getFacilities() {
        // Another property's selections from earlier in the session are dropped first.
        propertyFacilityList.clear();
        // Runs asynchronously; the selections and the amenity text are applied only when the
        // response arrives.
        APIHelper.getInstance().getFacilities().enqueue(new Callback<PropertyFacilitiesResponse>() {
            @Override
            public void onResponse(Call<PropertyFacilitiesResponse> call, Response<PropertyFacilitiesResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyFacilitiesResponse facilitiesResponse = response.body();
                    if (facilitiesResponse.getStatus()) {
                        // The list is cleared again before the catalogue is added, because the
                        // earlier clear ran before the request was sent.
                        propertyFacilityList.clear();
                        propertyFacilityList.addAll(facilitiesResponse.getPropertyFacilities());
                        // Marks each catalogue entry whose id matches any of the property's stored
                        // facilities: stored ids 2 and 5 select those two entries, and the rest
                        // keep the flag the server returned. Every pair is compared, so the work
                        // grows with catalogue size times stored count.
                        for (int i = 0; i < propertyFacilityList.size(); i++) {
                            for (int j = 0; j < mProperty.getPropertyFacilities().size(); j++) {
                                if (propertyFacilityList.get(i).getId() == mProperty.getPropertyFacilities().get(j).getId()) {
                                    propertyFacilityList.get(i).setSelected(true);
                                }
                            }
                        }
                        updateAmenities();
                    } else {
                        Toast.makeText(mContext, facilitiesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                // Runs after every response branch and closes the loading dialog opened in
                // onCreate.
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyFacilitiesResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /**
     * validate all fields
     */
    public boolean isValidated() {
        // Checks fields in a fixed order and reports only the first empty one: an empty title and
        // an empty email show just the title message. Only title, property type, description,
        // price, email and contact person are required; phone, area and location may be left
        // empty.
        boolean valid = false;
        if (etTitle.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.title));
        } else if (propertyType.getId() == -1) {
            showRequiredToast(getString(R.string.property_type));
        } else if (etDescription.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.description));
        } else if (etPropertyPrice.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.price));
        } else if (etEmail.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.email));
        } else if (etContactPerson.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.contact_person));
        } else {
            valid = true;
        }
        return valid;
    }

    private void showRequiredToast(String mesage) {
        // The message is the field label, a space, then the required-field text.
        Helper.showToast(mContext, mesage + " " + getString(R.string.field_is_required));
    }

    /**
     * Arraylist adapter for spinner
     */
    private ArrayAdapter<String> getArrayAdapter(String[] strList, String lable) {
        // Loads the given labels in array order on a custom item layout, so spinner positions
        // equal the array indices that processProperty sends as contactBy.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_layout_edit_property) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(R.id.spinnerTarget)).setText("");
                    ((TextView) v.findViewById(R.id.spinnerTarget)).setHint(getItem(getCount()));
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapter.addAll(strList);
        return arrayAdapter;
    }


    /**
     * Show the selected currency
     */
    private void updateCurrencyViews() {
        // appCurrency is null only before the first currency event, so the property's stored
        // currency seeds it; after EVENT_UPDATE_CURRENCY the chosen currency is shown instead. Its
        // id is what processProperty and updateProperty send.
        if (appCurrency == null) {
            appCurrency = new AppCurrency();
            appCurrency.setId(mProperty.getBaseCurrencyId());
            appCurrency.setTitle(mProperty.getBaseCurrencyName());
            appCurrency.setTitleAr(mProperty.getBaseCurrencyNameAr());
        }
        if (isEnglish) {
            etCurrency.setText(appCurrency.getTitle());
        } else {
            etCurrency.setText(appCurrency.getTitleAr());
        }
    }

    private void updatePropertyTypeView() {
        // An empty title means no type is set; otherwise the localized title is joined with a
        // for-rent or for-sale label.
        if (!propertyType.getTitle().isEmpty()) {
            String pType = "";
            if (isEnglish) {
                pType = propertyType.getTitle();
            } else {
                pType = propertyType.getTitleAr();
            }
            etPropertyType.setText(pType + " " + (propertyType.isForRent() ? getString(R.string.for_rent) : getString(R.string.for_sale)));
        } else {
            etPropertyType.setText("");
        }

        // For land lots and commercial buildings the room fields are emptied and hidden, so
        // processProperty saves 0 beds and 0 baths. Switching back to another type shows the rows
        // again but does not restore the old numbers.
        if (propertyType.getId() == Constants.PROPERTY_CAT_LAND_LOT_ID || propertyType.getId() == Constants.PROPERTY_CAT_COMMERCIAL_BUILDING_ID) {
            etBedRooms.setText("");
            etBathRooms.setText("");
            llBedRooms.setVisibility(View.GONE);
            llBathRooms.setVisibility(View.GONE);
        } else {
            llBedRooms.setVisibility(View.VISIBLE);
            llBathRooms.setVisibility(View.VISIBLE);
        }

        // A type not for rent clears rentType, so a sale listing sends an empty rent_type.
        if (propertyType.isForRent()) {
            llRentType.setVisibility(View.VISIBLE);
        } else {
            llRentType.setVisibility(View.GONE);
            rentType = "";
        }
    }


    private void showRentTypeList() {
        // Shows localized rent periods. The picked position sets the key stored in rentType ("Day"
        // through "Year") while the field shows the chosen label, and Cancel leaves both
        // unchanged.
        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(mContext);
        builderSingle.setTitle(getString(R.string.rent_type));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.rent_type_day));
        arrayAdapter.add(getString(R.string.rent_type_week));
        arrayAdapter.add(getString(R.string.rent_type_month));
        arrayAdapter.add(getString(R.string.rent_type_year));

        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        rentType = "Day";
                        break;
                    case 1:
                        rentType = "Week";
                        break;
                    case 2:
                        rentType = "Month";
                        break;
                    case 3:
                        rentType = "Year";
                        break;
                }
                String strName = arrayAdapter.getItem(which);
                etRentType.setText(strName);
            }
        });
        builderSingle.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEventType() == MessageEvent.EVENT_UPDATE_PROPERTY) {
            // Copies the chosen type into the existing propertyType object, then reapplies the
            // room and rent-type rules.
            propertyType.setId(event.getPropertyType().getId());
            propertyType.setTitle(event.getPropertyType().getTitle());
            propertyType.setTitleAr(event.getPropertyType().getTitleAr());
            propertyType.setForRent(event.getPropertyType().isForRent());

            updatePropertyTypeView();
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_CURRENCY) {
            appCurrency = event.getAppCurrency();
            updateCurrencyViews();
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_MAP) {
            // The map screen's address replaces propertyAddress entirely, and its coordinates
            // refresh the static map.
            propertyAddress = event.getAddress();
            updateLocation(String.valueOf(propertyAddress.getLat()), String.valueOf(propertyAddress.getLng()));
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_AMENITIES) {
            // Selections in the shared static list are changed outside this activity, so here the
            // amenity text is only rebuilt from that list.
            updateAmenities();
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_PROPERTY_IMAGES) {
            // Arrives once cropping or trimming has finished; it hides the progress view shown
            // when a video was picked and redraws the grid.
            progressView.setVisibility(View.GONE);
            addPropertyImagesAdapter.notifyDataSetChanged();
        }
    }
}
