/*
 * Collects a new property listing in a form, lets the user attach photos and at most one video,
 * and either previews the listing or posts it to the server. Choices made on other screens
 * (property type, currency, map point, edited images) come back as EventBus MessageEvents that
 * onMessageEvent turns into updates of propertyType, appCurrency, propertyAddress and the photo
 * grid. Submitting runs processProperty, which validates and builds a Property, then addProperty,
 * whose returned property id starts a chain of one-at-a-time uploads: uploadPropertyImages,
 * uploadImage once per list entry, uploadVideo when a video is present, and finally goToSuccess.
 * The photo list and the facility list are public static fields, so other classes can reach the
 * same lists this form fills and reads. Once the map is ready and location permission is held, a
 * fused-location client starts, and the last known device position is geocoded into
 * propertyAddress.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.AddPropertySuccess;
import alravo.designed.com.ChooseFacilityActivity;
import alravo.designed.com.ChoosePropertyType;
import alravo.designed.com.ChoseCurrency;
import alravo.designed.com.CropImageActivity;
import alravo.designed.com.MapActivity;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.SubscribeActivity;
import alravo.designed.com.VideoTrimmerActivity;
import alravo.designed.com.adapters.AddPropertyImagesAdapter;
import alravo.designed.com.adapters.MapWindowAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.decorator.ItemOffsetDecoration;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.AddPropertyResponse;
import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.LocalAddress;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyFacilities;
import alravo.designed.com.model.PropertyFacilitiesResponse;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.PropertyTypeResponse;
import alravo.designed.com.model.User;
import alravo.designed.com.model.WebResponse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import info.hoang8f.android.segmented.SegmentedGroup;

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

/**
 * Serves as its own listener for photo-tile clicks, view clicks, map readiness, Play services
 * connection events and location updates, so every callback below runs on this one instance and
 * shares its fields.
 */
