/*
 * Contact form for sending a message to an agent. The agent comes as JSON in the "data" extra, and
 * the name, email and phone fields are prefilled from the session user. Tapping send validates the
 * fields, then posts them with the user and agent ids. A success closes the screen; a failure
 * shows the server's or the network message.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.PropertyAgent;
import alravo.designed.com.model.User;
import alravo.designed.com.model.WebResponse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PropertyAgentSendMessage extends BaseActivity {

    EditText etName;
    EditText etEmail;
    EditText etPhone;
    EditText etMessage;
    ImageView ivImage;
    PropertyAgent propertyAgent;
    TextView tvSendAMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_agent_send_message);
        mContext = this;
        initToolBar();

        // The session user must be non-null here; PropertyAgentDetailActivity opens this screen
        // only when the session is logged in.
        User user = SessionManager.getInstance(mContext).getUser();
        Bundle bundle = getIntent().getExtras();
        propertyAgent = new Gson().fromJson(bundle.getString("data"), PropertyAgent.class);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        if (propertyAgent.getImage() != null && !propertyAgent.getImage().isEmpty()) {
            Glide.with(mContext).load(propertyAgent.getImage()).into(ivImage);
        } else {
            // An agent without an image leaves the view empty; no placeholder drawable is set.
            Glide.clear(ivImage);
        }

        tvSendAMessage = (TextView) findViewById(R.id.tvSendAMessage);
        tvSendAMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidated()) {
                    sendEmailToAgent();
                }
            }
        });

        etName = (EditText) findViewById(R.id.etName);
        etName.setText(user.getFirstName() + " " + user.getLastName());

        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setText(user.getEmail());

        etPhone = (EditText) findViewById(R.id.etPhone);
        // A profile without a phone leaves the field empty for the user to fill in.
        etPhone.setText(user.getPhone() == null ? "" : user.getPhone());

        etMessage = (EditText) findViewById(R.id.etMessage);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears. The
     * name is never checked. Emptiness is tested on trimmed text, but the email format is tested
     * on the untrimmed text.
     */
    public boolean isValidated() {
        boolean ret = true;
        if (etEmail.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.email_) + " " + getString(R.string.field_is_required));
            ret = false;
        } else if (!Helper.isValidEmail(etEmail.getText().toString())) {
            Helper.showToast(mContext, getString(R.string.invalid_email_address));
            ret = false;
        } else if (etPhone.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.phone) + " " + getString(R.string.field_is_required));
            ret = false;
        } else if (etMessage.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.write_your_message) + " " + getString(R.string.field_is_required));
            ret = false;
        }
        return ret;
    }

    private void sendEmailToAgent() {
        // The "sending" dialog is cancelled in both callbacks.
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.sending));
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        params.put("agent_id", String.valueOf(propertyAgent.getUserId()));
        // Values are sent exactly as typed, without trimming.
        params.put("name", etName.getText().toString());
        params.put("email", etEmail.getText().toString());
        params.put("phone", etPhone.getText().toString());
        params.put("message", etMessage.getText().toString());
        APIHelper.getInstance().sendEmailToAgent(params).enqueue(new Callback<WebResponse>() {

            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    Helper.noNetworkMessage(mContext);
                } else {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    if (webResponse.getStatus()) {
                        // A successful send leaves the screen through normal back navigation.
                        onBackPressed();
                    } else {
                        Toast.makeText(mContext, webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // On network failure the form keeps the user's input so they can retry.
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }


    /**
     * Blanks all four inputs, including the name that was prefilled from the profile.
     */
    private void clearForm() {
        etName.setText("");
        etEmail.setText("");
        etPhone.setText("");
        etMessage.setText("");
    }
}
