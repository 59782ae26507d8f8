package alravo.designed.com;

import alravo.designed.com.helper.LocaleHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's screens: shows them in the language chosen in the app, sets mContext and
 * wires the shared toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The chosen language is applied to the base context before the screen exists, so every
        // string and layout it loads uses that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * For layouts that include layout/toolbar: back closes the screen, and an empty title shows
     * the screen's label.
     */
    public void initToolBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Only an empty title is filled, so a title set by the layout or by the screen before this
        // call is kept.
        if (tvTitle != null && tvTitle.getText().length() == 0) {
            tvTitle.setText(getTitle());
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
