/*
 * Lets a signed-in user set a new password. The toolbar's next button is relabelled as update, the
 * two fields are checked locally, and only then is the new password sent through APIHelper
 * together with the session's user id. A progress dialog covers the request and is cancelled in
 * both the response callback and the failure callback. A successful change clears both fields.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.WebResponse;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {
    TextView btnNext;
    EditText etPassword, etRetypePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mContext = this;
        initToolBar();


        etPassword = (EditText) findViewById(R.id.etPassword);
        etRetypePassword = (EditText) findViewById(R.id.etRetypePassword);


        btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setText(getString(R.string.update));
        // The width is switched to wrap content so the button fits its new update label.
        ViewGroup.LayoutParams params = btnNext.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnNext.setLayoutParams(params);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(ChangePasswordActivity.this);
                if (isValidate()) {
                    updatePassword();
                }
            }
        });
    }


    /**
     * The checks stop at the first failure, so each tap shows at most one toast. The order is:
     * empty password, password shorter than Constants.PASSWORD_LENGTH, empty repeat, then
     * mismatch. For example, "secret12" with "secret13" passes the first three checks when long
     * enough and fails as a mismatch.
     */
    public boolean isValidate() {

        boolean reslt = true;

        if (etPassword.getText().toString().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.password) + " " + getString(R.string.field_is_required));
            reslt = false;
        } else if (etPassword.getText().toString().length() < Constants.PASSWORD_LENGTH) {

            Helper.showToast(mContext, getString(R.string.password_lenth));
            reslt = false;
        }else if (etRetypePassword.getText().toString().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.repeate_password) + " " + getString(R.string.field_is_required));
            reslt = false;
        } else if (!etRetypePassword.getText().toString().equals(etPassword.getText().toString())) {
            Helper.showToast(mContext, getString(R.string.password_mismatch));
            reslt = false;
        }
        return reslt;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void updatePassword(){

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        // Sending the repeated field is the same as sending the password, because validation has
        // already required the two to be equal.
        params.put("password", etRetypePassword.getText().toString());

        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        APIHelper.getInstance().updatePassword(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // An HTTP error code falls to the else branch and shows the invalid-response
                // message. A 2xx body with a false status shows the server's own message instead.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse changePasswordResponse = response.body();
                    if (changePasswordResponse.getStatus()) {
                        etPassword.setText("");
                        etRetypePassword.setText("");
                        Toast.makeText(mContext, getString(R.string.password_updated_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, changePasswordResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.invalidServerResponse(mContext);
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // Retrofit calls this for network errors and for exceptions while building the
                // request or reading the response. The dialog is cancelled first so it does not
                // stay on screen.
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