public class AddPropertyFragment extends Fragment implements OnItemClickListener, View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Tag passed to Debuger for every log line written here.
     */
    private static final String TAG = "AddPropertyFragment";
    /**
     * Bundle key for the int that newInstance stores and onCreateView reads to choose
     * propertyAgentType.
     */
    private static final String ARG_DATA = "position";
    /**
     * Column count of the photo grid; the span lookup also gives the first tile this many columns,
     * so it fills a whole row.
     */
    public static int NUM_COLUMNS = 3;
    /**
     * Static, so it outlives each fragment instance; getFacilities replaces its contents,
     * processProperty sends only the entries whose selected flag is set, and clearAddPropertyForm
     * clears every flag.
     */
    public static ArrayList<PropertyFacilities> propertyFacilityList = new ArrayList<>();
    /**
     * Holds photos and video entries in grid order; each onCreateView points it at a new list, and
     * the adapter, the upload chain and getPropertyVideo all read whichever list it holds at that
     * moment.
     */
    public static List<PropertyPhoto> propertyImagesList;
    /**
     * An id of -1 with an empty title means no type is chosen yet; isValidated rejects id -1, and
     * EVENT_UPDATE_PROPERTY fills this object in place.
     */
    PropertyTypeResponse.PropertyType propertyType = new PropertyTypeResponse.PropertyType(-1, "");
    AddPropertyFragment fragment;
    Context mContext;
    EditText etPhoneNumber, etPhoneNumber2, etEmail, etArea, etPropertyPrice, etBedRooms, etBathRooms, etTitle, etDescription,
            etContactPerson, etUnits;
    /**
     * Loaded from the session on first use in updateCurrencyViews and replaced by
     * EVENT_UPDATE_CURRENCY; its id and titles go into the Property.
     */
    AppCurrency appCurrency;
    /**
     * Chooses between the English and the Arabic titles of currency and property type; it is a
     * Boolean object, so it must be set before any method that reads it.
     */
    Boolean isEnglish;
    TextView tvChosePropertyTypeValue, tvCurrency, tvIsNego, tvRentType, tvLocation, tvAmenities, lblLocation,
            tvConfirmSubmit, tvPreviewProperty, tvAreaType;
    Button btnSubmit;
    RelativeLayout rlChosePropertyType, rlAddMorePhotos, rlChoseCurrency, rlRentType;
    LinearLayout llRentType, llPrice, llBedRooms, llBathRooms;
    RecyclerView mRecyclerView;
    AddPropertyImagesAdapter addPropertyImagesAdapter;
    User user;
    RadioButton rbBoth;
    SegmentedGroup sgContactBy;
    ToggleButton tbIsNego, tbPriceOnAsking, tbAddUnits;
    /**
     * imagesIndex is the cursor into propertyImagesList during the upload chain; newPropertyId is
     * the id returned by addProperty and is sent as property_id with every upload.
     */
    int imagesIndex = 0, newPropertyId;
    /**
     * File of the upload in progress; addProperty attaches it as an image part when it is not
     * null, and it is set back to null after a successful add, after each successful photo upload
     * and in goToSuccess.
     */
    File imageFile = null;
    /**
     * Latest device position from onConnected; it stays null until a location is known, and
     * initMap and updatePropertyAddress read it.
     */
    LatLng mLastLocation = null;
    /**
     * Address of the listing, set either from the geocoded device position or from a point chosen
     * on the map screen; while it is null, isValidated refuses to submit.
     */
    LocalAddress propertyAddress;
    CheckBox cbConfirmSubmit;
    GoogleMap mGoogleMap;
    /**
     * pinPropertyLocation is loaded in onMapReady and used as the marker icon for a point chosen
     * on the map.
     */
    BitmapDescriptor pinPropertyLocation, pinRent, pinSale;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    CircularProgressView progressView;
    /**
     * Derived in onCreateView from the fragment argument and sent unchanged as propertyAgentType.
     */
    String propertyAgentType = "";
    /**
     * Value sent as area_type; it starts as square meters, matching the default hint that
     * clearAddPropertyForm restores.
     */
    String areaType = "Sq meter";
    /**
     * Empty until a period is picked in showRentTypeList; setRentType empties it again whenever
     * the type or the price-on-asking toggle changes, so the user must pick again.
     */
    String rentType = "";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so data has to
     * travel in the arguments Bundle set by newInstance.
     */
    public AddPropertyFragment() {
    }

    // newInstance constructor for creating fragment with arguments
    public static AddPropertyFragment newInstance(int position) {
        AddPropertyFragment fragmentFirst = new AddPropertyFragment();
        Bundle args = new Bundle();
        // For example, passing Constants.PROPERTY_TYPE_AGENT_ID makes onCreateView set
        // propertyAgentType to "Agent"; a value that matches neither known constant gives "Real
        // Estate".
        args.putInt(ARG_DATA, position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Builds the form: reads the argument and the session user, binds the views, sets up the photo
     * grid, registers for events, shows the currency and starts the facility fetch. getArguments
     * is read without a null check, so the fragment has to be created through newInstance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.add_property_fragment, container, false);
        int position = getArguments().getInt(ARG_DATA);
        // The user has to be read before initViews, which prefills the email field from it.
        user = SessionManager.getInstance(getActivity()).getUser();

        if (position == Constants.PROPERTY_TYPE_LANDLORD_ID) {
            propertyAgentType = "Landlord";
        } else if (position == Constants.PROPERTY_TYPE_AGENT_ID) {
            propertyAgentType = "Agent";
        } else {
            propertyAgentType = "Real Estate";
        }

        initViews(view);

        // Set before updateCurrencyViews, which unboxes this Boolean; running that method first
        // would throw a NullPointerException.
        isEnglish = LocaleHelper.isEnglish(mContext);

        // Hides a button that belongs to the host activity's layout, so that activity must contain
        // a view with this id.
        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);


        // The spinner is shown while the video picker is open and hidden when the picker returns
        // nothing or when EVENT_UPDATE_PROPERTY_IMAGES arrives.
        progressView = (CircularProgressView) view.findViewById(R.id.progressView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);

        // The first tile spans all NUM_COLUMNS columns and the rest take one each.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), NUM_COLUMNS);
        // With NUM_COLUMNS = 3, position 0 gets span 3 and sits alone on the first row, while
        // positions 1, 2 and 3 share the second row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // first item spans the whole row
                return position == 0 ? NUM_COLUMNS : 1;
            }
        });

        mRecyclerView.setLayoutManager(manager);
        // Adding 5dp Space around GridView <item>
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.dp5));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fresh list for this view; the static field now refers to it, and the adapter below is
        // bound to this same instance.
        propertyImagesList = new ArrayList<>();
        addPropertyImagesAdapter = new AddPropertyImagesAdapter(getActivity(), propertyImagesList);
        // Delete and play-video taps on a tile come back to onItemClick with the tile's position.
        addPropertyImagesAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(addPropertyImagesAdapter);

        // Initializes the Maps SDK before any map use; a failure is only printed, so the rest of
        // the form still works without a map.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registering here lets selections made on other screens reach onMessageEvent; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        updateCurrencyViews();

        // Fetched each time the view is built, so the static facility list is filled before the
        // user opens the amenities screen.
        getFacilities();

        return view;
    }



    /**
     * Binds every form view, wires the click and toggle listeners, prefills the contact fields and
     * starts loading the map; it reads user, so onCreateView must set that first.
     */
    private void initViews(View view) {
        rlAddMorePhotos = (RelativeLayout) view.findViewById(R.id.rlAddMorePhotos);
        rlAddMorePhotos.setOnClickListener(this);

        tvChosePropertyTypeValue = (TextView) view.findViewById(R.id.tvChosePropertyTypeValue);
        rlChosePropertyType = (RelativeLayout) view.findViewById(R.id.rlChosePropertyType);
        rlChosePropertyType.setOnClickListener(this);

        tvRentType = (TextView) view.findViewById(R.id.tvRentType);
        llRentType = (LinearLayout) view.findViewById(R.id.llRentType);
        rlRentType = (RelativeLayout) view.findViewById(R.id.rlRentType);
        rlRentType.setOnClickListener(this);

        rlChoseCurrency = (RelativeLayout) view.findViewById(R.id.rlChoseCurrency);
        rlChoseCurrency.setOnClickListener(this);
        tvCurrency = (TextView) view.findViewById(R.id.tvCurrency);
        tvCurrency.setOnClickListener(this);

        tvAmenities = (TextView) view.findViewById(R.id.tvAmenities);
        tvAmenities.setOnClickListener(this);

        etTitle = (EditText) view.findViewById(R.id.etTitle);
        etDescription = (EditText) view.findViewById(R.id.etDescription);
        etPropertyPrice = (EditText) view.findViewById(R.id.etPropertyPrice);

        etBathRooms = (EditText) view.findViewById(R.id.etBathRooms);
        etBedRooms = (EditText) view.findViewById(R.id.etBedRooms);

        etArea = (EditText) view.findViewById(R.id.etArea);

        tvAreaType = (TextView) view.findViewById(R.id.tvAreaType);
        tvAreaType.setOnClickListener(this);


        etEmail = (EditText) view.findViewById(R.id.etEmail);
        // Prefills the contact email from the session user; getEmail is called without a null
        // check.
        etEmail.setText(user.getEmail().isEmpty() ? "" : user.getEmail());

        etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
        etPhoneNumber.setText(user.getPhone());
        etPhoneNumber2 = (EditText) view.findViewById(R.id.etPhoneNumber2);
        // Both phone fields start with this prefix text; processProperty treats a field that holds
        // only the prefix, compared ignoring case, like an empty one.
        etPhoneNumber.setText("+965");
        etPhoneNumber2.setText("+965");

        etContactPerson = (EditText) view.findViewById(R.id.etContactPerson);

        tbIsNego = (ToggleButton) view.findViewById(R.id.tbIsNego);

        etUnits = (EditText) view.findViewById(R.id.etUnits);
        tbAddUnits = (ToggleButton) view.findViewById(R.id.tbAddUnits);
        // Unchecking also clears the units text, so processProperty sends "0" for units.
        tbAddUnits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etUnits.setVisibility(View.VISIBLE);
                } else {
                    etUnits.setText("");
                    etUnits.setVisibility(View.GONE);
                }
            }
        });

        llPrice = (LinearLayout) view.findViewById(R.id.llPrice);
        tbPriceOnAsking = (ToggleButton) view.findViewById(R.id.tbPriceOnAsking);
        // When checked, the price becomes "0" and is hidden, so isValidated skips the price check
        // and the listing is sent with price "0" and poa 1; when unchecked, the price is emptied
        // and becomes required again.
        tbPriceOnAsking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPropertyPrice.setText("0");
                    llPrice.setVisibility(View.GONE);
                } else {
                    etPropertyPrice.setText("");
                    llPrice.setVisibility(View.VISIBLE);
                }
                // The rent-type row depends on this toggle, so it is re-evaluated here, which also
                // empties rentType.
                setRentType();
            }
        });

        tvIsNego = (TextView) view.findViewById(R.id.tvIsNego);
        // Tapping the label toggles tbIsNego in onClick, so the text behaves like part of the
        // toggle.
        tvIsNego.setOnClickListener(this);

        sgContactBy = (SegmentedGroup) view.findViewById(R.id.sgContactBy);
        rbBoth = (RadioButton) view.findViewById(R.id.rbBoth);

        // Submission goes ahead only while this box is checked; tapping tvConfirmSubmit toggles it
        // as well.
        cbConfirmSubmit = (CheckBox) view.findViewById(R.id.cbConfirmSubmit);
        tvConfirmSubmit = (TextView) view.findViewById(R.id.tvConfirmSubmit);
        tvConfirmSubmit.setOnClickListener(this);

        // Preview runs processProperty(true), which needs neither the confirmation nor a
        // subscription.
        tvPreviewProperty = (TextView) view.findViewById(R.id.tvPreviewProperty);
        tvPreviewProperty.setOnClickListener(this);

        tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        // Both location views open MapActivity; the chosen address comes back as EVENT_UPDATE_MAP.
        tvLocation.setOnClickListener(this);

        lblLocation = (TextView) view.findViewById(R.id.lblLocation);
        lblLocation.setOnClickListener(this);

        llBedRooms = (LinearLayout) view.findViewById(R.id.llBedRooms);
        llBathRooms = (LinearLayout) view.findViewById(R.id.llBathRooms);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // Called last, after all views are bound, because onMapReady may later touch the form
        // through the location callbacks.
        initGoogleMap();
    }


    /**
     * Hides the keyboard, then on API 23 and above opens the media chooser only when camera,
     * read-storage and write-storage permissions are all granted; if any one is missing, all three
     * are requested together.
     */
    private void showMediaTypeDialog(View view) {
        Helper.hideSoftKeybord(mContext, view);

        //Handle Marshmallow permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code is matched in onRequestPermissionsResult to open the media
                // chooser once every permission is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_REQUEST_CODE);
            } else {
                chooseMediaType();
            }
        } else {
            chooseMediaType();
        }
    }

    /**
     * Handles two request codes: Constants.MY_REQUEST_CODE from showMediaTypeDialog opens the
     * media chooser, and 102 from onMapReady starts the location client. In both cases the action
     * needs every requested permission to be granted; an empty result array leaves the flag true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Constants.MY_REQUEST_CODE) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                // Any single denial blocks the action.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false;
                }
            }

            if (allPermissionGranted) {
                chooseMediaType();
            } else {
                Helper.showToast(getActivity(), getString(R.string.camera_permissions));
            }
        } else if (requestCode == 102) {

            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false;
                }
            }

            if (allPermissionGranted) {
                // Checks again that fine or coarse location is held before building the client, so
                // the location calls below run only with permission.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The client is built and connected here, and onConnected then reads the last
                    // location.
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                    if (mGoogleMap != null) {
                        mGoogleMap.setMyLocationEnabled(true);
                    }
                }
            } else {
                Helper.showToast(mContext, getString(R.string.location_permission_required));
            }
        }
    }

    /**
     * Shows a four-entry chooser whose indices 0 to 3 map to camera photo, gallery photos, gallery
     * video and cancel. Photos are taken as JPG, medium compression, scaled to 600 by 600, with
     * several allowed per pick; the picker libraries return their results through
     * onActivityResult.
     */
    public void chooseMediaType() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_gallery),
                getString(R.string.choose_video_from_gallery), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.choose_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) { // Take Photo

                    // The picker is started from the host activity, so its result reaches
                    // onActivityResult only if that activity passes it on.
                    new ImagePicker.Builder(getActivity())
                            .mode(ImagePicker.Mode.CAMERA)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(true)
                            .enableDebuggingMode(true)
                            .build();

                } else if (item == 1) { // Choose from gallery

                    new ImagePicker.Builder(getActivity())
                            .mode(ImagePicker.Mode.GALLERY)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(true)
                            .enableDebuggingMode(true)
                            .build();

                } else if (item == 2) { // Choose video from gallery

                    // getPropertyVideo finds an existing video entry, which limits a listing to
                    // one video; otherwise a toast explains the limit.
                    if (getPropertyVideo() == null) {
                        // The spinner stays visible until the picker returns an empty result or
                        // EVENT_UPDATE_PROPERTY_IMAGES hides it.
                        progressView.setVisibility(View.VISIBLE);

                        new VideoPicker.Builder(getActivity())
                                .mode(VideoPicker.Mode.GALLERY)
                                .directory(VideoPicker.Directory.DEFAULT)
                                .enableDebuggingMode(false)
                                .extension(VideoPicker.Extension.MP4)
                                .build();
                    } else {
                        Helper.showToast(mContext, getString(R.string.single_video_message));
                    }

                } else if (item == 3) { // Cancel
                    dialog.dismiss();
                } else if (item == 4) { // Cancel
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Image results are appended as new PropertyPhoto entries with ids -1 and open
     * CropImageActivity at the first new index; video results are appended and open the trimmer at
     * the first new index. For example, with 2 entries already in the list and 3 paths returned,
     * entries 2, 3 and 4 are added and cropping starts at index 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image and video pickers answer with their own request codes. The
        // picker is launched through the activity, so that activity must forward the result here.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            // Taken before appending, so it is the index of the first new entry.
            int cropStartIndex = propertyImagesList.size();

            // The path list comes back under the picker library's extra key and is cast without a
            // check.
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");

            if (mPaths != null && mPaths.size() > 0) {
                for (int i = 0; i < mPaths.size(); i++) {
                    propertyImagesList.add(new PropertyPhoto(-1, -1, mPaths.get(i)));
                }

                addPropertyImagesAdapter.notifyDataSetChanged();

                // True whenever at least one path was added, so the crop screen opens for every
                // non-empty pick.
                if (cropStartIndex < propertyImagesList.size()) {
                    Intent intent = new Intent(mContext, CropImageActivity.class);
                    intent.putExtra("is_add", true);
                    intent.putExtra("cropping_start_index", cropStartIndex);
                    startActivity(intent);
                }
            }
        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            // Video paths use the four-argument PropertyPhoto constructor, which is how the entry
            // gets a video path that getPropertyVideo and uploadVideo read.
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_VIDEO_PATH");

            if (mPaths != null && mPaths.size() > 0) {
                // Index of the first new entry, handed to the trimmer screen.
                int cropStartIndex = propertyImagesList.size();

                for (int i = 0; i < mPaths.size(); i++) {
                    propertyImagesList.add(new PropertyPhoto(-1, -1, mPaths.get(i), ""));
                }

                startVideoTimmerActivity(cropStartIndex);
            } else {
                // An empty result ends the wait, so the spinner is hidden here instead of by an
                // event.
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the trimmer with the same extras the crop screen gets: is_add and the index of the
     * first new entry in propertyImagesList.
     */
    private void startVideoTimmerActivity(int cropStartIndex) {
        Debuger.e(TAG, "startVideoTimmerActivity");
        Intent intent = new Intent(getActivity(), VideoTrimmerActivity.class);
        intent.putExtra("is_add", true);
        intent.putExtra("cropping_start_index", cropStartIndex);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from EventBus and shuts down the location client, if one was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The client exists only once the map was ready with the location permission.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Updates are removed before disconnecting, because removal needs a connected
                // client.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * mContext is set here, before onCreateView, and is used for the session, dialogs, toasts and
     * geocoding throughout.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }

    /**
     * The adapter position equals the index in propertyImagesList, so a delete removes that exact
     * entry; a play tap is only logged.
     */
    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {

            case R.id.btnDelete:
                // Removing a video entry here lets the chooser accept a new video, because
                // getPropertyVideo no longer finds one.
                propertyImagesList.remove(position);
                addPropertyImagesAdapter.notifyDataSetChanged();
                break;
            case R.id.ivPlayVideo:
                Debuger.e(TAG, "ivPlayVideo clicked");

                break;
            default:
                break;
        }
    }

    /**
     * Routes every clickable view of the form to its action; screens opened here report their
     * choices back through onMessageEvent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSubmit:
                // Reads the user from the session again, shadowing the field, so the subscription
                // and trial flags are current when the user submits.
                User user = SessionManager.getInstance(mContext).getUser();

                Debuger.e(TAG, " isSubscribed: " + user.isSubscribed());

                // Only subscribed or trial users reach processProperty; the others are sent to
                // SubscribeActivity with from-profile set to false.
                if (user.isSubscribed() || user.isTrial()) {
                    processProperty(false);
                } else {
                    Intent newIntent = new Intent(mContext, SubscribeActivity.class);
                    newIntent.putExtra("from-profile", false);
                    startActivity(newIntent);
                    Helper.runAnimation(getActivity());
                }
                break;

            case R.id.lblLocation:
            case R.id.tvLocation:
                // The map screen posts EVENT_UPDATE_MAP with the chosen address, which sets
                // propertyAddress and the marker.
                startActivity(new Intent(mContext, MapActivity.class));
                Helper.runAnimation(getActivity());
                break;

            case R.id.rlAddMorePhotos:
                showMediaTypeDialog(view);
                break;

            case R.id.rlChoseCurrency:
            case R.id.tvCurrency:
                // The chosen currency comes back as EVENT_UPDATE_CURRENCY.
                Intent intent = new Intent(getActivity(), ChoseCurrency.class);
                intent.putExtra("data", "ChoseCurrency");
                startActivity(intent);
                Helper.runAnimation(getActivity());
                break;

            case R.id.rlChosePropertyType:
                // The chosen type comes back as EVENT_UPDATE_PROPERTY.
                startActivity(new Intent(getActivity(), ChoosePropertyType.class));
                Helper.runAnimation(getActivity());
                break;

            case R.id.rlRentType:
                showRentTypeList();
                break;

            case R.id.tvAmenities:
                // processProperty later sends only the entries of propertyFacilityList whose
                // selected flag is set.
                startActivity(new Intent(mContext, ChooseFacilityActivity.class));
                Helper.runAnimation(getActivity());
                break;

            case R.id.tvAreaType:
                showAreaTypeList();
                break;

            case R.id.tvConfirmSubmit:
                // Flips the checkbox, so a tap on the label counts as a tap on the box.
                if (cbConfirmSubmit.isChecked()) {
                    cbConfirmSubmit.setChecked(false);
                } else {
                    cbConfirmSubmit.setChecked(true);
                }
                break;

            case R.id.tvIsNego:
                if (tbIsNego.isChecked()) {
                    tbIsNego.setChecked(false);
                } else {
                    tbIsNego.setChecked(true);
                }
                break;

            case R.id.tvPreviewProperty:
                // Preview builds the same Property but skips the subscription check and the
                // confirmation box.
                processProperty(true);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 selects square feet and index 1 square meters; each choice sets both the hint and
     * the fixed English value sent as area_type, whatever the display language.
     */
    private void showAreaTypeList(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] areaTypeList = {getString(R.string.sqf), getString(R.string.sqm)};
        builder.setItems(areaTypeList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                switch (which) {
                    case 0:
                        tvAreaType.setHint(getString(R.string.sqf));
                        areaType = "Sq feet";
                        break;
                    case 1:
                        areaType = "Sq meter";
                        tvAreaType.setHint(getString(R.string.sqm));
                        break;
                    default:
                        break;
                }

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Validates, then builds a Property from the form fields and from propertyType,
     * propertyAddress, appCurrency and the selected facilities. With isPreview the Property is
     * shown in PropertyDetailActivity; otherwise it is posted only when the confirmation box is
     * checked. Nothing happens when validation fails, because isValidated has already shown the
     * reason.
     */
    private void processProperty(boolean isPreview) {

        if (isValidated()) {
            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));

            // Contact defaults to both, and a checked email or phone segment overrides it.
            int contactById = Constants.CONTACT_BY_BOTH;
            if (sgContactBy.getCheckedRadioButtonId() == R.id.rbEmail) {
                contactById = Constants.CONTACT_BY_EMAIL;
            } else if (sgContactBy.getCheckedRadioButtonId() == R.id.rbPhone) {
                contactById = Constants.CONTACT_BY_PHONE;
            }

            // Geocodes the chosen point again only to refresh the city. The result is never null:
            // with no address found its city is empty.
            LocalAddress tempAddress = Helper.getAddressFromLatLng(mContext, propertyAddress.getLat(), propertyAddress.getLng());
            // The refreshed city is written back into propertyAddress, so the Property fields
            // below and later reads use it.
            propertyAddress.setCity((tempAddress.getCity() == null ? "" : tempAddress.getCity()));

            final Property property = new Property();
            // An id of -1 marks a listing the server has not stored yet.
            property.setId(-1);
            property.setUser(user);
            // For example, a first name "A" and a last name "B" give the company name "A B".
            property.setCompanyName(user.getFirstName() + " " + user.getLastName());
            property.setRentType(rentType);

            property.setPropertyAgentType(propertyAgentType);
            property.setUserId(SessionManager.getInstance(getActivity()).getUserId());
            property.setTitle(etTitle.getText().toString());
            // 1 for a type listed for rent, 0 for one listed for sale.
            property.setRent(propertyType.isForRent() ? 1 : 0);
            property.setCategoryId(propertyType.getId());
            property.setCategory(propertyType.getTitle());
            property.setCategoryAr(propertyType.getTitleAr());
            // The English and Arabic city and address fields both get the same geocoded text.
            property.setCity((propertyAddress.getCity() == null ? "" : propertyAddress.getCity()));
            property.setCity_ar((propertyAddress.getCity() == null ? "" : propertyAddress.getCity()));
            property.setAddress((propertyAddress.getCompleteAddress() == null ? "" : propertyAddress.getCompleteAddress()));

            property.setAddressAr((propertyAddress.getCompleteAddress() == null ? "" : propertyAddress.getCompleteAddress()));
            property.setLatitude(String.valueOf(propertyAddress.getLat()));
            property.setLongitude(String.valueOf(propertyAddress.getLng()));
            property.setPrice(etPropertyPrice.getText().toString());
            // An empty area is sent as "0".
            property.setArea((etArea.getText().toString().isEmpty() ? "0" : etArea.getText().toString()));
            property.setArea_type(areaType);
            property.setIsNegotiable((tbIsNego.isChecked() ? 1 : 0));
            property.setContactBy(contactById);
            // Units are trimmed, and an empty field is sent as "0".
            property.setUnits(etUnits.getText().toString().trim().isEmpty() ? "0" : etUnits.getText()
                    .toString().trim());
            property.setPoa((tbPriceOnAsking.isChecked() ? 1 : 0));

            try {
                // Only a non-empty, digits-only text is parsed; "12" gives 12, while "2.5" or an
                // empty field gives 0. A digit string too long for an int makes parseInt throw
                // NumberFormatException, which also gives 0.
                if (!etBathRooms.getText().toString().isEmpty() && TextUtils.isDigitsOnly(etBathRooms.getText().toString())) {
                    property.setBath(Integer.parseInt(etBathRooms.getText().toString()));
                } else {
                    property.setBath(0);
                }
            } catch (NumberFormatException ex) {
                property.setBath(0);
            } catch (Exception ex) {
                property.setBath(0);
            }

            try {
                // Bedrooms follow the same rules as bathrooms.
                if (!etBedRooms.getText().toString().isEmpty() && TextUtils.isDigitsOnly(etBedRooms.getText().toString())) {
                    property.setBed(Integer.parseInt(etBedRooms.getText().toString()));
                } else {
                    property.setBed(0);
                }
            } catch (NumberFormatException ex) {
                property.setBed(0);
            } catch (Exception ex) {
                property.setBed(0);
            }

            // Empty contact fields fall back to the session user: email to the user's email, a
            // phone that is empty or only the prefix to the user's phone, and contact person to
            // the user's first name.
            if (user != null) {
                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    property.setEmail(user.getEmail());
                } else {
                    property.setEmail(etEmail.getText().toString());
                }

                if (TextUtils.isEmpty(etPhoneNumber.getText().toString())
                        || etPhoneNumber.getText().toString().equalsIgnoreCase("+965")) {

                    property.setPhone(user.getPhone());
                } else {
                    property.setPhone(etPhoneNumber.getText().toString());
                }

                if (TextUtils.isEmpty(etContactPerson.getText().toString())) {
                    property.setContactPerson(user.getFirstName());
                } else {
                    property.setContactPerson(etContactPerson.getText().toString());
                }
            } else {
                property.setEmail(etEmail.getText().toString());
                property.setPhone(etPhoneNumber.getText().toString());
                property.setContactPerson(etContactPerson.getText().toString());
            }

            // The second phone has no fallback; an empty field or the bare prefix is sent as an
            // empty string.
            if (TextUtils.isEmpty(etPhoneNumber2.getText().toString())
                    || etPhoneNumber2.getText().toString().equalsIgnoreCase("+965")) {
                property.setPhone2("");
            } else {
                property.setPhone2(etPhoneNumber2.getText().toString());
            }

            property.setDescription(etDescription.getText().toString());
            // The price is stored as entered, together with the id and titles of the selected
            // currency.
            property.setBaseCurrencyId(appCurrency.getId());
            property.setBasePrice(etPropertyPrice.getText().toString());
            property.setBaseCurrencyName(appCurrency.getTitle());
            property.setBaseCurrencyNameAr(appCurrency.getTitleAr());

            // The photos go into the Property only for the preview; addProperty sends none of
            // them, and the upload chain reads propertyImagesList instead.
            property.setPhotos(propertyImagesList);

            // Collects only the facilities the user selected.
            ArrayList<PropertyFacilities> facilityList = new ArrayList<>();
            for (int j = 0; j < propertyFacilityList.size(); j++) {
                if (propertyFacilityList.get(j).isSelected()) {
                    facilityList.add(propertyFacilityList.get(j));
                }
            }
            property.setPropertyFacilities(facilityList);

            // The dialog is shown only while the Property is built here on the main thread;
            // addProperty shows its own.
            MyProgressDialog.getInstance(mContext).cancel();

            if (isPreview) {
                Intent intent = new Intent(getActivity(), PropertyDetailActivity.class);
                // The whole Property is serialized with Gson under "data", and is_preview tells
                // the detail screen this is not a stored listing.
                intent.putExtra("data", new Gson().toJson(property));
                intent.putExtra("is_preview", true);
                startActivity(intent);
                Helper.runAnimation(getActivity());
            } else {
                if (cbConfirmSubmit.isChecked()) {
                    addProperty(property);
                } else {
                    Helper.showToast(getActivity(), getString(R.string.please_agree_to));
                }
            }
        }
    }

    /**
     * Sends the listing's text fields as multipart parts, plus imageFile when it is set, and on a
     * successful status starts the upload chain with the returned property id. Failures cancel the
     * dialog and show the server's message or a generic error, and no upload starts.
     */
    private void addProperty(Property property) {

        HashMap<String, RequestBody> map = new HashMap<>();

        // The user id is read from the session again, not from the Property.
        map.put("user_id", APIHelper.createPartFromString(String.valueOf(SessionManager.getInstance(getActivity()).getUserId())));
        map.put("title", APIHelper.createPartFromString(property.getTitle()));
        map.put("city", APIHelper.createPartFromString(property.getCity()));
        map.put("address", APIHelper.createPartFromString(property.getAddress()));
        // Sends the base price, which processProperty set to the same text as the price.
        map.put("price", APIHelper.createPartFromString(property.getBasePrice()));
        map.put("area", APIHelper.createPartFromString(property.getArea()));
        // The area unit and the agent type come from the fields, not from the Property.
        map.put("area_type", APIHelper.createPartFromString(areaType));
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
        // "1" for rent, "0" for sale, matching setRent in processProperty.
        map.put("rent", APIHelper.createPartFromString(property.isRent() ? "1" : "0"));
        map.put("rent_type", APIHelper.createPartFromString(property.getRentType()));
        map.put("poa", APIHelper.createPartFromString(String.valueOf(property.getPoa())));
        map.put("contactPerson", APIHelper.createPartFromString(property.getContactPerson()));
        map.put("description", APIHelper.createPartFromString(property.getDescription()));
        map.put("currency", APIHelper.createPartFromString(String.valueOf(property.getBaseCurrencyId())));
        map.put("propertyAgentType", APIHelper.createPartFromString(propertyAgentType));
        map.put("units", APIHelper.createPartFromString(property.getUnits()));

        // Each selected facility becomes an indexed part; for example, ids 4 and 7 are sent as
        // facilities[0] = 4 and facilities[1] = 7.
        for (int i = 0; i < property.getPropertyFacilities().size(); i++) {
            map.put("facilities[" + i + "]",
                    APIHelper.createPartFromString(
                            String.valueOf(property.getPropertyFacilities().get(i).getId())));
        }

        // Optional image part; photos and video are uploaded separately afterwards
        MultipartBody.Part imageFilePart = null;
        if (imageFile != null) {
            imageFilePart = APIHelper.prepareFilePart("image", imageFile);
        }

        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.saving));

        Call<AddPropertyResponse> call = APIHelper.getInstance().addProperty(imageFilePart, map);

        call.enqueue(new Callback<AddPropertyResponse>() {
            @Override
            public void onResponse(Call<AddPropertyResponse> call, Response<AddPropertyResponse> response) {

                // A 2xx reply is read here; its body is used without a null check.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();

                    imageFile = null;

                    AddPropertyResponse addPropertyResponse = response.body();

                    if (addPropertyResponse.getStatus()) {

                        // The new id is kept for every later upload, and imagesIndex starts again
                        // at the first entry.
                        newPropertyId = addPropertyResponse.getData().getPropertyId();
                        imagesIndex = 0;
                        uploadPropertyImages();
                    } else {
                        MyProgressDialog.getInstance(mContext).cancel();

                        // A false status shows the server's message, and no uploads run.
                        Helper.showToast(getActivity(), addPropertyResponse.getMessage());
                    }
                } else {
                    MyProgressDialog.getInstance(mContext).cancel();
                    // A non-2xx reply shows the generic invalid-response message.
                    Helper.invalidServerResponse(mContext);
                }
            }

            @Override
            public void onFailure(Call<AddPropertyResponse> call, Throwable t) {

                MyProgressDialog.getInstance(mContext).cancel();
                // A transport failure shows the no-network message.
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /**
     * Runs the uploads strictly one after another: each upload's callback advances imagesIndex and
     * calls this method again. For example, with 3 entries it uploads indices 0, 1 and 2, then at
     * index 3 it looks for a video and either uploads it or finishes.
     */
    private void uploadPropertyImages() {

        // imagesIndex is reset to 0 when each new property id arrives, so a second submission
        // from the same fragment uploads all of its own images.
        if (imagesIndex < propertyImagesList.size()) {
            uploadImage();
        } else {
            // The video file itself goes last, after its thumbnail has been uploaded as one of the
            // entries.
            String videoPath = getPropertyVideo();
            if (videoPath == null) {
                goToSuccess();
            } else {
                uploadVideo(videoPath);
            }
        }
    }

    /**
     * The end of every upload path, successful or not; it closes the progress dialog and opens the
     * success screen.
     */
    private void goToSuccess() {
        MyProgressDialog.getInstance(mContext).cancel();
        // A failed photo upload or the video upload leaves its file here; the next listing must
        // not send it as its image.
        imageFile = null;

        Intent intent = new Intent(getActivity(), AddPropertySuccess.class);
        startActivity(intent);
        Helper.runAnimation(getActivity());
    }

    /**
     * Returns the video path of the first VIDEO entry, or null when there is none; the chooser
     * uses it to allow only one video, and the upload chain uses it to decide on uploadVideo.
     */
    private String getPropertyVideo() {
        String video = null;

        for (int i = 0; i < propertyImagesList.size(); i++) {
            if (propertyImagesList.get(i).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
                video = propertyImagesList.get(i).getVideoPath();
                break;
            }
        }
        return video;
    }

    /**
     * Uploads the entry at imagesIndex with property_id = newPropertyId. A photo is sent as part
     * "image", and a video entry sends its image path as part "video_thumbnail". Whether the call
     * succeeds or fails, the chain moves on to the next entry, so one failed upload does not stop
     * the others.
     */
    private void uploadImage() {

        // The entry's image path is used for photos and for video thumbnails alike.
        imageFile = new File(propertyImagesList.get(imagesIndex).getImage());

        if (imageFile != null) {
            String partName = "image";
            if (propertyImagesList.get(imagesIndex).getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
                partName = "video_thumbnail";
            }

            MultipartBody.Part imageFilePart = APIHelper.prepareFilePart(partName, imageFile);
            // Shown again for each upload, so the dialog reappears even after a failure callback
            // has cancelled it.
            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.uploading_images));

            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("property_id", APIHelper.createPartFromString(String.valueOf(newPropertyId)));

            Call<WebResponse> callUploadImages = APIHelper.getInstance().uploadImage(imageFilePart, map);
            callUploadImages.enqueue(new Callback<WebResponse>() {
                @Override
                public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                    if (response != null && response.isSuccessful()) {
                        int statusCode = response.code();
                        // Cleared only on success; after a failure the file stays set until
                        // goToSuccess clears it.
                        imageFile = null;

                        WebResponse response1 = response.body();

                    } else {
                        Helper.invalidServerResponse(mContext);
                    }
                    // Advances even after a server error, so the entry is skipped rather than
                    // retried.
                    imagesIndex++;
                    uploadPropertyImages();
                }

                @Override
                public void onFailure(Call<WebResponse> call, Throwable t) {
                    // The dialog is closed so the no-network message is visible, and the next
                    // upload then shows it again.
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
     * Sends the video file as part "video" through the same upload endpoint, tagged with
     * property_id; the success screen opens whether the upload succeeds or fails.
     */
    private void uploadVideo(String videoPath) {

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("property_id", APIHelper.createPartFromString(String.valueOf(newPropertyId)));

        // imageFile holds the video file until goToSuccess resets it.
        imageFile = new File(videoPath);

        if (imageFile != null) {
            MultipartBody.Part imageFilePart = APIHelper.prepareFilePart("video", imageFile);
            MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.uploading_video));

            Call<WebResponse> callUploadImages = APIHelper.getInstance().uploadImage(imageFilePart, map);
            callUploadImages.enqueue(new Callback<WebResponse>() {
                @Override
                public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                    if (response != null && response.isSuccessful()) {
                        int statusCode = response.code();

                        WebResponse response1 = response.body();

                    } else {
                        Helper.invalidServerResponse(mContext);
                    }
                    goToSuccess();
                }

                @Override
                public void onFailure(Call<WebResponse> call, Throwable t) {
                    MyProgressDialog.getInstance(mContext).cancel();
                    Helper.noNetworkMessage(mContext);
                    goToSuccess();
                }
            });

        } else {
            goToSuccess();
        }
    }

    /**
     * Loads the currency from the session the first time, then writes its English or Arabic title
     * into the negotiable label, the currency hint and the price hint. For example, a title X
     * gives a price hint of the price label followed by " (X)*".
     */
    private void updateCurrencyViews() {
        if (appCurrency == null) {
            appCurrency = SessionManager.getInstance(mContext).getAppCurrency();
        }

        if (isEnglish) {
            tvIsNego.setText(getString(R.string.to_negotiate, appCurrency.getTitle()));
            tvCurrency.setHint(appCurrency.getTitle());
            etPropertyPrice.setHint(getString(R.string.price) + " (" + appCurrency.getTitle() + ")*");
        } else {
            tvIsNego.setText(getString(R.string.to_negotiate, appCurrency.getTitleAr()));
            tvCurrency.setHint(appCurrency.getTitleAr());
            etPropertyPrice.setHint(getString(R.string.price) + " (" + appCurrency.getTitleAr() + ")*");
        }
    }

    /**
     * Shows the chosen type's title followed by the localized for-rent or for-sale text, or clears
     * the hint when no type is chosen. Land-lot and commercial-building types hide and empty the
     * bedroom and bathroom fields, so 0 is sent for both.
     */
    private void updatePropertyTypeView() {
        if (!propertyType.getTitle().isEmpty()) {
            String pType;

            if (isEnglish) {
                pType = propertyType.getTitle();
            } else {
                pType = propertyType.getTitleAr();
            }

            pType += " " + (propertyType.isForRent() ? getString(R.string.for_rent) : getString(R.string.for_sale));

            tvChosePropertyTypeValue.setHint(pType);
        } else {
            tvChosePropertyTypeValue.setHint("");
        }

        if (propertyType.getId() == Constants.PROPERTY_CAT_LAND_LOT_ID || propertyType.getId() == Constants.PROPERTY_CAT_COMMERCIAL_BUILDING_ID) {
            etBedRooms.setText("");
            etBathRooms.setText("");
            llBedRooms.setVisibility(View.GONE);
            llBathRooms.setVisibility(View.GONE);
        } else {
            llBedRooms.setVisibility(View.VISIBLE);
            llBathRooms.setVisibility(View.VISIBLE);
        }

        // The rent-type row depends on the type's rent flag, so it is re-evaluated after every
        // type change.
        setRentType();
    }

    /**
     * Empties rentType on every call and shows the rent-period row only for a type listed for rent
     * without price on asking. For example, with a rent type and the toggle off, the row shows and
     * a period must be picked again; with the toggle on, the row is hidden and rent_type is sent
     * empty.
     */
    private void setRentType() {
        rentType="";

        if (propertyType.isForRent() && !tbPriceOnAsking.isChecked()) {
            llRentType.setVisibility(View.VISIBLE);
        } else {
            llRentType.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the facility list into the static propertyFacilityList; every outcome cancels the
     * shared progress dialog.
     */
    private void getFacilities() {
        Call<PropertyFacilitiesResponse> call = APIHelper.getInstance().getFacilities();
        call.enqueue(new Callback<PropertyFacilitiesResponse>() {
            @Override
            public void onResponse(Call<PropertyFacilitiesResponse> call, Response<PropertyFacilitiesResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();

                    PropertyFacilitiesResponse facilitiesResponse = response.body();

                    if (facilitiesResponse.getStatus()) {
                        // Cleared first, so repeated fetches replace the entries instead of adding
                        // duplicates.
                        propertyFacilityList.clear();

                        propertyFacilityList.addAll(facilitiesResponse.getPropertyFacilities());

                    } else {
                        // A false status shows the server's message and leaves the old list
                        // unchanged.
                        Toast.makeText(mContext, facilitiesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx reply is reported with the no-network message.
                    Helper.noNetworkMessage(mContext);
                }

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
     * The map is a child fragment with id googleMap inside this fragment's layout; getMapAsync
     * calls onMapReady later, and nothing starts when Play services are unavailable.
     */
    private void initGoogleMap() {
        // checking google play service availability
        if (isGooglePlayServices()) {
            // Loading map
            FragmentManager childFragmentManager = getChildFragmentManager();

            SupportMapFragment mapFragment = (SupportMapFragment) childFragmentManager
                    .findFragmentById(R.id.googleMap);

            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * services error dialog, and any other error shows a toast; both return false.
     */
    private boolean isGooglePlayServices() {
        boolean available = true;
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int isAvailable = gapi.isGooglePlayServicesAvailable(getActivity());

        if (isAvailable == ConnectionResult.SUCCESS) {
            available = true;
        } else if (gapi.isUserResolvableError(isAvailable)) {
            Debuger.e(TAG, gapi.getErrorString(isAvailable));
            // Request code 0 goes with the error dialog; this fragment handles no result for it.
            Dialog dialog = gapi.getErrorDialog(getActivity(), isAvailable, 0);
            dialog.show();
            available = false;
        } else {
            Toast.makeText(mContext, getString(R.string.google_play_servcies_not_found), Toast.LENGTH_SHORT).show();
            available = false;
        }
        return available;
    }

    /**
     * Stores the map, loads the marker icon and sets up the map, then starts location. On API 23
     * and above, when fine or coarse location is missing, both are requested under code 102 and
     * onRequestPermissionsResult continues; otherwise the client is built, connected, and the
     * my-location layer turned on.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        mGoogleMap = gMap;

        pinPropertyLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.pic_location);

        initMap();

        // check for marshmallow device version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Request location updates:
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
            } else {
                // connect must follow the build; onConnected then receives the last location.
                buildGoogleApiClient();
                mGoogleApiClient.connect();
                if (mGoogleMap != null) {
                    mGoogleMap.setMyLocationEnabled(true);
                }
            }
        } else {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Turns off the zoom, compass and my-location button controls, sets the custom info window,
     * swallows marker taps, and centers the camera at zoom 15 on the last device position or on
     * fixed fallback coordinates.
     */
    private void initMap() {
        // disable map controls
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        // adding custom info window
        mGoogleMap.setInfoWindowAdapter(new MapWindowAdapter(mContext));

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true marks the tap as handled, so the map does not center on the
                // marker or open its info window.
                return true;
            }
        });

        if (mGoogleMap != null) {
            if (mLastLocation == null) {
                // Used when no device position is known yet.
                goToLocation(29.3735973, 47.9745431, 15);
            } else {
                goToLocation(mLastLocation.latitude, mLastLocation.longitude, 15);
            }
        } else {
            Debuger.e(TAG, "mGoogleMap is null");
        }
    }

    /**
     * Moves the camera with an animation to the given point and zoom; mGoogleMap must already be
     * set.
     */
    void goToLocation(double lat, double lng, float zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
        mGoogleMap.animateCamera(update);
    }

    /**
     * Replaces any earlier client; connection results arrive at onConnected and onConnectionFailed
     * on this fragment.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * With fine or coarse location held, it reads the last known position, stores it in
     * mLastLocation, moves the camera there and geocodes it into propertyAddress, then asks for
     * updates every 5 seconds at balanced power.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            // The last location can be null when the device has no position yet; then
            // propertyAddress stays unset until a point is chosen on the map.
            if (mLocation != null) {
                mLastLocation = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

                goToLocation(mLocation.getLatitude(), mLocation.getLongitude(), 15);
                updatePropertyAddress();
            } else {
                Debuger.e(TAG, "buildGoogleApiClient onConnected. Location is null ");
            }

            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000); // 5 seconds
            mLocationRequest.setFastestInterval(5000); // 5 seconds
            // The updates arrive at onLocationChanged, which ignores them.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // This fragment is the listener, and onDestroy removes it again.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }


    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only; for
     * example, with a title but no type, only the property-type message appears. The price is
     * required unless price on asking is on, and a known address is required; all other fields are
     * optional.
     */
    public boolean isValidated() {
        boolean valid = false;

        if (etTitle.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.title));
        } else if (propertyType.getId() == -1) {
            showRequiredToast(getString(R.string.property_type));
        } else if (etDescription.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.description));
        } else if (!tbPriceOnAsking.isChecked() && etPropertyPrice.getText().toString().isEmpty()) {
            showRequiredToast(getString(R.string.price));
        } else if (propertyAddress == null) {
            Helper.showToast(getActivity(), getString(R.string.invalid_location));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Builds the message from the field label and the localized "is required" text.
     */
    private void showRequiredToast(String mesage) {
        Helper.showToast(getActivity(), mesage + " " + getString(R.string.field_is_required));
    }


    /**
     * Resets the form for another post but leaves the property type, currency, units, rent type
     * and location point as they are. The caller replaces the type beforehand when a fresh form is
     * wanted.
     */
    private void clearAddPropertyForm() {
        // Contact preference returns to both.
        rbBoth.setChecked(true);
        etTitle.setText("");
        etPropertyPrice.setText("");
        etArea.setText("");
        tvAreaType.setHint(getString(R.string.sqm));
        areaType="Sq meter";

        etEmail.setText("");
        etPhoneNumber.setText("+965");
        etPhoneNumber2.setText("+965");
        etBathRooms.setText("");
        etBedRooms.setText("");
        etContactPerson.setText("");
        etDescription.setText("");

        // Negotiable is switched back on for the next listing.
        tbIsNego.setChecked(true);

        // Cleared in place, so the adapter keeps the same list instance.
        propertyImagesList.clear();
        if (addPropertyImagesAdapter != null) {
            addPropertyImagesAdapter.notifyDataSetChanged();
        }

        // Facilities stay loaded, and only their selection flags are reset.
        for (int i = 0; i < propertyFacilityList.size(); i++) {
            propertyFacilityList.get(i).setSelected(false);
        }
        // This also runs setRentType, which empties rentType.
        updatePropertyTypeView();
        // Re-geocodes the last device location, so the address label and propertyAddress fall back
        // to it; without a device fix the chosen point stays.
        if (mLastLocation != null) {
            updatePropertyAddress();
        }

    }

    /**
     * Geocodes mLastLocation into propertyAddress on a worker thread and shows it as address, city
     * and country joined by commas, skipping null or empty parts; for example, "A", "B" and "C"
     * give "A, B, C".
     */
    private void updatePropertyAddress() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on a worker thread because geocoding can block. It reads mLastLocation
                // without a null check, so it may only be called once a location is known.
                propertyAddress = Helper.getAddressFromLatLng(mContext, mLastLocation.latitude, mLastLocation.longitude);

                // 200 is only the starting capacity; the builder grows past it if needed.
                final StringBuilder address = new StringBuilder(200);
                address.append("");

                // Skipping the parts when no address comes back leaves an empty label.
                if (propertyAddress != null) {
                    if (propertyAddress.getAddress() != null && !propertyAddress.getAddress().isEmpty()) {
                        address.append(propertyAddress.getAddress());
                    }

                    if (propertyAddress.getCity() != null && !propertyAddress.getCity().isEmpty()) {
                        address.append(", " + propertyAddress.getCity());
                    }

                    if (propertyAddress.getCountry() != null && !propertyAddress.getCountry().isEmpty()) {
                        address.append(", " + propertyAddress.getCountry());
                    }
                }

                // The TextView may only be touched on the UI thread, so the built text is posted
                // back through the view, which outlives a detach from the activity.
                tvLocation.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through the post above.
                        tvLocation.setText(address);
                    }
                });
            }
        }).start();
    }


    /**
     * Offers day, week, month and year in that order; the index sets the English value sent as
     * rent_type, while the hint shows the localized label. Cancel leaves rentType unchanged.
     */
    private void showRentTypeList() {

        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(mContext);
        builderSingle.setTitle(getString(R.string.rent_type));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.select_dialog_item);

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
                    default:
                        break;
                }

                // The label at the chosen index is the localized text that was added to the
                // adapter above.
                String strName = arrayAdapter.getItem(which);
                tvRentType.setHint(strName);
            }

        });
        builderSingle.show();
    }


    /**
     * Delivered on the main thread, so the views can be updated directly; events of any other
     * type, and map events without an address, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if (event.getEventType() == MessageEvent.EVENT_UPDATE_PROPERTY) {
            // Copied field by field into the existing object, so other code that holds this
            // reference sees the change.
            propertyType.setId(event.getPropertyType().getId());
            propertyType.setTitle(event.getPropertyType().getTitle());
            propertyType.setTitleAr(event.getPropertyType().getTitleAr());
            propertyType.setForRent(event.getPropertyType().isForRent());

            updatePropertyTypeView();
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_CURRENCY) {
            // The new currency replaces the old one, so updateCurrencyViews skips its session
            // fallback.
            appCurrency = event.getAppCurrency();
            updateCurrencyViews();
        } else if (event.getEventType() == MessageEvent.EVENT_LOAD_ADD_PROPERTY_FRAGMENT) {
            // Resets the type before the form is cleared, so clearAddPropertyForm's type view
            // refresh shows no type.
            propertyType = new PropertyTypeResponse.PropertyType(-1, "");
            clearAddPropertyForm();
        }else if (event.getEventType() == MessageEvent.EVENT_POST_PROPERTY_IN_SAME_CATEGORY) {
            // Posting another listing in the same category keeps propertyType, so only the other
            // fields are reset.
            clearAddPropertyForm();
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_MAP && event.getAddress() != null) {
            // The chosen point replaces the device-based address until a later
            // updatePropertyAddress overwrites it.
            propertyAddress = event.getAddress();

            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(propertyAddress.getLat(), propertyAddress.getLng()));

            // Uses the pin loaded in onMapReady.
            marker.icon(pinPropertyLocation);

            if (mGoogleMap != null) {
                // Only the chosen point is marked; the map holds no other markers.
                mGoogleMap.clear();
                mGoogleMap.addMarker(marker);
                // Centers on the chosen point at the same zoom of 15 used everywhere else.
                goToLocation(propertyAddress.getLat(), propertyAddress.getLng(), 15);
            } else {
                Debuger.e(TAG, "addMarkerOnMap Google map is null");
            }

            // This already runs on the main thread, so runOnUiThread runs the update at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvLocation.setText(propertyAddress.getCompleteAddress());
                }
            });
        } else if (event.getEventType() == MessageEvent.EVENT_UPDATE_PROPERTY_IMAGES) {
            // Hides the spinner started for the video picker and redraws the grid from
            // propertyImagesList, whose entries may have been changed outside this fragment.
            progressView.setVisibility(View.GONE);

            addPropertyImagesAdapter.notifyDataSetChanged();
        }
    }
}
