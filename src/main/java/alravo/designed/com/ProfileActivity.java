/*
 * Shows and edits the signed-in user's profile: picture, name, user type, email, phone and
 * subscription status. onCreate wires the views and fills them from the user cached in the session
 * through initializeViews. onResume then fetches the profile from the server, stores it in the
 * session and fills the views again. Choosing a picture goes through a permission check, a choice
 * dialog and the image picker, and the picked file waits in imageFile until updateProfile uploads
 * it. The user field is shared by every step: the type dialog and updateProfile write into it, and
 * a successful update replaces it with the server's copy.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.User;
import alravo.designed.com.model.UserProfileResponse;
import alravo.designed.com.model.UserResponse;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";
    CircleImageView circleView;
    EditText etUserType;
    EditText etFirstName;
    EditText etEmail;
    EditText etPhone;
    TextView tvChangePassword;
    TextView tvUpdateAccount;
    TextView tvSubscriptionExpire;
    TextView tvLogout;
    TextView btnNext;
    /**
     * Working copy of the profile. initializeViews reloads it from the session, so any unsaved
     * change made here, such as a user type picked in the dialog, is lost when the server refresh
     * fills the views again.
     */
    User user;
    /**
     * Picked image waiting for upload. Null means no image part is sent. It is cleared after any
     * successful HTTP reply to the update call.
     */
    File imageFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = this;
        initToolBar();
        circleView = (CircleImageView) findViewById(R.id.circleView);
        circleView.setOnClickListener(this);

        etUserType = (EditText) findViewById(R.id.etUserType);
        // The list opens from two listeners. The focus listener covers the first tap, which gives
        // the field focus, and the click listener covers later taps while the field already has
        // focus.
        etUserType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    showUserTypeList();
            }
        });
        etUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserTypeList();
            }
        });

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
        tvChangePassword.setOnClickListener(this);
        tvUpdateAccount = (TextView) findViewById(R.id.tvUpdateAccount);
        tvSubscriptionExpire = (TextView) findViewById(R.id.tvSubscriptionExpire);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);

        // The shared toolbar button is reused as the save button. It is relabelled, given
        // wrap-content width and made visible, and its clicks go to the btnNext case in onClick.
        btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setText(getString(R.string.update));
        ViewGroup.LayoutParams params = btnNext.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnNext.setLayoutParams(params);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(this);

        // Fills the form at once from the cached session user, so the screen is not empty while
        // the server request started in onResume is still pending.
        initializeViews();
    }

    @Override
    protected void onResume() { // every time this activity is displayed
        super.onResume();
        // onResume runs after onCreate and again on every return to this screen, for example from
        // ChangePasswordActivity or SubscribeActivity. The profile is therefore reloaded each time
        // the screen comes back.
        getUserProfile();
    }

    private void initializeViews() {
        // The user is read from the session again rather than kept. This is how the copy stored by
        // getUserProfile reaches the views.
        user = SessionManager.getInstance(mContext).getUser();
        if (user.getImage() != null && !user.getImage().isEmpty()) {
            Glide.with(mContext)
                    .load(user.getImage())
                    .into(circleView);
        } else {
            // Clearing first cancels any Glide load still pending for this view. Otherwise an
            // earlier load could finish later and replace the placeholder.
            Glide.clear(circleView);
            circleView.setImageResource(R.drawable.menu_find_an_agent);
        }
        etFirstName.setText(user.getFirstName());
        setUserType();
        etEmail.setText(user.getEmail());
        etPhone.setText(String.valueOf(user.getPhone()));
        // Paying and trial users both see an expiry line instead of the upgrade link. The stored
        // date in yyyy-MM-dd form is reformatted as day, full month name and year, in English or
        // Arabic to match the app language. Trial users get the wording with the free label.
        if (user.isSubscribed() || user.isTrial()) {
            tvUpdateAccount.setVisibility(View.GONE);
            tvSubscriptionExpire.setVisibility(View.VISIBLE);
            Locale local = new Locale(LocaleHelper.isEnglish(mContext) ? "en" : "ar");
            String expireDate = Helper.getFormatedDate(user.getSubExpireDate(), "yyyy-MM-dd", "dd MMMM, yyyy", local);
            tvSubscriptionExpire.setText(user.isTrial() ? getString(R.string.expireOn_free, expireDate) : getString(R.string.expireOn, expireDate));
        } else {
            tvSubscriptionExpire.setVisibility(View.GONE);
            tvUpdateAccount.setVisibility(View.VISIBLE);
            // The click listener is attached only in this branch, so tvUpdateAccount reacts only
            // while it is visible.
            tvUpdateAccount.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circleView:
                showMediaTypeDialog(view);
                break;
            case R.id.tvChangePassword:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                Helper.runAnimation(this);
                break;
            case R.id.tvUpdateAccount:
                // A subscribed user never gets here, because the link is hidden for them. This
                // check repeats that rule at click time.
                if (!user.isSubscribed()) {
                    Intent intent = new Intent(mContext, SubscribeActivity.class);
                    intent.putExtra("from-profile", true);
                    startActivity(intent);
                    Helper.runAnimation(this);
                }
                break;
            case R.id.tvLogout:
                // Clearing the session before leaving matters because getUserProfile checks
                // isLoggedIn. A profile reply that arrives after logout then cannot recreate the
                // session.
                SessionManager.getInstance(mContext).clearSession();
                onBackPressed();
                break;
            case R.id.btnNext:
                // The keyboard is hidden first so the validation toast, if any, is not covered.
                Helper.hideKeyboard(this);
                if (isValidate())
                    updateProfile();
                break;
            default:
                break;
        }
    }

    private void showMediaTypeDialog(View view) {
        Helper.hideSoftKeybord(mContext, view);
        // Runtime permission checks exist only from API 23. On older devices permissions are
        // granted at install time, so the chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // All three permissions are requested together whenever any one is missing. The
                // result comes back under the same request code.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_REQUEST_CODE);
            } else {
                chooseMediaType();
            }

        } else {
            chooseMediaType();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code sent by showMediaTypeDialog is handled here. Any single denied
        // entry in grantResults is enough to show the toast instead of opening the chooser.
        if (requestCode == Constants.MY_REQUEST_CODE) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) allPermissionGranted = false;
            }
            if (allPermissionGranted) {
                chooseMediaType();
            } else {
                Helper.showToast(mContext, getString(R.string.camera_permissions));//display toast msg
            }
        }
    }

    public void chooseMediaType() {
        // Item positions matter to the listener below. Position 0 opens the camera and position 1
        // opens the gallery.
        final CharSequence[] items = {
                Helper.wrapInCustomfont(mContext, getString(R.string.take_photo)),
                Helper.wrapInCustomfont(mContext, getString(R.string.choose_from_gallery)),
                Helper.wrapInCustomfont(mContext, getString(R.string.cancel))};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Helper.wrapInCustomfont(mContext, getString(R.string.choose_image)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    // Both picker modes use the same settings: one JPG image, scaled to 600 by 600
                    // with medium compression. The chosen image comes back through
                    // onActivityResult under ImagePicker.IMAGE_PICKER_REQUEST_CODE.
                    new ImagePicker.Builder(ProfileActivity.this)
                            .mode(ImagePicker.Mode.CAMERA)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(false)
                            .enableDebuggingMode(true)
                            .build();
                } else if (item == 1) {
                    new ImagePicker.Builder(ProfileActivity.this)
                            .mode(ImagePicker.Mode.GALLERY)
                            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                            .directory(ImagePicker.Directory.DEFAULT)
                            .extension(ImagePicker.Extension.JPG)
                            .scale(600, 600)
                            .allowMultipleImages(false)
                            .enableDebuggingMode(true)
                            .build();
                } else if (item == 3) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The extra holds a list of paths. Only the first path is used, because the picker is
            // limited to a single image.
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");
            if (mPaths.size() > 0) {
                // imageFile is set before the preview is decoded. A preview failure therefore
                // shows the invalid-source toast, but the file is still uploaded on the next
                // update.
                imageFile = new File(mPaths.get(0));

                // A 120 by 120 bitmap is decoded only as the on-screen preview. Both callbacks
                // cancel the progress dialog, whether decoding succeeds or fails.
                Helper.getBitmap(mContext, mPaths.get(0), 120, 120, new Helper.BitmapResponse() {
                    @Override
                    public void bitmapReceived(Bitmap bitmap) {
                        circleView.setImageBitmap(bitmap);
                        MyProgressDialog.getInstance(mContext).cancel();
                    }

                    @Override
                    public void failed(Exception e) {
                        MyProgressDialog.getInstance(mContext).cancel();
                        Helper.showToast(mContext, getString(R.string.invalid_source));
                    }
                });
            }
        }
    }

    /**
     * User type is the only required field. Name and phone are sent even when empty.
     */
    public boolean isValidate() {
        boolean validate = true;
        if (etUserType.getText().toString().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.user_type) + " " + getString(R.string.field_is_required));
            validate = false;
        }
        return validate;
    }

    ///////////////////////////  UpdateProfile Method  ///////////////////////////
    private void updateProfile() {

        // Only name and phone are copied from the form. The map below carries no email key, so the
        // email field is display only here.
        user.setFirstName(etFirstName.getText().toString());
        user.setPhone(etPhone.getText().toString());

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("id", APIHelper.createPartFromString(String.valueOf(user.getUserId())));
        map.put("firstName", APIHelper.createPartFromString(String.valueOf(user.getFirstName())));
        // lastName is always sent as an empty string, because the form has a single name field.
        map.put("lastName", APIHelper.createPartFromString(""));
        map.put("userType", APIHelper.createPartFromString(user.getUserType()));
        map.put("phone", APIHelper.createPartFromString(String.valueOf(user.getPhone())));
        // The social and other-info fields are not on this screen. They are resent unchanged from
        // the stored user so the update carries them as they are.
        map.put("skype", APIHelper.createPartFromString(String.valueOf(user.getSkype())));
        map.put("facebook", APIHelper.createPartFromString(String.valueOf(user.getFacebook())));
        map.put("twitter", APIHelper.createPartFromString(String.valueOf(user.getTwitter())));
        map.put("otherInfo", APIHelper.createPartFromString(String.valueOf(user.getOtherInfo())));

        // When no new image was picked, the part stays null and updateProfile receives null for
        // it.
        MultipartBody.Part imageFilePart = null;
        if (imageFile != null) {
            imageFilePart = APIHelper.prepareFilePart("image", imageFile);
        }

        // The progress dialog opens before the call. Each callback path below cancels it.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.saving));
        APIHelper.getInstance().updateProfile(imageFilePart, map).enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response == null || !response.isSuccessful()) { //Check for Response Failure
                    Helper.invalidServerResponse(mContext);
                } else {
                    // imageFile is cleared on any successful HTTP reply, even when the body's
                    // status is false. A failed save then does not retry the same image.
                    imageFile = null;
                    UserResponse userResponse = response.body();
                    // The server's user replaces both the working copy and the session copy. The
                    // views are not refreshed here, so they keep showing what was typed.
                    if (userResponse.getStatus()) {
                        user = userResponse.getData();
                        SessionManager.getInstance(mContext).createUserLoginSession(user);
                    }
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    ///////////////////////////  GetUserProfile Method  ///////////////////////////
    private void getUserProfile() {
        Helper.hideKeyboard(this);
        HashMap<String, String> params = new HashMap<>();
        // The request sends the session's user id with the app's currency and language, so the
        // server can reply with values localized for this device.
        params.put("userId", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        params.put("currency", Helper.getAppCurrencyUnit(mContext));
        params.put("lang", LocaleHelper.getLanguage(mContext));

        APIHelper.getInstance().getUserProfile(params).enqueue(new retrofit2.Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // A failed reply is ignored here, and the views keep the cached session data.
                if (response == null || !response.isSuccessful()) { //Check for Response Failure
                } else {
                    UserProfileResponse webResponse = response.body();
                    // The isLoggedIn check stops a reply that arrives after logout from recreating
                    // the session and refilling the screen.
                    if (webResponse.getStatus() && SessionManager.getInstance(mContext).isLoggedIn()) {
                        SessionManager.getInstance(mContext).createUserLoginSession(webResponse.getUser());
                        // initializeViews reads the user just stored in the session, which
                        // refreshes the picture, fields and subscription line.
                        initializeViews();
                    }

                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
            }
        });
    }

    /**
     * The list shows localized labels, but the value stored for each is a fixed English key chosen
     * by position. The order of adapter items must match the switch cases 0 to 3.
     */
    private void showUserTypeList() {
        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(mContext);
        builderSingle.setTitle(getString(R.string.select_user_type));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.landlord));
        arrayAdapter.add(getString(R.string.agent));
        arrayAdapter.add(getString(R.string.real_estate_comp));
        arrayAdapter.add(getString(R.string.user));

        builderSingle.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = "";
                        // Each index maps to an English key that setUserType recognises. For
                        // example, index 2, the company label, stores "Real Estate".
                        switch (which) {
                            case 0:
                                value = "Landlord";
                                break;
                            case 1:
                                value = "Agent";
                                break;
                            case 2:
                                value = "Real Estate";
                                break;
                            case 3:
                                value = "User";
                                break;
                        }
                        // This changes only the working copy. The choice reaches the server only
                        // when the update button is pressed.
                        user.setUserType(value);
                        setUserType();
                    }
                });
        builderSingle.show();
    }

    /**
     * Turns the stored English key back into its localized label, ignoring case. A type matching
     * none of the four keys leaves the field text unchanged.
     */
    private void setUserType() {
        if (user.getUserType().equalsIgnoreCase("Landlord"))
            etUserType.setText(getString(R.string.landlord));
        else if (user.getUserType().equalsIgnoreCase("Agent"))
            etUserType.setText(getString(R.string.agent));
        else if (user.getUserType().equalsIgnoreCase("Real Estate"))
            etUserType.setText(getString(R.string.real_estate_comp));
        else if (user.getUserType().equalsIgnoreCase("User"))
            etUserType.setText(getString(R.string.user));
    }


}
