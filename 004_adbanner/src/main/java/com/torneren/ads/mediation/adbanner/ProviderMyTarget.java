/*
 * Wraps myTarget's MyTargetView as a banner provider. The first init applies the GDPR consent
 * answer when GDPR applies, copies age and gender targeting into the view's custom params, reads
 * the slot from the size-specific credentials, initializes the view with that slot and a numeric
 * size code, and then loads. Later init calls skip construction and only load again. The adView
 * field is the shared state: loading, placing and DESTROY all do nothing while it is null. The
 * view's callbacks feed loadSuccess, failLoad and click.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProviderMyTarget extends BannerProviderBase implements MyTargetView.MyTargetViewListener {

    //region vars
    //constants
    public static final String KEY_SLOT_ID = "SLOT_ID";

    //objects
    private MyTargetView adView;
    //endregion

    //region init
    static boolean isProviderInstalled() {
        // Detects the SDK by loading its view class by name, giving false when the library is
        // absent.
        try {
            Class.forName("com.my.target.ads.MyTargetView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    void init(Context context, @Nullable String zone) {
        if (adView == null) {
            MediationContext mediationContext = getMediationContext();

            //region GDPR
            if (mediationContext.isGDPRApplicable()) {
                GDPRUserConsent consent = mediationContext.getGdprUserConsent();
                MyTargetPrivacy.setUserConsent(consent == GDPRUserConsent.CONSENT);
            }
            //endregion

            //region adview
            adView = new MyTargetView(context);

            CustomParams customParams = adView.getCustomParams();
            String ageStr = mediationContext.getTargetingParam("age");
            String gender = mediationContext.getTargetingParam("gender");
            if (ageStr != null) {
                // The age must be a decimal integer string, because parseInt throws on anything
                // else.
                customParams.setAge(Integer.parseInt(ageStr));
            }
            // gender codes: 1 = male, 2 = female
            if (gender != null && gender.equals("male")) {
                customParams.setGender(1);
            } else if (gender != null && gender.equals("female")) {
                customParams.setGender(2);
            }

            //adunit
            Map<String, String> credentials = getCredentialsBySizeForView();
            String slotId = credentials.get(KEY_SLOT_ID);
            // On a missing slot the half-built view is dropped, so the next init builds it again.
            if (slotId == null) {
                adView = null;
                failLoad("slotId is null");
                return;
            }
            // The slot must also parse as an integer. getAdSize supplies the size code, and the
            // listener is attached before the first load below.
            adView.init(Integer.parseInt(slotId), getAdSize(), false);
            adView.setListener(this);
            //endregion
        }
        // This runs on every init, so a repeated init with an existing view only requests a new
        // ad.
        loadNextAd();
    }

    ProviderMyTarget(MediationContext mediationContext,
                     AdNetworkConfig adNetworkConfig,
                     Listener listener,
                     BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }
    //endregion

    //region override
    @Override
    public Set<AdSize> getSupportedSizes() {
        // A new set is built each call. 300x50 is not offered by this provider.
        Set<AdSize> bannerSizes = new HashSet<>();
        bannerSizes.add(AdSize.BANNER_300x250);
        bannerSizes.add(AdSize.BANNER_320x50);
        bannerSizes.add(AdSize.BANNER_728x90);
        return bannerSizes;
    }

    // myTarget size codes: 0 = 320x50, 1 = 300x250, 2 = 728x90
    int getAdSize() {
        // Any size not matched here, such as 300x50, falls through to the 320x50 code.
        switch (getBannerInfoProvider().getSize()) {
            case BANNER_300x250:
                return 1;
            case BANNER_728x90:
                return 2;
            case BANNER_320x50:
            default:
                return 0;
        }
    }

    @Override
    public void loadNextAd() {
        // Calls before a successful init, or after DESTROY, are ignored.
        if (adView == null) {
            return;
        }
        adView.load();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only DESTROY acts. destroy() clears the field, so a later init builds a new view.
        if (adView == null) {
            return;
        }
        switch (action) {
            case DESTROY:
                destroy();
                break;
        }
    }

    /**
     * The null check makes a second call do nothing.
     */
    private void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    void adToView() {
        // The view is added at full width with its height wrapped, and only after init has built
        // it.
        if (adView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        addView(adView, layoutParams);
    }
    //endregion

    //region MyTargetViewListener
    @Override
    public void onClick(MyTargetView banner) {
        click();
    }

    @Override
    public void onLoad(MyTargetView banner) {
        loadSuccess();
    }

    @Override
    public void onNoAd(String reason, MyTargetView banner) {
        // The SDK's reason string is passed through unchanged as the failure reason.
        failLoad(reason);
    }

    /**
     * Showing reports nothing, because load success is already reported from onLoad.
     */
    @Override
    public void onShow(@NonNull MyTargetView banner) {

    }
    //endregion

}
