// Stand-in for the Smaato SDK: the banner view. A load answers later on the main thread: SUCCESS
// for publisher and ad space ids other than 0, ERROR otherwise; a click opens the landing page.
package com.smaato.soma;

import android.content.Context;

import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView implements AdDownloaderInterface {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener bannerStateListener;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (bannerStateListener != null) {
                bannerStateListener.onWillOpenLandingPage(this);
            }
        });
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    /**
     * Ignores the flag, unlike Smaato, which reloads banners on its own while this is enabled.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void asyncLoadNewBanner() {
        later(() -> {
            if (isDestroyed()) {
                return;
            }
            // The outcome rests on the two ids alone, unlike Smaato, which asks its ad server.
            boolean valid = adSettings.getPublisherId() != 0 && adSettings.getAdspaceId() != 0;
            ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                @Override
                public BannerStatus getStatus() {
                    return valid ? BannerStatus.SUCCESS : BannerStatus.ERROR;
                }

                @Override
                public String getErrorMessage() {
                    return valid ? null : "Invalid publisher or ad space id";
                }
            };
            for (AdListenerInterface listener : adListeners) {
                listener.onReceiveAd(this, banner);
            }
        });
    }
}
