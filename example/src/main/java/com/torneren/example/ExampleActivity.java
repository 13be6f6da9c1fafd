/*
 * Wires the SDK into one activity the way an app would. onCreate registers the initialization
 * listener, the interstitial listener and the banner's listener before calling initializeSDK for
 * five formats, then binds four buttons: three show an interstitial, a video or a rewarded ad, and
 * one loads a native ad. The lifecycle callbacks forward resume, pause and destroy to Torneren.
 * The native listener binds the first loaded ad into the layout's NativeAdView; every other
 * listener only writes log lines under TAG.
 */
package com.torneren.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.torneren.ads.mediation.InitializationListener;
import com.torneren.ads.mediation.Torneren;
import com.torneren.ads.mediation.adbanner.BannerAdContainer;
import com.torneren.ads.mediation.adbanner.BannerListener;
import com.torneren.ads.mediation.interstitialads.InterstitialListener;
import com.torneren.ads.mediation.nativeads.NativeAd;
import com.torneren.ads.mediation.nativeads.NativeAdView;
import com.torneren.ads.mediation.nativeads.NativeAds;

import java.util.List;

/**
 * Uses the SDK as an app does: a banner, three full-screen ads and a native ad; its listeners log
 * what happens.
 */
public class ExampleActivity extends Activity {

    /**
     * ExampleLauncher finds this activity's logs by this tag and by message prefixes such as
     * "native ad bound", so changing either of them breaks that test.
     */
    private static final String TAG = "Example";
    private static final String KEY = "example-key";

    private NativeAdView nativeAdView;
    private TextView nativeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        nativeAdView = findViewById(R.id.native_ad);
        nativeTitle = findViewById(R.id.native_title);

        Torneren.addInitializationListener(new InitializationListener() {
            @Override
            public void onInitializationSuccess(int id) {
                Log.i(TAG, "SDK initialized, types " + id);
            }

            @Override
            public void onInitializationFail(int id) {
                Log.i(TAG, "SDK initialization failed, types " + id);
            }
        });
        // Both listeners are in place before initializeSDK, so they are already set when
        // initialization and loading begin.
        Torneren.setInterstitialListener(interstitialListener);
        BannerAdContainer banner = findViewById(R.id.banner);
        banner.setBannerListener(bannerListener);
        // Every format the buttons use is requested here; initialization covers only the formats
        // listed.
        Torneren.initializeSDK(this, KEY, Torneren.BANNER, Torneren.INTERSTITIAL, Torneren.VIDEO,
                Torneren.REWARDED, Torneren.NATIVE);

        findViewById(R.id.show_interstitial).setOnClickListener(v -> Torneren.showInterstitialAd(Torneren.INTERSTITIAL));
        findViewById(R.id.show_video).setOnClickListener(v -> Torneren.showInterstitialAd(Torneren.VIDEO));
        findViewById(R.id.show_rewarded).setOnClickListener(v -> Torneren.showInterstitialAd(Torneren.REWARDED));
        // The activity itself is passed as the context that the native ad is loaded for.
        findViewById(R.id.load_native).setOnClickListener(v -> Torneren.loadNativeAd(this, nativeListener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told about a resume after the activity has resumed, and about a pause or
        // destroy before the activity's own handling runs.
        Torneren.onResume(this);
    }

    @Override
    protected void onPause() {
        Torneren.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Torneren.onDestroy(this);
        super.onDestroy();
    }

    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onFirstInterstitialLoad(String adType, String adNetwork) {
            Log.i(TAG, adType + " loaded from " + adNetwork);
        }

        @Override
        public void onInterstitialStarted(String adType, String adNetwork) {
            Log.i(TAG, adType + " shown from " + adNetwork);
        }

        @Override
        public void onInterstitialClicked(String adType, String adNetwork) {
            Log.i(TAG, adType + " clicked");
        }

        @Override
        public void onInterstitialClosed(String adType, String adNetwork) {
            Log.i(TAG, adType + " closed");
        }

        @Override
        public void onInterstitialFailLoad(String adType, String error) {
            Log.i(TAG, adType + " failed to load: " + error);
        }

        @Override
        public boolean onInterstitialFailedToShow(String adType) {
            Log.i(TAG, adType + " failed to show");
            return false;
        }

        @Override
        public void onRewardedCompleted(String provider, String name, String value) {
            Log.i(TAG, "reward: " + value + " " + name);
        }
    };

    private final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onBannerLoad(String adNetwork) {
            Log.i(TAG, "banner shown from " + adNetwork);
        }

        @Override
        public void onBannerFailLoad(String error) {
            Log.i(TAG, "banner failed to load: " + error);
        }

        @Override
        public void onBannerClicked(String adNetwork) {
            Log.i(TAG, "banner clicked");
        }
    };

    private final NativeAds.AdLoadListener nativeListener = new NativeAds.AdLoadListener() {
        @Override
        public void onLoadAd(List<NativeAd> nativeAds, String providerName) {
            // Only the first ad of the loaded list is shown.
            NativeAd ad = nativeAds.get(0);
            nativeTitle.setText(ad.getTitle());
            // The title TextView is registered with the NativeAdView before setNativeAd binds the
            // ad to it.
            nativeAdView.setTitleView(nativeTitle);
            nativeAdView.setNativeAd(ad);
            Log.i(TAG, "native ad bound: " + ad.getTitle());
        }

        @Override
        public NativeAds.Action onFailLoadAd(String error, String providerName) {
            Log.i(TAG, "native ad failed: " + error);
            // Asks the SDK to go on to the next provider after a failure instead of stopping.
            return NativeAds.Action.TRY_NEXT_PROVIDER;
        }

        @Override
        public void onFailLoadAdAllProviders() {
            Log.i(TAG, "no native ad");
        }

        @Override
        public boolean onShouldSkipRTBProviders() {
            // Returning false keeps RTB providers in the native waterfall.
            return false;
        }
    };
}
