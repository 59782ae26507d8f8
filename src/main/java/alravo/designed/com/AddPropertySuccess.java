/*
 * Shows the screen that follows a posted property and offers four buttons. Two of them return to
 * MainActivity, and the other two post a MessageEvent on the default EventBus so that a subscriber
 * can open the add-property flow again or post in the same category. Every click ends by finishing
 * this activity.
 */
package alravo.designed.com;

import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

public class AddPropertySuccess extends BaseActivity implements View.OnClickListener {
    TextView btnBack, tvPostNextProperty, postPropertyInSameCategory, tvBackToHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_property_success);
        // mContext must be set before any click, because onClick builds the MainActivity intent
        // from it.
        mContext = this;

        btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        tvPostNextProperty = (TextView) findViewById(R.id.tvPostNextProperty);
        tvPostNextProperty.setOnClickListener(this);

        postPropertyInSameCategory = (TextView) findViewById(R.id.postPropertyInSameCategory);
        postPropertyInSameCategory.setOnClickListener(this);

        tvBackToHome = (TextView) findViewById(R.id.tvBackToHome);
        tvBackToHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MessageEvent messageEvent = new MessageEvent();
        // Back and home share one branch. The two post options differ only in the event type they
        // send.
        switch (view.getId()) {
            case R.id.tvBackToHome:
            case R.id.btnBack:
                startActivity(new Intent(mContext, MainActivity.class));
                Helper.runAnimation(this);
                break;
            case R.id.tvPostNextProperty:
                messageEvent.setEventType(MessageEvent.EVENT_LOAD_ADD_PROPERTY_FRAGMENT);
                EventBus.getDefault().post(messageEvent);
                break;
            case R.id.postPropertyInSameCategory:
                messageEvent.setEventType(MessageEvent.EVENT_POST_PROPERTY_IN_SAME_CATEGORY);
                EventBus.getDefault().post(messageEvent);
                break;
        }


        // Runs after every branch, even for an unmatched view id, so this screen is removed as
        // soon as any listened button is pressed.
        finish();
    }
}
