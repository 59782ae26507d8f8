/*
 * Lets the user switch the app language between English and Arabic, showing only the option for
 * the language that is not currently active. Choosing one stores the locale and restarts the app
 * from SplashActivity in a fresh task.
 */
package alravo.designed.com;

import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ChangeLanguageActivity extends BaseActivity{
    Context context;
    TextView tvArabic;
    TextView tvEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        context = this;

        initToolBar();

        tvArabic = (TextView)findViewById(R.id.tvArabic);

        tvEnglish = (TextView)findViewById(R.id.tvEnglish);
        tvArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNextActivity("ar");
            }
        });
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNextActivity("en");
            }
        });

        if(LocaleHelper.isEnglish(ChangeLanguageActivity.this)){
            tvArabic.setVisibility(View.VISIBLE);
            tvEnglish.setVisibility(View.GONE);
        }else{
            tvArabic.setVisibility(View.GONE);
            tvEnglish.setVisibility(View.VISIBLE);
        }


    }


    /**
     * local is the language code, "ar" or "en", passed by the two listeners. The locale is stored
     * before the restart. NEW_TASK together with CLEAR_TASK removes every existing activity, so no
     * screen created under the old language stays on the stack.
     */
    private void gotoNextActivity(String local){
        LocaleHelper.setLocale(getApplicationContext(), local);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Helper.runAnimation(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
