/*
 * Lets the signed-in user rate and review one agent. onCreate decodes the agent from the "data"
 * extra as JSON, shows the agent's photo, name, average rating and rating count, and prefills the
 * user's own earlier rating. Tapping the send view posts the user id, agent id, rating and trimmed
 * review through APIHelper. A progress dialog shows while the call runs, and the screen closes
 * when the server reports success.
 */
package alravo.designed.com;

import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.PropertyAgent;
import alravo.designed.com.model.WebResponse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eugeneek.smilebar.SmileBar;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteReviewActivity extends BaseActivity {

    ImageView ivImage;
    TextView tvAgentTitle;
    TextView tvRatingCount;
    EditText etMessage;
    TextView tvSendAMessage;
    SmileBar rbAgentRating;
    SmileBar rbRating;
    PropertyAgent propertyAgent;
    String agentInfo;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);
        // This is set before any later call here that reads mContext, such as Glide,
        // SessionManager and the toasts.
        mContext = WriteReviewActivity.this;
        initToolBar();

        agentInfo = getIntent().getExtras().getString("data");
        propertyAgent = new Gson().fromJson(agentInfo, PropertyAgent.class);

        ivImage = (ImageView) findViewById(R.id.ivImage);

        if (propertyAgent.getImage() != null && !propertyAgent.getImage().isEmpty())
            Glide.with(mContext).load(propertyAgent.getImage()).into(ivImage);
        else {
            // Clearing first cancels any Glide request on this view, so a late load cannot replace
            // the placeholder.
            Glide.clear(ivImage);
            ivImage.setImageResource(R.drawable.menu_find_an_agent);
        }

        userId = SessionManager.getInstance(mContext).getUserId();

        rbAgentRating = (SmileBar) findViewById(R.id.rbAgentRating);
        // Both ratings arrive as strings and are parsed here, so the agent JSON must hold numeric
        // text for them. rbRating starts at the user's previous rating.
        Helper.setRatingStar(rbAgentRating, Float.parseFloat(propertyAgent.getAverageRating()));

        rbRating = (SmileBar) findViewById(R.id.rbRating);
        Helper.setRatingStar(rbRating, Float.parseFloat(propertyAgent.getMyRating()));

        String userName = propertyAgent.getFirstName() + " " + propertyAgent.getLastName();
        tvAgentTitle = (TextView) findViewById(R.id.tvAgentTitle);
        tvAgentTitle.setText(userName);

        tvRatingCount = (TextView) findViewById(R.id.tvRatingCount);
        // The count is shown in parentheses, so a total of 12 becomes "(12)".
        tvRatingCount.setText("(" + propertyAgent.getTotalRating() + ")");

        etMessage = (EditText) findViewById(R.id.etMessage);

        tvSendAMessage = (TextView) findViewById(R.id.tvSendAMessage);
        tvSendAMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending needs either non-blank text or a rating above zero; with neither, the
                // tap does nothing. A rating alone sends an empty review string.
                if (!etMessage.getText().toString().trim().isEmpty() || rbRating.getRating() > 0)
                    addReviewAndRating();
            }
        });

    }

    private void addReviewAndRating() {
        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.sending));

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("agent_id", String.valueOf(propertyAgent.getUserId()));
        // String.valueOf is applied to the float, so a rating of 4 is sent as "4.0".
        params.put("rating", String.valueOf(rbRating.getRating()));
        params.put("review", etMessage.getText().toString().trim());
        APIHelper.getInstance().addReviewAndRating(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    WebResponse webResponse = response.body();
                    // An HTTP success can still carry a false status. In that case the server's
                    // message is shown and the screen stays open for another try.
                    if (webResponse.getStatus()) {
                        Toast.makeText(mContext, getString(R.string.your_review), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else
                        Toast.makeText(mContext, webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else
                    Helper.noNetworkMessage(mContext);
                // This runs after whichever message branch ran and closes the dialog that was
                // opened when sending began.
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
