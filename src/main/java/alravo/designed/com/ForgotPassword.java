/*
 * Collects an email address and sends it to the server's forgot-password request. The submit
 * button hides the keyboard and calls forgotPassword only when isValidate passes. forgotPassword
 * shows a progress dialog, enqueues the request with the email field's text, and reports the
 * outcome as a toast, clearing the field only on success.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.WebResponse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity {

    EditText etEmail;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView btnBack = (TextView)findViewById(R.id.btnBack);
        etEmail = (EditText)findViewById(R.id.etEmail);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(ForgotPassword.this);
                if(isValidate())
                    forgotPassword();
            }
        });
    }

    /**
     * Shows a toast and returns false when the email field fails Helper.isValidEmail; this is the
     * only check made before sending.
     */
    public boolean isValidate() {

        boolean isValidate = true;

        if (!Helper.isValidEmail(etEmail.getText().toString())) {
            Helper.showToast(mContext,getString(R.string.invalid_email_address));
            isValidate = false;
        }

        return isValidate;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so back always leaves this screen.
        finish();
    }

    private void forgotPassword() {

        HashMap<String, String> params = new HashMap<>();
        // The email is read from the field at send time, under the "email" key.
        params.put("email", etEmail.getText().toString());


        // The dialog is shown before enqueueing; both callbacks cancel it, on every outcome.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        APIHelper.getInstance().forgotPassword(params).enqueue(new retrofit2.Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    WebResponse webResponse = response.body();

                    // A false status is reported as an unregistered address, and the field is kept
                    // so the user can correct it.
                    if (webResponse.getStatus()) {

                        // The field is read again at response time, before it is cleared, so the
                        // toast names the address currently shown.
                        Toast.makeText(mContext, getString(R.string.email_sent) + " " + etEmail.getText().toString(), Toast.LENGTH_SHORT).show();
                        etEmail.setText("");
                    } else {
                        Toast.makeText(mContext, getString(R.string.email_address_not_register), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null or non-success HTTP response gets the invalid-server message, while a
                    // transport failure in onFailure gets the no-network message.
                    Helper.invalidServerResponse(mContext);
                }

                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(retrofit2.Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });


    }

}
