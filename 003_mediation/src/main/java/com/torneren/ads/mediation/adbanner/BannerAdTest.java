/*
 * A LinearLayout that shows a full-width, coloured status line about SDK initialisation and
 * moderation. The two overrides only call through to LinearLayout.
 */
package com.torneren.ads.mediation.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerAdTest extends LinearLayout {
    public BannerAdTest(Context context) {
        super(context);
    }

    public BannerAdTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Both Boolean arguments are unboxed, so null throws NullPointerException. Each call appends
     * another TextView without removing earlier ones.
     */
    public void createBanner(final Boolean isSDKInit, final Boolean isModerated) {
        String message;
        String color;
        setOrientation(VERTICAL);
        TextView tv = new TextView(getContext());
        final float density = getContext().getResources().getDisplayMetrics().density;
        // 50 dp converted to pixels: density 2.0 gives a height of 100 px; weight 1 shares the
        // space among the lines.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * density), 1);
        tv.setLayoutParams(layoutParams);
        // The padding is in raw pixels, not dp.
        tv.setPadding(5, 5, 0, 0);
        tv.setGravity(Gravity.CENTER);
        // Checks run in order, so not being initialised wins even when the app is moderated: red,
        // then yellow for not moderated, otherwise green.
        if (!isSDKInit) {
            message = "SDK is not initialized.";
            color = "#FF0000";
        } else if (!isModerated) {
            message = "SDK successfully initialized. Your application to moderation.";
            color = "#FFFF00";
        } else {
            message = "SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";
            color = "#00FF00";
        }

        tv.setText(message);
        tv.setTextColor(getContext().getResources().getColor(android.R.color.black));
        tv.setBackgroundColor(Color.parseColor(color));
        // The layout itself takes the same colour, so any space around the text matches it.
        setBackgroundColor(Color.parseColor(color));

        addView(tv);
    }
}
