/*
 * Lets a user send a message about a property to its agent. onCreate parses the property from the
 * JSON "data" extra, shows its first photo and prefills name, email and phone from the session
 * user. Tapping the send view runs isValidated and, only if that passes, sendRequest. sendRequest
 * posts the form through APIHelper and closes the screen when the server reports success.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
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

public class PropertyRequest extends BaseActivity {

    TextView tvSendAMessage;
    EditText etName, etEmail, etPhone, etMessage;
    ImageView ivImage;

    Property mProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_request);
        mContext = this;
        initToolBar();

        User mUser = SessionManager.getInstance(mContext).getUser();

        Bundle mBundle = getIntent().getExtras();
        // The property arrives as a Gson JSON string. Its photos fill the header image, and its
        // user id and id are sent later by sendRequest.
        mProperty = new Gson().fromJson(mBundle.getString("data"), Property.class);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        // With no photos, Glide.clear empties the image view so it shows no picture.
        if (mProperty.getPhotos().size() > 0)
            Glide.with(mContext).load(mProperty.getPhotos().get(0).getImage()).into(ivImage);
        else
            Glide.clear(ivImage);

        tvSendAMessage = (TextView) findViewById(R.id.tvSendAMessage);
        tvSendAMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidated()) {
                    sendRequest();
                }
            }
        });

        etName = (EditText) findViewById(R.id.etName);
        // First and last name are joined with one space into a single field.
        etName.setText(mUser.getFirstName() + " " + mUser.getLastName());
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setText(mUser.getEmail());
        etPhone = (EditText) findViewById(R.id.etPhone);
        // String.valueOf turns the stored phone value into text for the field.
        etPhone.setText(String.valueOf(mUser.getPhone()));
        etMessage = (EditText) findViewById(R.id.etMessage);
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows at a time. Email
     * must be non-blank and pass Helper.isValidEmail, and phone and message must be non-blank. The
     * name field is not checked.
     */
    public boolean isValidated() {
        if (etEmail.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.email_) + " " + getString(R.string.field_is_required));
            return false;
        } else if (!Helper.isValidEmail(etEmail.getText().toString())) {
            Helper.showToast(mContext, getString(R.string.invalid_email_address));
            return false;
        } else if (etPhone.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.phone) + " " + getString(R.string.field_is_required));
            return false;
        } else if (etMessage.getText().toString().trim().isEmpty()) {
            Helper.showToast(mContext, getString(R.string.write_your_message) + " " + getString(R.string.field_is_required));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The progress dialog opened here is cancelled in both callbacks, so it closes on every
     * outcome.
     */
    private void sendRequest() {
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.sending));
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        // The agent is identified by the property's user id.
        mHashMap.put("agent_id", String.valueOf(mProperty.getUserId()));
        mHashMap.put("property_id", String.valueOf(mProperty.getId()));
        mHashMap.put("name", etName.getText().toString());
        mHashMap.put("email", etEmail.getText().toString());
        mHashMap.put("phone", etPhone.getText().toString());
        mHashMap.put("message", etMessage.getText().toString());
        Call<WebResponse> call = APIHelper.getInstance().sendEmailToAgent(mHashMap);
        call.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // A null or non-2xx response is reported with the no-network message.
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();
                    // A successful HTTP reply can still carry status false. In that case the
                    // server's own message is shown and the screen stays open.
                    if (webResponse.getStatus()) {
                        Toast.makeText(mContext, getString(R.string.your_request_has_been_sent), Toast.LENGTH_SHORT).show();
                        // Going back closes this screen once the request is accepted.
                        PropertyRequest.this.onBackPressed();
                    } else {
                        Toast.makeText(mContext, webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                // Runs after either branch above, so the dialog closes whether or not the request
                // succeeded.
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
