/*
 * Drives the mediation SDK as an app would, under Robolectric, against the server TestSupport
 * runs. Every interstitial and initialization callback is recorded in a shared events list as a
 * string like "start video RTB". Each test chooses what the server serves: the default data, or a
 * copy with reply files deleted or credentials.json rewritten. It then initializes some ad types,
 * acts, and waits for exact event strings or for requests the server received. tearDown destroys
 * the SDK, restores consent and serves the default data again, so no test sees another's setup.
 */
package com.torneren.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.torneren.ads.base.TestSupport;
import com.torneren.ads.mediation.adbanner.BannerAdContainer;
import com.torneren.ads.mediation.adbanner.BannerListener;
import com.torneren.ads.mediation.interstitialads.InterstitialListener;
import com.torneren.ads.mediation.interstitialads.ProviderAdMob;
import com.torneren.ads.mediation.nativeads.NativeAd;
import com.torneren.ads.mediation.nativeads.NativeAdView;
import com.torneren.ads.mediation.nativeads.NativeAds;
import com.torneren.ads.rtb.AdActivity;
import com.torneren.ads.rtb.BannerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * The mediation as an app uses it, with the RTB providers and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationRtbTest {

    /**
     * Gives each test its own directories for copied server data; JUnit deletes them after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * A copy-on-write list, because SDK callbacks may add entries while the test thread polls the
     * list inside TestSupport.await lambdas.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = TestSupport.startActivity();
        // Registered before any initialize call, so load events from the first caching pass are
        // already recorded.
        AdMediationSDK.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onFirstInterstitialLoad(String adType, String adNetwork) {
                events.add("load " + adType + " " + adNetwork);
            }

            @Override
            public void onInterstitialStarted(String adType, String adNetwork) {
                events.add("start " + adType + " " + adNetwork);
            }

            @Override
            public void onInterstitialClicked(String adType, String adNetwork) {
                events.add("click " + adType + " " + adNetwork);
            }

            @Override
            public void onInterstitialClosed(String adType, String adNetwork) {
                events.add("close " + adType + " " + adNetwork);
            }

            @Override
            public void onInterstitialFailLoad(String adType, String error) {
                events.add("fail " + adType + " " + error);
            }

            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                events.add("failed to show " + adType);
                return false;
            }

            @Override
            public void onRewardedCompleted(String provider, String name, String value) {
                // The order is provider, value, name, so amount 10 and name coins give "reward RTB
                // 10 coins".
                events.add("reward " + provider + " " + value + " " + name);
            }
        });
        AdMediationSDK.addInitializationListener(new InitializationListener() {
            @Override
            public void onInitializationSuccess(int id) {
                events.add("initialized");
            }

            @Override
            public void onInitializationFail(int id) {
                events.add("initialization failed");
            }
        });
    }

    @After
    public void tearDown() {
        // The SDK is destroyed before consent is reset, and the default data is served again
        // because several tests serve a modified copy.
        AdMediationSDK.destroy();
        AdMediationSDK.setUserConsent(true);
        TestSupport.serve(TestSupport.DATA);
    }

    /**
     * A copy of the stand-in server's data, to change before serving it.
     */
    private Path copyData() throws Exception {
        // A fresh folder on each call, so two copies made in one test never share files.
        Path dir = folder.newFolder().toPath();
        try (Stream<Path> files = Files.walk(TestSupport.DATA.toPath())) {
            // Files.walk visits each directory before its contents, so a directory entry is copied
            // (as an empty directory) before the files under it; the root maps onto dir itself.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dir.resolve(TestSupport.DATA.toPath().relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /**
     * Serves the stand-in data with these credentials.
     */
    private void serveCredentials(String json) throws Exception {
        Path dir = copyData();
        // The whole credentials.json is replaced, so only the ad types and providers in json are
        // configured.
        Files.write(dir.resolve("credentials.json"), json.getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(dir.toFile());
    }

    private void initialize(String... types) {
        // Blocks until the initialized event, so a following show or load finds the providers set
        // up.
        AdMediationSDK.initializeSDK(activity, "key-1", types);
        awaitEvent("initialized");
    }

    private void awaitEvent(String event) {
        // Matches only an exactly equal event string.
        TestSupport.await(() -> events.contains(event));
    }

    /**
     * Shows the type and ends it as a user would: Close for HTML, the video played to its end.
     */
    private void showAndFinish(String type, boolean video) {
        // Closing the ad has to end the activity: the Close button and video completion both reach
        // AdActivity.closeAd, which calls finish.
        AdMediationSDK.showInterstitialAd(type);
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        if (video) {
            VideoView view = TestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class);
            // Firing prepared and then completion plays the video to its end, which triggers the
            // ad's completion callback and closes it.
            shadowOf(view).getOnPreparedListener().onPrepared(null);
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        } else {
            // The first Button in the decor view is AdActivity's Close button; for an HTML ad it
            // can be pressed at once.
            TestSupport.find(adActivity.getWindow().getDecorView(), Button.class).performClick();
        }
        // runOnUiThread runs at once on the main thread, so the activity is already finishing when
        // this returns.
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void everyFullScreenFormatLoadsShowsAndClosesThroughRtb() {
        // Shows and ends the four full-screen formats one after another, each through RTB.
        initialize("interstitial", "image", "video", "reward");

        showAndFinish("interstitial", false);
        showAndFinish("image", false);
        showAndFinish("video", true);
        showAndFinish("reward", true);

        // Close events are waited for, since they may come after the activity finishes; by then
        // load and start must already be recorded.
        for (String type : new String[]{"interstitial", "image", "video", "reward"}) {
            awaitEvent("close " + type + " RTB");
            assertTrue(type, events.contains("load " + type + " RTB"));
            assertTrue(type, events.contains("start " + type + " RTB"));
        }
        RewardSettings settings = AdMediationSDK.getRewardSettings();
        // The served reward settings must give amount 10 and name coins, the same values the
        // reward event reports.
        assertEquals("reward RTB 10 coins", "reward RTB " + settings.getCurrencyAmount() + " " + settings.getCurrencyName());
        assertTrue(events.contains("reward RTB 10 coins"));
        // The reward request has to use the /sdk/v4/ad path with js=1 first in its query.
        assertTrue(TestSupport.awaitRequest("format=reward&linearity").startsWith("GET /sdk/v4/ad?js=1"));
    }

    @Test
    public void noFillForAFullScreenFormatIsAFailedShow() throws Exception {
        Path dir = copyData();
        // Without ad-image.json the server has no image reply, so the image format gets no fill.
        Files.delete(dir.resolve("ad-image.json"));
        TestSupport.serve(dir.toFile());
        initialize("image");

        // A show with nothing loaded is reported through onInterstitialFailedToShow.
        AdMediationSDK.showInterstitialAd("image");

        awaitEvent("failed to show image");
        assertTrue(TestSupport.awaitRequest("format=image&linearity").startsWith("GET /sdk/v4/ad?js=1"));
    }

    @Test
    public void hideInterstitialClosesTheShownRtbAd() throws Exception {
        initialize("interstitial");
        // Shows for an explicit zone, which the stored log must record.
        AdMediationSDK.showInterstitialAd("interstitial", "zone-7");
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        awaitEvent("start interstitial RTB");
        // The log entry for the shown ad has to carry the zone that was passed to show.
        assertEquals("zone-7", shownLog().getString("zone"));

        // In AdActivity, a dismiss from outside runs the same completion handler as the ad's end,
        // so the activity finishes.
        AdMediationSDK.hideInterstitial();

        assertTrue(adActivity.isFinishing());
        awaitEvent("close interstitial RTB");
        // Exactly one close event: AdActivity's closed flag lets ad.close run only once.
        assertEquals(1, events.stream().filter("close interstitial RTB"::equals).count());
    }

    /**
     * The SDK's stored log of a shown ad.
     */
    private JSONObject shownLog() throws Exception {
        // Reads the content column of the log table in the SDK's "Log" database; each row is JSON,
        // and the first one with ok true is returned.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("Log").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select content from log", null)) {
            while (cursor.moveToNext()) {
                JSONObject log = new JSONObject(cursor.getString(0));
                if (log.optBoolean("ok")) {
                    return log;
                }
            }
        }
        // Reached when no row has ok true, which fails the calling test.
        throw new AssertionError("no log of a shown ad");
    }

    @Test
    public void aGamAdHeldWhileTheShowLimitHoldsIsShownByTheUnlimitedPass() throws Exception {
        // One RTB provider whose opts set max_shows to 1, yet the loop below needs two start
        // events.
        serveCredentials("{\"status\":\"ok\",\"interstitial\":{\"providers\":[{\"id\":40,\"name\":\"RTB\","
                + "\"weight\":100,\"opts\":{\"max_shows\":1,\"inactive_timeout\":600},"
                + "\"credentials\":{\"GAM_AdUnitId\":\"/stand-in/gam\"}}]}}");
        initialize("interstitial");

        for (int shows = 1; shows <= 2; shows++) {
            AdMediationSDK.showInterstitialAd("interstitial");
            int expected = shows;
            // A copy of the loop counter that the lambda can capture; the wait ends when the
            // number of start events equals the shows made so far.
            TestSupport.await(() -> events.stream().filter("start interstitial RTB"::equals).count() == expected);
            // This ad is shown in a dialog rather than in AdActivity, so dismissing the latest
            // dialog ends each show.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After the dismisses, at least one close must be reported.
        awaitEvent("close interstitial RTB");
    }

    @Test
    public void aMixedWaterfallStartsEachCachedProviderHasNothingWithoutFillAndStops() throws Exception {
        String rtb = "{\"id\":40,\"name\":\"RTB\",\"weight\":100}";
        String admob = "{\"id\":7,\"name\":\"Google Admob\",\"weight\":90}";
        // The waterfall lists RTB twice at weight 100 and the counting provider twice at weight
        // 90.
        serveCredentials("{\"status\":\"ok\",\"image\":{\"providers\":[" + rtb + "," + rtb + "," + admob + "," + admob + "]}}");
        // The counter is static and outlives a single test, so it is reset before use.
        ProviderAdMob.LOADS.set(0);
        initialize("image");

        // Two counted loads, one for each counting-provider entry; each fails with "no fill".
        TestSupport.await(() -> ProviderAdMob.LOADS.get() == 2);
        assertFalse(AdMediationSDK.isAvailableAd("image"));

        // Stopped, the cycle's 10-second re-check loads nothing more.
        AdMediationSDK.stopCaching();
        // 11 seconds outlasts the 10-second re-check interval.
        Thread.sleep(11000);
        TestSupport.await(() -> true);
        // The count must still be 2 once the interval has passed.
        assertEquals(2, ProviderAdMob.LOADS.get());
    }

    @Test
    public void showForZoneChoosesVideoWhenItsWeightIsHigher() throws Exception {
        // The stand-in data with only image and video in the credentials.
        serveCredentials("{\"status\":\"ok\","
                + "\"image\":{\"providers\":[{\"id\":40,\"name\":\"RTB\",\"weight\":50}]},"
                + "\"video\":{\"providers\":[{\"id\":40,\"name\":\"RTB\",\"weight\":80}]}}");
        initialize("image", "video");
        // Each format is shown and ended once beforehand, and events is cleared so the start
        // awaited below can only come from the zone show.
        showAndFinish("image", false);
        showAndFinish("video", true);
        events.clear();

        // With a null zone and weights of 50 for image and 80 for video, the higher weight picks
        // video, so the activity holds a VideoView.
        AdMediationSDK.showInterstitialAdForZone(null);
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);

        assertTrue(TestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class) != null);
        awaitEvent("start video RTB");
    }

    private BannerAdContainer bannerContainer(List<String> bannerEvents) {
        // Each banner callback is recorded in bannerEvents as "load", "fail" or "click" followed
        // by the network or error.
        BannerAdContainer container = new BannerAdContainer(activity);
        container.setBannerListener(new BannerListener() {
            @Override
            public void onBannerLoad(String adNetwork) {
                bannerEvents.add("load " + adNetwork);
            }

            @Override
            public void onBannerFailLoad(String error) {
                bannerEvents.add("fail " + error);
            }

            @Override
            public void onBannerClicked(String adNetwork) {
                bannerEvents.add("click " + adNetwork);
            }
        });
        return container;
    }

    @Test
    public void bannerContainerShowsTheRtbBannerAndReportsItsClick() {
        initialize("banner");
        List<String> bannerEvents = new CopyOnWriteArrayList<>();
        BannerAdContainer container = bannerContainer(bannerEvents);
        activity.setContentView(container);

        TestSupport.await(() -> bannerEvents.contains("load RTB"));
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        assertTrue(AdMediationSDK.isAvailableAd("banner"));

        // For the banner, one ACTION_DOWN already counts as a click, unlike the native view below.
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestSupport.await(() -> bannerEvents.contains("click RTB"));
        // The click opens an activity whose data is the server's base URL plus /click/banner.
        assertEquals(TestSupport.server().getBaseUrl() + "/click/banner",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBannerDetachedAndAttachedAgainLoadsOnceTheSdkIsInitialized() {
        List<String> bannerEvents = new CopyOnWriteArrayList<>();
        BannerAdContainer container = bannerContainer(bannerEvents);
        activity.setContentView(container);
        // Replacing the content detaches the container; setting it again reattaches it, all before
        // the SDK is initialized.
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(container);

        initialize("banner");

        TestSupport.await(() -> bannerEvents.contains("load RTB"));
    }

    /**
     * Loads native ads; a failed load is answered with the action.
     */
    private List<NativeAd> loadNativeAd(NativeAds.Action onFail) {
        List<NativeAd> ads = new CopyOnWriteArrayList<>();
        AdMediationSDK.loadNativeAd(activity, new NativeAds.AdLoadListener() {
            @Override
            public void onLoadAd(List<NativeAd> nativeAds, String providerName) {
                // Loaded ads are collected into the returned list, which the test polls.
                ads.addAll(nativeAds);
            }

            @Override
            public NativeAds.Action onFailLoadAd(String error, String providerName) {
                events.add("native failed " + error);
                // The caller's Action tells the SDK what to do after the failure.
                return onFail;
            }

            @Override
            public void onFailLoadAdAllProviders() {
                events.add("native failed on all providers");
            }

            @Override
            public boolean onShouldSkipRTBProviders() {
                // false keeps RTB providers in the native waterfall.
                return false;
            }
        });
        return ads;
    }

    @Test
    public void nativeAdLoadsAndBindsToANativeAdView() {
        initialize("native");
        List<NativeAd> ads = loadNativeAd(NativeAds.Action.NONE);
        TestSupport.await(() -> ads.size() == 1);
        NativeAd ad = ads.get(0);
        // Both values come from the served native reply.
        assertEquals("Stand-in native ad", ad.getTitle());
        assertEquals(627f, ad.getImageHeight(), 0f);

        NativeAdView view = new NativeAdView(activity);
        Button cta = new Button(activity);
        view.addView(cta);
        view.setCtaTextView(cta);
        view.setNativeAd(ad);
        // Binding the ad to the view sends the impression GET.
        TestSupport.awaitRequest("GET /track/native-impression");

        // A touch that only starts a scroll is no click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // null means no activity was started, so no click happened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A click on the CTA view opens the click URL.
        cta.performClick();
        assertEquals(TestSupport.server().getBaseUrl() + "/click/native",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Without its CTA view, a tap on the ad still opens it.
        view.setCtaTextView(null);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(TestSupport.server().getBaseUrl() + "/click/native",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void asyncNativeAdsAreDeliveredOnceWhenTheLaterPassesFail() throws Exception {
        // The copy without ad-native.json is only prepared here; it is served later, from inside
        // onLoadAd.
        Path noFill = copyData();
        Files.delete(noFill.resolve("ad-native.json"));
        initialize("native");
        List<NativeAd> ads = new CopyOnWriteArrayList<>();

        AdMediationSDK.loadNativeAd(activity, 2, false, true, new NativeAds.AdLoadListener() {
            @Override
            public void onLoadAd(List<NativeAd> nativeAds, String providerName) {
                ads.addAll(nativeAds);
                // Serving the no-fill copy once the first ad arrives makes every later pass fail.
                TestSupport.serve(noFill.toFile());
            }

            @Override
            public NativeAds.Action onFailLoadAd(String error, String providerName) {
                events.add("native failed");
                return NativeAds.Action.TRY_NEXT_PROVIDER;
            }

            @Override
            public void onFailLoadAdAllProviders() {
            }

            @Override
            public boolean onShouldSkipRTBProviders() {
                return false;
            }
        });

        // The first ad, then a failure on each pass until the attempts run out.
        TestSupport.await(() -> events.stream().filter("native failed"::equals).count() == NativeAds.MAX_ATTEMPT_COUNT);
        // Only the first pass produced an ad, and it was delivered exactly once.
        assertEquals(1, ads.size());
    }

    @Test
    public void retriesOfTheSameNativeProviderStopAfterTheMaximumAttempts() throws Exception {
        Path dir = copyData();
        Files.delete(dir.resolve("ad-native.json"));
        TestSupport.serve(dir.toFile());
        initialize("native");

        loadNativeAd(NativeAds.Action.RETRY_SAME_PROVIDER);

        awaitEvent("native failed on all providers");
        // RETRY_SAME_PROVIDER repeats the request until the attempts run out, so the server sees
        // exactly MAX_ATTEMPT_COUNT native requests.
        assertEquals(NativeAds.MAX_ATTEMPT_COUNT, TestSupport.requestCount("format=native&linearity"));
    }

    @Test
    public void nativeRequestCarriesTheRefusedConsentAndTheLocation() throws Exception {
        Path dir = copyData();
        Path credentials = dir.resolve("credentials.json");
        // The replace matches the exact text with one space after the colon; if the file is
        // formatted differently, nothing changes and the consent assertion fails.
        Files.write(credentials, new String(Files.readAllBytes(credentials), StandardCharsets.UTF_8)
                .replace("\"isGDPR_applicable\": false", "\"isGDPR_applicable\": true").getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(dir.toFile());
        // Consent, latitude and longitude are set before initialize, so the native request is
        // built with them.
        AdMediationSDK.setUserConsent(false);
        AdMediationSDK.setTargetingParam("latitude", "51.5");
        AdMediationSDK.setTargetingParam("longitude", "10.25");
        initialize("native");

        List<NativeAd> ads = loadNativeAd(NativeAds.Action.NONE);

        TestSupport.await(() -> ads.size() == 1);
        String request = TestSupport.awaitRequest("format=native&linearity");
        // A refused consent is sent as gdpr_consent=0, matching RtbNativeAdProvider's false for
        // anything but CONSENT.
        assertTrue(request, request.contains("&gdpr_consent=0&"));
        // lat comes before lon, with the values exactly as set.
        assertTrue(request, request.contains("&lat=51.5&lon=10.25"));
    }

    @Test
    public void cachingCanBeStoppedAndStartedAgain() {
        initialize("image");
        // After initialization, caching is on and the image ad is already available.
        assertTrue(AdMediationSDK.isCachingStarted());
        assertTrue(AdMediationSDK.isAvailableAd("image"));

        // stopCaching alone turns the started flag off.
        AdMediationSDK.stopCaching();
        assertFalse(AdMediationSDK.isCachingStarted());

        // startCaching turns it back on without initializing again.
        AdMediationSDK.startCaching();
        assertTrue(AdMediationSDK.isCachingStarted());
    }
}
