/*
 * Receives a bank payment result from JavaScript running in a WebView and closes the hosting
 * activity. processHTML URL-decodes the text, parses it as JSON and checks status. On success it
 * either closes at once or first refreshes the stored user profile through APIHelper. On failure
 * it shows the server's message and then closes.
 */
package alravo.designed.com.helper;

import alravo.designed.com.R;
import alravo.designed.com.SubscribeBankPaymentActivity;
import alravo.designed.com.model.UserProfileResponse;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyJavaScriptInterface {

    private Context ctx;
    String TAG = "MyJavaScriptInterface";
    WebView mWebview;

    /**
     * ctx must be an Activity, because finish casts it to one.
     */
    public MyJavaScriptInterface(Context ctx, WebView webview) {
        this.ctx = ctx;
        mWebview = webview;
    }

    /**
     * The annotation exposes this method to page scripts, and WebView calls it on its own
     * background thread rather than the UI thread. If the text is not valid JSON, or status or
     * message is missing, the exception is caught and logged and the activity stays open.
     */
    @JavascriptInterface
    public void processHTML(String html) {
        try {
            Debuger. e(TAG,"html :"+html);
            JSONObject obj = new JSONObject(URLDecoder.decode(html, "UTF-8"));
            if(obj.getBoolean("status")) {
                if (SubscribeBankPaymentActivity.isFromProfile) {
                    finish();
                }else {
                    getUserProfile();
                }
            }else {
                Helper.showToast(ctx, obj.getString("message"));
                finish();
            }
        } catch (JSONException e) {
            Debuger.e(TAG, " e): " + e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a blocking dialog, then requests the profile with the session's user id, currency and
     * language. The session is replaced only when the reply is successful and its status is true.
     * In every outcome, including a network failure, the dialog is cancelled and the activity
     * finished.
     */
    private void getUserProfile() {
        MyProgressDialog.getInstance(ctx).showDialog(ctx.getString(R.string.verifying));
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(SessionManager.getInstance(ctx).getUserId()));
        params.put("currency", Helper.getAppCurrencyUnit(ctx));
        params.put("lang", LocaleHelper.getLanguage(ctx));

        APIHelper.getInstance().getUserProfile(params).enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        int code = response.code();
                        UserProfileResponse webResponse = response.body();

                        if (webResponse.getStatus()) {

                            SessionManager.getInstance(ctx).createUserLoginSession(webResponse.getUser());
                        }
                    }
                }
                MyProgressDialog.getInstance(ctx).cancel();
                finish();
            }
            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                MyProgressDialog.getInstance(ctx).cancel();
                finish();
            }
        });
    }

    private void finish() {
        Helper.runReverseAnimation((Activity) ctx);
        ((Activity) ctx).finish();
    }
}
