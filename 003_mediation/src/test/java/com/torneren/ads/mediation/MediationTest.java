/*
 * Exercises the mediation SDK through its static entry points under Robolectric, with TestSupport
 * serving credentials over HTTP and recording each request so tests can inspect it. Each test's
 * initialize call registers a listener that appends "success id" or "fail id" to the shared events
 * list, then waits through TestSupport.await until a new entry appears. Tests that need another
 * server reply write their own credentials.json into a temporary folder and serve that folder
 * before initializing. Some assertions open the SDK's SQLite "Log" database directly to see what
 * is queued for upload. tearDown resets the static SDK state and the served data so one test does
 * not leak into the next.
 */
package com.torneren.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.ads.base.TestSupport;
import com.torneren.ads.mediation.adbanner.BannerAdContainer;
import com.torneren.ads.mediation.adbanner.BannerAdTest;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.InHouseConsts;
import com.torneren.ads.mediation.common.Utilities;
import com.torneren.ads.mediation.interstitialads.InterstitialAdsManager;
import com.torneren.ads.mediation.nativeads.NativeAd;
import com.torneren.ads.mediation.nativeads.NativeAds;
import com.torneren.toolkit.Base64Ext;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards, so files served
     * by one test are gone for the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * Holds one entry per initialization callback in arrival order, so the outcome of a test's
     * first initialize call is events.get(0) and that of its second is events.get(1).
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = TestSupport.startActivity();
    }

    @After
    public void tearDown() {
        // The SDK is static, so it is destroyed first so that the next test starts uninitialized;
        // test mode and consent are static flags that outlive the test, so they are set back
        // explicitly.
        AdMediationSDK.destroy();
        AdMediationSDK.setTestMode(false);
        AdMediationSDK.setUserConsent(true);
        // serveCredentials and stopServer change what the server answers, so the default data
        // folder is served again for the next test.
        TestSupport.serve(TestSupport.DATA);
    }

    /**
     * Serves a single credentials.json holding this JSON, named like the file in TestSupport.DATA,
     * from a new temporary folder.
     */
    private void serveCredentials(String json) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "credentials.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        TestSupport.serve(dir);
    }

    private void initialize(String... types) {
        // The size is taken before the listener is added, so the wait ends only on an event from
        // this call; with a bare non-empty check, an entry left by an earlier initialize would end
        // it at once.
        int before = events.size();
        AdMediationSDK.addInitializationListener(new InitializationListener() {
            @Override
            public void onInitializationSuccess(int id) {
                events.add("success " + id);
            }

            @Override
            public void onInitializationFail(int id) {
                events.add("fail " + id);
            }
        });
        // Each vararg is an ad format; the request test shows them sent as repeated format query
        // parameters in the given order.
        AdMediationSDK.initializeSDK(activity, "key-1", types);
        TestSupport.await(() -> events.size() > before);
    }

    @Test
    public void initializeRequestsCredentialsWithKeyFormatsAndInstalledProviders() throws Exception {
        // The first open, in whole seconds.
        activity.getSharedPreferences("com.torneren.ads.mediation", 0).edit().putLong("openDate", 1700000001999L).commit();
        initialize("image", "banner");

        assertEquals("success 33", events.get(0));
        // The recorded request reads as the method and the path with its query, the Authorization
        // header in square brackets, and then the body after "] ".
        String request = TestSupport.awaitRequest("/sdk/v4/credentials?");
        assertTrue(request, request.startsWith("POST /sdk/v4/credentials?platform=android"));
        // Worked example: the stored openDate of 1700000001999 ms arrives as 1700000001, so the
        // milliseconds are divided by 1000 and the remaining 999 ms are dropped rather than
        // rounded up.
        assertTrue(request, request.contains("&open_date=1700000001&"));
        assertTrue(request, request.contains("format=image&format=banner"));
        // The app key passed to initializeSDK goes out as HTTP Basic credentials, encoded with
        // Base64Ext.
        assertTrue(request, request.contains("[Basic " + Base64Ext.encode("key-1") + "]"));
        // The request body is a JSON array of the installed network providers; it starts two
        // characters after the "] " that closes the header.
        JSONArray installed = new JSONArray(request.substring(request.indexOf("] ") + 2));
        assertTrue(installed.toString(), installed.toString().contains("{\"id\":7,\"name\":\"Google Admob\"}"));
    }

    /**
     * The in-house tracking app's provider: this app's row holds a click id.
     */
    public static class InHouseTracking extends ContentProvider {
        /**
         * Maps a package name to its click id, the single value each query returns.
         */
        private final Map<String, String> clickIds = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Seeded with this test app's own package, so a query for it returns one row.
            clickIds.put("com.torneren.ads.mediation", "click-42");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is the package being asked about; an unknown package gets an empty cursor.
            // MatrixCursor.addRow needs as many values as the projection has columns, so callers
            // must ask for exactly one column.
            if (clickIds.containsKey(args[0])) {
                cursor.addRow(new Object[]{clickIds.get(args[0])});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only while the id is still present, so a second delete finds nothing and
            // returns 0.
            return clickIds.remove(args[0]) != null ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theInHouseClickIdGoesWithTheCredentialsOnceAndIsRemoved() {
        // Registers the provider under InHouseConsts.AUTHORITY with the shadow package manager and
        // creates it, so that SDK queries on that authority reach this instance.
        ProviderInfo info = new ProviderInfo();
        info.authority = InHouseConsts.AUTHORITY;
        info.name = InHouseTracking.class.getName();
        info.packageName = activity.getPackageName();
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(InHouseTracking.class).create(info);

        initialize("image");

        assertTrue(TestSupport.awaitRequest("/sdk/v4/credentials?").contains("&click_id=click-42&"));
        // A null result after initialization shows that the SDK deleted the id once it had been
        // sent, so it goes out with one credentials request only.
        assertNull(Utilities.getInHouseClickId(activity));
    }

    @Test
    public void aMissingPermissionFailsInitializationAndAListenerMayRemoveItselfWhenTold() {
        // Leaves INTERNET as the only declared permission, so the SDK's permission check fails
        // before any request is made.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET};
        // This listener is registered before the recording one and removes itself from inside its
        // fail callback; the test checks that doing so does not disturb delivery to the other
        // listener.
        AdMediationSDK.addInitializationListener(new InitializationListener() {
            @Override
            public void onInitializationSuccess(int id) {
            }

            @Override
            public void onInitializationFail(int id) {
                AdMediationSDK.removeInitializationListener(this);
            }
        });

        initialize("image");

        // Comparing with a one-element list proves that the recording listener heard exactly one
        // failure and no success.
        assertEquals(List.of("fail 1"), events);
    }

    @Test
    public void aManagerWhoseProvidersCannotBeListedHasNone() {
        initialize("image");
        Mediation mediation = (Mediation) AdMediationSDK.getMediationContext();
        // A second manager is built on the live mediation context and its log service, apart from
        // the one the SDK created.
        InterstitialAdsManager manager = new InterstitialAdsManager(mediation, mediation.getLogService());

        // The provider-listing function returns null for every format, which is the case the test
        // name describes.
        manager.createProviderPriorityLists("image", m -> null, true);

        assertFalse(manager.isInitialized());
        // With no providers, the highest available weight falls to 0.
        assertEquals(0, manager.getHighestAvailableWeight());
    }

    @Test
    public void replyWithStatusOtherThanOkFailsInitialization() throws Exception {
        // Any status other than "ok" is enough; "banned" is only an example value.
        serveCredentials("{\"status\":\"banned\"}");

        initialize("image");

        assertEquals("fail 1", events.get(0));
    }

    @Test
    public void serverDownFallsBackToTheLastGoodCredentials() throws Exception {
        // The first run succeeds against the default data. The SDK is then destroyed and the
        // server stopped, so the credentials request in the second run cannot be answered.
        initialize("image");
        AdMediationSDK.destroy();
        TestSupport.stopServer();

        initialize("image");

        // events.get(1) is the outcome of the second run, which succeeds from what the SDK kept
        // after the first.
        assertEquals("success 1", events.get(1));
        assertTrue(AdMediationSDK.getMediationContext().isModerated());
    }

    @Test
    public void deviceStatsAreSentOnceAfterInitialization() throws Exception {
        // Device stats requests are recognised by "s.height=" in their text; counts are compared
        // with the value at the start because the server's request record may hold requests from
        // earlier tests.
        int before = TestSupport.requestCount("s.height=");
        initialize("image");

        TestSupport.await(() -> TestSupport.requestCount("s.height=") > before);
        // Waits a further 300 ms after the first stats request so that a duplicate would be
        // recorded before the exact count is checked.
        Thread.sleep(300);
        assertEquals(before + 1, TestSupport.requestCount("s.height="));
    }

    @Test
    public void noDeviceStatsWhenGdprAppliesAndConsentWasRefused() throws Exception {
        // GDPR is marked applicable in the credentials and consent is refused below; both
        // conditions together are what suppress the stats.
        serveCredentials("{\"status\":\"ok\",\"isGDPR_applicable\":true}");
        int before = TestSupport.requestCount("s.height=");
        AdMediationSDK.setUserConsent(false);

        initialize("image");

        // Gives any stats request time to be sent before the count is compared.
        Thread.sleep(500);
        TestSupport.await(() -> true);
        assertEquals(before, TestSupport.requestCount("s.height="));
    }

    @Test
    public void settingsMadeBeforeInitializationTakeEffectAfterIt() {
        // All three settings are made before initializeSDK, and the assertions read them back from
        // the context that initialization creates.
        AdMediationSDK.setTargetingParam("age", "33");
        // Worked example: the mask combines banner and image, so Facebook is disabled for those
        // two formats, while video, which is not in the mask, stays enabled.
        AdMediationSDK.disableAdNetwork(AdMediationSDK.MASK_BANNER | AdMediationSDK.MASK_IMAGE, "Facebook");
        AdMediationSDK.setUserConsent(false);

        initialize("image");

        MediationContext context = AdMediationSDK.getMediationContext();
        assertEquals("33", context.getTargetingParam("age"));
        assertTrue(context.isAdNetworkDisabled("banner", "Facebook"));
        assertTrue(context.isAdNetworkDisabled("image", "Facebook"));
        assertFalse(context.isAdNetworkDisabled("video", "Facebook"));
        assertEquals(GDPRUserConsent.NOT_CONSENT, context.getGdprUserConsent());
    }

    @Test
    public void logsAreKeptInSqliteAndSentInBatchesOfFifty() throws Exception {
        // An empty provider list for interstitials makes every show attempt fail and write logs.
        serveCredentials("{\"status\":\"ok\",\"interstitial\":{\"providers\":[]}}");
        initialize("interstitial");
        String upload = "PUT /sdk/v4/stat?platform=android&version=2.1.5";
        int before = TestSupport.requestCount(upload);

        // With no provider, each show attempt logs two entries.
        for (int i = 0; i < 24; i++) {
            AdMediationSDK.showInterstitialAd("interstitial");
        }
        TestSupport.await(() -> storedLogs() == 48);
        assertEquals(before, TestSupport.requestCount(upload));

        // The 25th attempt brings the count to 50, which sends one batch of 50 entries and then
        // empties the table.
        AdMediationSDK.showInterstitialAd("interstitial");
        String batch = TestSupport.awaitRequest(upload);
        // The batch body starts at " [{"; adding 1 skips the space.
        JSONArray logs = new JSONArray(batch.substring(batch.indexOf(" [{") + 1));
        assertEquals(50, logs.length());
        assertEquals(72417, logs.getJSONObject(0).getJSONObject("error").getInt("code"));
        TestSupport.await(() -> storedLogs() == 0);
    }

    private int storedLogs() {
        // Opens the SDK's "Log" database read-only; try-with-resources closes both the cursor and
        // the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("Log").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select count(*) from log", null)) {
            // A count(*) query returns exactly one row, so moving to the first row is enough.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void testModeShowsTheStateDialogsBannerStripAndNativeAd() {
        AdMediationSDK.setTestMode(true);
        initialize("image", "video", "reward", "interstitial", "banner", "native");

        for (String type : new String[]{"image", "video", "reward", "interstitial"}) {
            // The latest dialog is captured before each show, so a new dialog is detected by
            // identity rather than by its existence.
            Dialog before = ShadowDialog.getLatestDialog();
            AdMediationSDK.showInterstitialAd(type);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(type, dialog != before && dialog.isShowing());
            TextView label = findTextView(dialog.getWindow().getDecorView());
            // The "SDK successfully" label is expected to have a green ColorDrawable background;
            // findTextView locates it inside the dialog's view tree.
            assertEquals(Color.GREEN, ((ColorDrawable) label.getBackground()).getColor());
            dialog.dismiss();
        }

        // In test mode the container is expected to add exactly one BannerAdTest child once it is
        // on screen.
        BannerAdContainer container = new BannerAdContainer(activity);
        activity.setContentView(container);
        TestSupport.await(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof BannerAdTest);

        List<NativeAd> ads = new ArrayList<>();
        // On failure the listener returns NONE; only onLoadAd records anything, and the test waits
        // for a single test-mode native ad.
        AdMediationSDK.loadNativeAd(activity, new NativeAds.AdLoadListener() {
            @Override
            public void onLoadAd(List<NativeAd> nativeAds, String providerName) {
                ads.addAll(nativeAds);
            }

            @Override
            public NativeAds.Action onFailLoadAd(String error, String providerName) {
                return NativeAds.Action.NONE;
            }

            @Override
            public void onFailLoadAdAllProviders() {
            }

            @Override
            public boolean onShouldSkipRTBProviders() {
                return false;
            }
        });
        TestSupport.await(() -> ads.size() == 1);
        assertEquals("Test Native Ad", ads.get(0).getTitle());
    }

    /**
     * A depth-first search that returns the first TextView whose text starts with "SDK
     * successfully", checking a view before its children, and returns null when no view in the
     * tree matches.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("SDK successfully")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
