package com.torneren.ads.mediation.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The place for a native ad's media inside a NativeAdView; an app can declare it in XML.
 */
public class MediaLayout extends FrameLayout {

    public MediaLayout(Context context) {
        super(context);
    }

    /**
     * Inflating the view from XML uses this constructor and the three-argument one.
     */
    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
