/*
 * FrameLayout container that shows one native ad. The app hands in its title, description, icon,
 * media, call-to-action and rating views through the setters; this class only stores them and
 * neither adds nor fills them. setNativeAd detaches the previous ad, records an impression for the
 * new one and attaches it. Setting a CTA view wires clicks on that view and touch releases on the
 * whole container to adClick. adClick opens the ad and then notifies the view's click listener.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {


    public interface OnAdClickListener{
        void onAdClick(NativeAdView nativeAdView);
    }

    private NativeAd nativeAd;

    private OnAdClickListener onAdClickListener;

    private View titleView;
    private View descriptionTextView;
    private View iconView;
    private MediaLayout mediaLayout;
    private View ctaTextView;
    private View starRatingView;

    public NativeAdView(Context context) {
        super(context);
        init(null, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    /**
     * nativeAd must not be null, because it is used right after being stored. The impression is
     * sent before attachToView, and setting the same ad again records another impression.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (this.nativeAd != null){
            this.nativeAd.detachFromView();
            this.nativeAd = null;
        }

        this.nativeAd = nativeAd;
        this.nativeAd.trackImpression();
        this.nativeAd.attachToView(this);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setDescriptionTextView(View descriptionTextView) {
        this.descriptionTextView = descriptionTextView;
    }

    public View getDescriptionTextView() {
        return descriptionTextView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaLayout(MediaLayout mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    public MediaLayout getMediaLayout() {
        return mediaLayout;
    }

    /**
     * Passing null clears the field and returns early. Listeners installed by an earlier call stay
     * on the old view and on this container.
     */
    public void setCtaTextView(View ctaTextView) {
        this.ctaTextView = ctaTextView;

        if (this.ctaTextView == null){
            return;
        }

        this.ctaTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adClick();
            }
        });

        // Without this, the container would not take the touch sequence after ACTION_DOWN, and the
        // ACTION_UP checked below would never arrive.
        setClickable(true);

        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs. Only a touch that ends on the view is a click; a scroll cancels it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    adClick();
                }

                return false;
            }
        });
    }

    public View getCtaTextView() {
        return ctaTextView;
    }

    public void setStarRaitingView(View starRatingView) {
        this.starRatingView = starRatingView;
    }

    public View getStarRaitingView() {
        return starRatingView;
    }

    /**
     * The listener is notified even when no ad is set.
     */
    void adClick(){
        if (nativeAd != null) {
            nativeAd.displayAndHandleClick(getContext());
        }

        if (onAdClickListener != null){
            onAdClickListener.onAdClick(this);
        }
    }

}
