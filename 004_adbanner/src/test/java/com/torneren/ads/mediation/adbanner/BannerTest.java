/*
 * Each test builds a banner waterfall from provider entries, writes it as the banner providers of
 * a new credentials file, serves it, initializes the SDK for banners only, and puts a
 * BannerAdContainer on a new activity. A listener records "load", "fail" and "click" events, with
 * the network name or the error, in events. network() copies an entry from the default
 * credentials, so a test can change one field, such as an empty placementId, and keep the rest.
 * Assertions look for the network SDK's view class inside the container or read the SDK's SQLite
 * log queue; tearDown destroys the SDK and restores consent and the default served data.
 */
package com.torneren.ads.mediation.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import com.torneren.ads.base.TestSupport;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.LogService;
import com.torneren.stubs.StandInAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BannerAdContainer and the mediation as an app uses them, over the network providers and their
 * SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Each network, as the banner config names it, and the view its SDK shows.
     */
    private static final Object[][] NETWORKS = {
            {"Google Admob", com.google.android.gms.ads.AdView.class},
            {"GAM", com.google.android.gms.ads.admanager.AdManagerAdView.class},
            {"Facebook", com.facebook.ads.AdView.class},
            {"UnityAds", StandInAdView.class},
            {"MyTarget", com.my.target.ads.MyTargetView.class},
            {"Vungle", com.vungle.warren.VungleBanner.class},
            {"Smaato", com.smaato.soma.BannerView.class},
            {"Amazon Mobile Ads", com.amazon.device.ads.AdLayout.class},
            {"Criteo", com.criteo.publisher.CriteoBannerView.class},
            {"StartApp", com.startapp.sdk.ads.banner.Banner.class},
            {"MoPub", com.mopub.mobileads.MoPubView.class},
            {"Applovin", com.applovin.adview.AppLovinAdView.class},
            {"AdColony", com.adcolony.sdk.AdColonyAdView.class},
            {"Yandex", com.yandex.mobile.ads.banner.BannerAdView.class},
            {"InMobi", com.inmobi.ads.InMobiBanner.class},
    };

    /**
     * Each showBanner call writes its credentials into a new folder here, so tests that show
     * several banners do not overwrite one another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy-on-write list, so that contains() in the await conditions reads a stable snapshot
     * while listener callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Written into the credentials as isGDPR_applicable, so it must be set before showBanner is
     * called.
     */
    private boolean gdprApplies = false;

    @After
    public void tearDown() {
        AdMediationSDK.destroy();
        AdMediationSDK.setUserConsent(true);
        TestSupport.serve(TestSupport.DATA);
    }

    /**
     * The network's banner entry in the stand-in server's credentials.
     */
    private static JSONObject network(String name) throws Exception {
        // The default credentials are parsed anew on each call, so the returned object is a fresh
        // copy; changes to it touch neither the file nor later calls.
        JSONArray providers = new JSONObject(new String(Files.readAllBytes(
                new File(TestSupport.DATA, "credentials.json").toPath()), StandardCharsets.UTF_8))
                .getJSONObject("banner").getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("name").equals(name)) {
                return providers.getJSONObject(i);
            }
        }
        // An unknown network name fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    /**
     * Initializes the SDK with these networks as the banner waterfall and puts a container on the
     * screen.
     */
    private BannerAdContainer showBanner(AdSize size, JSONObject... networks) throws Exception {
        File dir = folder.newFolder();
        // The credentials hold only status, the GDPR flag and the banner section; no other ad
        // format is configured.
        JSONObject credentials = new JSONObject().put("status", "ok").put("isGDPR_applicable", gdprApplies)
                .put("banner", new JSONObject().put("providers", new JSONArray(networks)));
        Files.write(new File(dir, "credentials.json").toPath(), credentials.toString().getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(dir);
        // A new activity is started on each call, so a test that shows a second banner puts it on
        // a new screen.
        Activity activity = TestSupport.startActivity();
        AdMediationSDK.initializeSDK(activity, "key-1", "banner");

        BannerAdContainer container = new BannerAdContainer(activity);
        // A null size leaves the container at its default size.
        if (size != null) {
            container.setSize(size);
        }
        container.setBannerListener(new BannerListener() {
            @Override
            public void onBannerLoad(String adNetwork) {
                events.add("load " + adNetwork);
            }

            @Override
            public void onBannerFailLoad(String error) {
                events.add("fail " + error);
            }

            @Override
            public void onBannerClicked(String adNetwork) {
                events.add("click " + adNetwork);
            }
        });
        activity.setContentView(container);
        return container;
    }

    @Test
    public void eachNetworkFirstInTheWaterfallShowsItsBannerAndReportsItsClick() throws Exception {
        // The loop runs many SDK lifecycles in one test, while @After runs only once, so each pass
        // clears events and destroys the SDK itself.
        for (Object[] network : NETWORKS) {
            String name = (String) network[0];
            events.clear();
            AdMediationSDK.destroy();
            BannerAdContainer container = showBanner(null, network(name));

            TestSupport.await(() -> events.contains("load " + name));
            // find looks inside the container for a view of the network's view class; asSubclass
            // narrows the stored Class<?> so it can be passed as a View class.
            View banner = TestSupport.find(container, ((Class<?>) network[1]).asSubclass(View.class));
            assertNotNull(name, banner);
            // Amazon's listener has no click callback.
            if (!name.startsWith("Amazon")) {
                banner.performClick();
                TestSupport.await(() -> events.contains("click " + name));
            }
        }
    }

    @Test
    public void aNetworkWithAnEmptyIdFailsAndTheNextOneShows() throws Exception {
        JSONObject admob = network("Google Admob");
        // An empty placementId makes AdMob fail, so Facebook, second in the waterfall, shows. The
        // exact event list proves that the failure was passed over without any fail event reaching
        // the listener.
        admob.getJSONObject("credentials").put("placementId", "");
        BannerAdContainer container = showBanner(null, admob, network("Facebook"));

        TestSupport.await(() -> events.contains("load Facebook"));
        assertNotNull(TestSupport.find(container, com.facebook.ads.AdView.class));
        assertEquals(List.of("load Facebook"), events);
    }

    @Test
    public void aNetworkWithoutTheSizeIsSkipped() throws Exception {
        // Asking for 728x90 skips Criteo with no event at all, and the next network, AdMob, is the
        // one that loads.
        BannerAdContainer container = showBanner(AdSize.BANNER_728x90, network("Criteo"), network("Google Admob"));

        TestSupport.await(() -> events.contains("load Google Admob"));
        assertEquals(List.of("load Google Admob"), events);
        assertNotNull(TestSupport.find(container, com.google.android.gms.ads.AdView.class));
    }

    @Test
    public void pauseResumeAndDestroyReachTheShownBanner() throws Exception {
        BannerAdContainer container = showBanner(null, network("Google Admob"));
        TestSupport.await(() -> events.contains("load Google Admob"));
        // The view's isPaused and isDestroyed record the calls that the container forwards to it.
        StandInAdView banner = TestSupport.find(container, com.google.android.gms.ads.AdView.class);

        container.pause();
        assertTrue(banner.isPaused());
        container.resume();
        assertFalse(banner.isPaused());
        container.destroy();
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void loadNextAdAsksTheWaterfallAgainFromTheTop() throws Exception {
        BannerAdContainer container = showBanner(null, network("StartApp"));
        TestSupport.await(() -> events.contains("load StartApp"));
        View first = TestSupport.find(container, com.startapp.sdk.ads.banner.Banner.class);

        events.clear();
        // loadNextAd starts again from the first waterfall entry; the assertion below checks that
        // a new view instance replaced the old one rather than the same view being reused.
        container.loadNextAd();

        TestSupport.await(() -> events.contains("load StartApp"));
        View next = TestSupport.find(container, com.startapp.sdk.ads.banner.Banner.class);
        assertTrue(next != null && next != first);
    }

    @Test
    public void aRefreshedFacebookBannerDestroysTheViewItReplaces() throws Exception {
        BannerAdContainer container = showBanner(null, network("Facebook"));
        TestSupport.await(() -> events.contains("load Facebook"));
        StandInAdView first = TestSupport.find(container, com.facebook.ads.AdView.class);

        events.clear();
        container.loadNextAd();

        TestSupport.await(() -> events.contains("load Facebook"));
        // Once the refreshed banner has loaded, the view it replaced must have been destroyed.
        assertTrue(first.isDestroyed());
    }

    @Test
    public void amazonIsToldGdprAppliesWhenConsentWasRefused() throws Exception {
        // GDPR applies in the credentials and consent is refused; together they make the Amazon
        // path write "1" for IABConsent_SubjectToGDPR in the default shared preferences.
        gdprApplies = true;
        AdMediationSDK.setUserConsent(false);
        BannerAdContainer container = showBanner(null, network("Amazon Mobile Ads"));

        TestSupport.await(() -> events.contains("load Amazon Mobile Ads"));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(container.getContext())
                .getString("IABConsent_SubjectToGDPR", null));
    }

    @Test
    public void aShownBannerAndAWaterfallWithoutOneAreLogged() throws Exception {
        BannerAdContainer shown = showBanner(null, network("Google Admob"));
        // Worked example: AdMob as the only entry is logged with provider_id 7, the id given to
        // "Google Admob" in the installed-provider list, and with waterfall_index 0, its position
        // in the waterfall.
        TestSupport.await(() -> storedLog(shown.getContext(), LogService.PSEUDOERROR_BANNER_LOAD) != null);
        JSONObject log = storedLog(shown.getContext(), LogService.PSEUDOERROR_BANNER_LOAD);
        assertEquals("banner", log.getString("format"));
        assertEquals(7, log.getInt("provider_id"));
        assertEquals(0, log.getInt("waterfall_index"));

        // Second half of the test: a waterfall whose only network has an empty placementId ends in
        // "fail No Fill" and a failed-to-load log.
        AdMediationSDK.destroy();
        JSONObject admob = network("Google Admob");
        admob.getJSONObject("credentials").put("placementId", "");
        BannerAdContainer failed = showBanner(null, admob);
        TestSupport.await(() -> events.contains("fail No Fill"));
        TestSupport.await(() -> storedLog(failed.getContext(), LogService.PSEUDOERROR_BANNER_FAILED_TO_LOAD) != null);
    }

    /**
     * The first log with the error code in the SDK's SQLite log queue, or null.
     */
    private static JSONObject storedLog(Context context, int code) {
        // Rows are read in the order the query returns them; each content column is a JSON log
        // whose error.code is compared with the given code.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Log").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select content from log", null)) {
            while (cursor.moveToNext()) {
                JSONObject log = new JSONObject(cursor.getString(0));
                if (log.getJSONObject("error").getInt("code") == code) {
                    return log;
                }
            }
        } catch (JSONException e) {
            // A row that is not valid JSON fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return null;
    }
}
