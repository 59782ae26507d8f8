/*
 * Waits SPLASH_TIME milliseconds on a Handler made in onCreate, so on the main thread. It then
 * reads the stored "al_bab_is_visited" flag to pick the next screen, starts that screen with the
 * shared transition animation and finishes itself, so going back does not return to the splash.
 */
package alravo.designed.com;

import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.SharedPreferencesManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher. After a short splash it opens the intro on the first run, else the home screen.
 */
public class SplashActivity extends BaseActivity {

    /**
     * 1500 ms, so the splash shows for one and a half seconds before routing.
     */
    private static final long SPLASH_TIME = 1500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesManager.getInstance(mContext).getBoolean("al_bab_is_visited")) {
                    startActivity(new Intent(mContext, MainActivity.class));
                } else {
                    startActivity(new Intent(mContext, IntroActivity.class));
                }
                Helper.runAnimation(SplashActivity.this);
                finish();
            }
        }, SPLASH_TIME);
    }
}
