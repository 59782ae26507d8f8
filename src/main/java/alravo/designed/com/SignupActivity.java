/*
 * Registers a new account. onClick hides the keyboard and runs isValidate, and only a passing form
 * reaches registerUser. registerUser sends the trimmed fields and the user type chosen in the
 * radio group through Retrofit, with the shared progress dialog shown until the callback. The
 * sign-in link opens the sign-in screen in place of this one.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.UserResponse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new user (email, password, phone, company name, user type). On success the returned
 * user is stored as the login session and the screen closes, as after a sign-in.
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignupActivity";

    EditText etEmail, etPassword, etPhone, etCompanyName;
    RadioGroup rgUserType;
    Button btnSignup;
    TextView btnBack, tvSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mContext = this;
        initViews();
    }

    private void initViews() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPhone = (EditText) findViewById(R.id.etPhone);
        // The phone field starts with the default country code, and isValidate treats that prefix
        // alone as an empty phone.
        etPhone.setText(Constants.KEY_DEFAULT_PHONE_CODE);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        rgUserType = (RadioGroup) findViewById(R.id.rgUserType);

        btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(this);

        btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        tvSignIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSignup:
                Helper.hideKeyboard(this);
                if (isValidate()) {
                    registerUser();
                }
                break;
            case R.id.tvSignIn:
                // finish runs after starting the sign-in screen, so Back from there does not
                // return to this form.
                startActivity(new Intent(mContext, SigninActivity.class));
                Helper.runAnimation(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the first problem found, in the order of the form.
     */
    public boolean isValidate() {
        boolean isValidate = true;
        String phone = etPhone.getText().toString().trim();

        if (!Helper.isValidEmail(etEmail.getText().toString())) {
            Helper.showToast(mContext, getString(R.string.invalid_email_address));
            isValidate = false;
        } else if (etPassword.getText().toString().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.password) + " " + getString(R.string.field_is_required));
            isValidate = false;
        } else if (etPassword.getText().toString().length() < Constants.PASSWORD_LENGTH) {
            Helper.showToast(mContext, getString(R.string.password_lenth));
            isValidate = false;
        } else if (phone.isEmpty() || phone.equals(Constants.KEY_DEFAULT_PHONE_CODE)) {
            // The prefilled prefix alone counts as empty
            Helper.showToast(mContext, getString(R.string.phone) + " " + getString(R.string.field_is_required));
            isValidate = false;
        } else if (etCompanyName.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.company_name) + " " + getString(R.string.field_is_required));
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Any id other than the agent or real estate buttons, including nothing checked, maps to the
     * landlord type.
     */
    private String getUserType() {
        switch (rgUserType.getCheckedRadioButtonId()) {
            case R.id.rbAgent:
                return Constants.PROPERTY_TYPE_AGENT;
            case R.id.rbRealEstate:
                return Constants.PROPERTY_TYPE_REAL_ESTATE_COMPANY;
            default:
                return Constants.PROPERTY_TYPE_LANDLORD;
        }
    }

    private void registerUser() {
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));

        // Email, phone and company name are trimmed before sending, but the password is sent
        // exactly as typed, matching how it was validated.
        Call<UserResponse> call = APIHelper.getInstance().registerUser(etEmail.getText().toString().trim(),
                etPassword.getText().toString(), etPhone.getText().toString().trim(),
                etCompanyName.getText().toString().trim(), getUserType());
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // An HTTP error or a missing response counts as an invalid server reply, not as a
                // network failure.
                if (response != null && response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    // When status is false, the server's own message is shown and the form stays
                    // open for correction.
                    if (userResponse.getStatus()) {
                        SessionManager.getInstance(mContext).createUserLoginSession(userResponse.getData());
                        // The session is stored first, so the screen returned to by the back press
                        // already sees the user as signed in.
                        onBackPressed();
                    } else {
                        Helper.showToast(mContext, userResponse.getMessage());
                    }
                } else {
                    Helper.invalidServerResponse(mContext);
                }
                // The dialog is cancelled after each branch above, so the user can retry once the
                // toast appears.
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // A transport failure cancels the dialog too, so it is not left on screen with the
                // network message.
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
