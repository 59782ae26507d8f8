// Stand-in for the SmileBar rating view (com.eugeneek:smilebar, not served here): five tappable stars holding an
// int rating 0..5. Tapping the n-th star sets n, unless the bar is disabled (android:enabled="false").
package com.eugeneek.smilebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileBar extends LinearLayout {

    private int mRating;

    public SmileBar(Context context) {
        this(context, null);
    }

    public SmileBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(24);
            star.setTextColor(0xFFFFB300);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled()) {
                        setRating(value);
                    }
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
        for (int i = 0; i < 5; i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "\u2605" : "\u2606");
        }
    }
}
