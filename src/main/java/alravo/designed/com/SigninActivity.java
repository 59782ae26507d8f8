/*
 * Email and password sign-in screen. Button clicks go through onClick. Sign-in first validates the
 * fields, then posts them with the Firebase device token to the login endpoint; a true status
 * stores the returned user in the session and closes the screen. The email and password boxes
 * change font depending on whether they hold text, and links open the forgot-password and sign-up
 * screens.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.UserResponse;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SigninActivity";

    EditText etEmail, etPassword;
    Button btnSignin;
    TextView btnBack, tvForgotPassword, tvSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        mContext = this;
        initViews();
    }

    private void initViews() {

        etEmail = (EditText) findViewById(R.id.etEmail);

        // Switch to the English font once something has been typed
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check runs on every change and uses the trimmed text, so whitespace-only
                // input keeps the app font, and clearing the box switches back to it.
                if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    etEmail.setTypeface(Helper.getTypeFace(mContext, getString(R.string.app_font)));
                } else {
                    etEmail.setTypeface(Helper.getTypeFace(mContext, getString(R.string.font_english)));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        etPassword = (EditText) findViewById(R.id.etPassword);

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same font rule as the email box, applied to the password field.
                if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                    etPassword.setTypeface(Helper.getTypeFace(mContext, getString(R.string.app_font)));
                } else {
                    etPassword.setTypeface(Helper.getTypeFace(mContext, getString(R.string.font_english)));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSignin = (Button) findViewById(R.id.btnSignin);
        btnSignin.setOnClickListener(this);

        btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);

        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvSignUp.setOnClickListener(this);

        String txtSignUp = getString(R.string.not_register_singup);
        // From API 24 the fromHtml overload that takes a mode flag is used; older versions only
        // have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvSignUp.setText(Html.fromHtml(txtSignUp, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvSignUp.setText(Html.fromHtml(txtSignUp));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSignin:
                Helper.hideKeyboard(this);
                if (isValidate()) {
                    login();
                }
                break;
            case R.id.tvForgotPassword:
                startActivity(new Intent(mContext, ForgotPassword.class));
                Helper.runAnimation(this);
                break;
            // Sign-up finishes this screen after starting the next one, so going back from sign-up
            // does not return here; forgot password leaves this screen on the stack.
            case R.id.tvSignUp: {
                Intent intent = new Intent(mContext, SignupActivity.class);
                startActivity(intent);
                Helper.runAnimation(this);
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks the email format first and stops at the first problem, so at most one toast is shown.
     * The password only has to be non-empty and is not trimmed, so a password of only spaces
     * passes.
     */
    public boolean isValidate() {
        boolean isValidate = true;

        if (!Helper.isValidEmail(etEmail.getText().toString())) {
            Helper.showToast(mContext, getString(R.string.invalid_email_address));
            isValidate = false;
        } else if (etPassword.getText().toString().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.password) + " " + getString(R.string.field_is_required));
            isValidate = false;
        }
        return isValidate;
    }

    private void login() {

        // The token can be null before Firebase registration completes; an empty string is sent in
        // that case so the parameter is always present.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null) {
            refreshedToken = "";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("password", etPassword.getText().toString());
        params.put("email", etEmail.getText().toString());
        params.put("device_token", refreshedToken);
        params.put("deviceType", "android");

        // Shown before the call and cancelled in both callbacks.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));

        Call<UserResponse> call = APIHelper.getInstance().login(params);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statuscode = response.code();
                    UserResponse userResponse = response.body();
                    // A true status stores the user and closes sign-in. A false status shows a
                    // fixed invalid email or password message and does not use any text from the
                    // server.
                    if (userResponse.getStatus()) {
                        SessionManager.getInstance(mContext).createUserLoginSession(userResponse.getData());
                        onBackPressed();
                    } else {
                        Toast.makeText(mContext, getString(R.string.invalid_email_password), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx HTTP response shows the invalid-server-response message, while a
                    // transport failure, handled below, shows the no-network message.
                    Helper.invalidServerResponse(mContext);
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

}
