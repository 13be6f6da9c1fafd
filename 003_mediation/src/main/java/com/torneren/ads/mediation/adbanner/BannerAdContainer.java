/*
 * A LinearLayout that shows the banner views BannerAdsManager delivers and reports its own size
 * back to that manager. The constructor creates the manager with this view as both its ad-view
 * listener and its size provider. It also reads optional "zone" and "adSize" XML attributes.
 * attach runs once per window attachment, either from onAttachedToWindow or from start(). The
 * manager then hands over views through onAdView, which swaps the child inside
 * manager.runOnMainThread. When a refresh interval is set, a single-thread scheduler calls
 * loadNextAd every refreshInterval seconds while not paused. Detaching stops the scheduler.
 * isStarted, isPause and isAutoRefreshAd are read on both the view's thread and the scheduler
 * thread.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BannerAdContainer extends LinearLayout implements BannerAdsManager.OnAdViewListener, BannerAdsManager.BannerContainerInfoProvider {

    @NonNull
    private final BannerAdsManager manager;
    /**
     * Created up front. detachBanner shuts it down and sets it to null, and refreshAd creates a
     * new one when it is null.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * The one pending refresh task; refreshAd cancels the previous task before scheduling the
     * next.
     */
    private ScheduledFuture future;

    private boolean isStarted = false;
    private boolean isPause = false;
    private boolean isAutoRefreshAd = false;
    /**
     * In seconds; 0 turns auto-refresh off, and any other value is kept between 25 and 120.
     */
    private int refreshInterval = 0;

    public BannerAdContainer(Context context) {
        super(context);
        manager = new BannerAdsManager(context, this, this);
        setGravity(Gravity.CENTER);
    }

    public BannerAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new BannerAdsManager(context, this, this);
        setGravity(Gravity.CENTER);

        // The attribute is read without a namespace, so it must be written as a plain zone
        // attribute; if it is absent, null goes to setZone.
        String zone = attrs.getAttributeValue(null, "zone");
        setZone(zone);

        final String adSize = attrs.getAttributeValue(null, "adSize");
        if (adSize != null) {
            // An unrecognised adSize string sets no size and leaves the manager's default.
            switch (adSize) {
                case "BANNER_320x50": {
                    setSize(AdSize.BANNER_320x50);
                    break;
                }
                case "BANNER_300x50": {
                    setSize(AdSize.BANNER_300x50);
                    break;
                }
                case "BANNER_300x250": {
                    setSize(AdSize.BANNER_300x250);
                    break;
                }
                case "BANNER_728x90": {
                    setSize(AdSize.BANNER_728x90);
                    break;
                }
            }

        }
    }

    public void setZone(@Nullable String zone) {
        manager.setZone(zone);
    }

    public void setSize(AdSize adSize) {
        manager.setSize(adSize);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.manager.setBannerListener(bannerListener);
    }

    @Override
    public void addView(View child) {
        // Routes through the two-argument form with null params, which then uses the plain
        // super.addView.
        addView(child, null);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        // The change happens later inside the Runnable given to manager.runOnMainThread, not
        // during this call.
        manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (child == null) {
                    AdsATALog.i("#WARNING: BannerAdContainer.addView() Banner view empty!");
                    return;
                }
                // A View can have only one parent, and ViewGroup.addView throws
                // IllegalStateException otherwise, so the child is first removed from any old
                // parent.
                if (child.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) child.getParent();
                    viewGroup.removeView(child);
                }
                // The tag is set to the child's hashCode, so passing the same view again matches
                // and is not re-added. A different view clears the container first, which keeps at
                // most one banner inside.
                if (!containView(child.getTag())) {
                    // super is called directly so the clearing is not posted again through this
                    // class's own override.
                    BannerAdContainer.super.removeAllViews();
                    child.setTag(child.hashCode());
                    if (params != null) {
                        BannerAdContainer.super.addView(child, params);
                    } else {
                        BannerAdContainer.super.addView(child);
                    }
                }
                BannerAdContainer.super.invalidate();
            }
        });
    }

    private boolean containView(Object tag) {
        // A view without a tag never counts as present, so it is always added after the container
        // is cleared.
        if (tag == null) return false;
        int chCnt = getChildCount();
        for (int inx = 0; inx < chCnt; inx++) {
            View child = getChildAt(inx);
            Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) return true;
        }

        return false;
    }

    @Override
    public void removeAllViews() {
        manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // super avoids calling this override again, which would post forever.
                BannerAdContainer.super.removeAllViews();
            }
        });
    }

    /**
     * Guarded by isStarted, so attaching to a window and calling start() together set up the
     * manager only once; a detach clears it, so the next attach sets it up again.
     */
    private void attach() {
        if (isStarted) {
            return;
        }
        isStarted = true;
        isPause = false;
        manager.attach();
        if (isAutoRefreshAd) {
            refreshAd();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Order matters: stop the manager, stop the refresh timer, then clear isStarted so the
        // next attach sets everything up again.
        manager.detach();
        detachBanner();
        isStarted = false;
        super.onDetachedFromWindow();
    }

    public void start() {
        // Posted through the manager, so attach and onAttachedToWindow both run it on the main
        // thread, where the isStarted guard lets only the first one proceed.
        manager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
    }

    public void loadNextAd() {
        manager.loadNextAd();
    }

    private boolean isEnableAutoRefreshAd() {
        return isAutoRefreshAd;
    }

    private void setEnableAutoRefreshAd(boolean value) {
        isAutoRefreshAd = value;
        // When this container refreshes on its own timer, the providers' own refresh is switched
        // off, and the reverse.
        manager.setAutoRefreshProvidersSDK(!value);
        if (isAutoRefreshAd) {
            refreshAd();
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        // Examples: 0 turns refresh off, 60 is kept, 10 or any negative value becomes 25, and 200
        // becomes 120, each with a warning.
        if (refreshInterval == 0) {
            this.refreshInterval = refreshInterval;
        } else if (refreshInterval >= 25 && refreshInterval <= 120) {
            this.refreshInterval = refreshInterval;
        } else {
            this.refreshInterval = refreshInterval < 25 ? 25 : 120;
            AdsATALog.i(String.format("#WARNING: Please set refreshInterval between 25 and 120 sec. Current value is set to %d sec.", refreshInterval));
        }
        // Any stored value above 0 turns on auto-refresh and starts a timer right away.
        setEnableAutoRefreshAd(this.refreshInterval > 0);
    }

    private void refreshAd() {
        if (future != null) {
            // cancel(false) drops a refresh that is waiting without interrupting one that is
            // already running.
            future.cancel(false);
        }
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }

        // A one-shot task that schedules the next one itself. Each step reads the current
        // refreshInterval, and loadNextAd runs on the scheduler thread.
        future = worker.schedule(new Runnable() {
            @Override
            public void run() {
                if (isAutoRefreshAd && !isPause) {
                    loadNextAd();
                    AdsATALog.i(String.format("#BANNER AD CONTAINER =refreshInterval=(%d sec.) RELOAD %d", refreshInterval, Thread.currentThread().getId()));
                    refreshAd();
                } else if (future != null) {
                    future.cancel(false);
                }
            }
        }, refreshInterval, TimeUnit.SECONDS);
    }

    private void detachBanner() {
        try {
            isPause = true;
            if (future != null) {
                // cancel(true) also interrupts a reload that is in progress.
                future.cancel(true);
                future = null;
            }
            if (worker != null) {
                // After shutdown the executor accepts no tasks, so the field is set to null to
                // make refreshAd create a fresh one.
                worker.shutdown();
                worker = null;
            }
            AdsATALog.i("#BANNER AD CONTAINER detached!");
        } catch (Exception e) {
            AdsATALog.i("#BANNER AD CONTAINER detached error: " + e.getMessage());
        }
    }

    public void pause() {
        isPause = true;
        // getContext must be an Activity; any other context throws ClassCastException on this
        // cast.
        manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
    }

    public void resume() {
        manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
        isPause = false;
        // Schedules a task even when auto-refresh is off; that task then sees isAutoRefreshAd is
        // false and loads nothing.
        refreshAd();
    }

    public void destroy() {
        manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
    }

    @Override
    public void onAdView(View view, ViewGroup.LayoutParams layoutParams) {
        // Both calls post through the manager's main-thread runner in this order, so the container
        // is cleared before the new view is added.
        removeAllViews();
        addView(view, layoutParams);
        invalidate();
    }

    @Override
    public int getBannerContainerWidthDp() {
        final ViewGroup.LayoutParams layoutParams =  getLayoutParams();
        // Without layout params, a standard 320 by 50 banner is reported.
        if (layoutParams == null) return 320;
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts pixels to dp, so a 960 px width at density 3.0 gives 320.
        return (int)(layoutParams.width / density);
    }

    @Override
    public int getBannerContainerHeightDp() {
        final ViewGroup.LayoutParams layoutParams =  getLayoutParams();
        if (layoutParams == null) return 50;
        final float density = getContext().getResources().getDisplayMetrics().density;
        return (int)(layoutParams.height / density);
    }

    @Override
    public int getBannerContainerWidthPx() {
        final ViewGroup.LayoutParams layoutParams =  getLayoutParams();
        // Without params, -1 and -2 are returned, which equal ViewGroup.LayoutParams.MATCH_PARENT
        // and WRAP_CONTENT.
        if (layoutParams == null) return -1;
        return layoutParams.width;
    }

    @Override
    public int getBannerContainerHeightPx() {
        final ViewGroup.LayoutParams layoutParams =  getLayoutParams();
        if (layoutParams == null) return -2;
        return layoutParams.height;
    }
}
