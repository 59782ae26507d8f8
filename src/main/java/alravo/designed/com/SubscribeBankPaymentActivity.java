package alravo.designed.com;

import alravo.designed.com.helper.MyJavaScriptInterface;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The payment page in a web view. When a page has loaded, its text is handed to
 * MyJavaScriptInterface, which reads the final {status, message} answer and closes this screen.
 */
public class SubscribeBankPaymentActivity extends BaseActivity {

    /**
     * Set by SubscribeActivity; read by MyJavaScriptInterface on a paid answer.
     */
    public static boolean isFromProfile;

    WebView mWebView;
    public MyJavaScriptInterface mJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_bank_payment);
        mContext = this;
        initToolBar();

        mWebView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on for the injected call in onPageFinished that passes the page text
        // on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJavaScriptInterface = new MyJavaScriptInterface(this, mWebView);
        // The name HTMLOUT must match the window.HTMLOUT object used by the injected script.
        mWebView.addJavascriptInterface(mJavaScriptInterface, "HTMLOUT");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // processHTML URL-decodes its argument
                view.loadUrl("javascript:window.HTMLOUT.processHTML(encodeURIComponent(document.body.innerText));");
            }
        });
        // The address is the message of the checkout answer.
        mWebView.loadUrl(getIntent().getStringExtra("key_url"));
    }
}
