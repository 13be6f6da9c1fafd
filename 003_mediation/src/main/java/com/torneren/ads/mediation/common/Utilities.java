/*
 * Static helpers used across the SDK. They share no object, only one private preferences file and
 * one volatile flag. Device checks read the connectivity service, the granted permissions and the
 * screen configuration, and the storage helpers read and write the preferences file, including a
 * first-open date that is set once. The in-house click id is queried through a content provider
 * only when that provider resolves, and findAndRemoveInHouseClickId reads the id before it deletes
 * the row. getInstalledProvidersJson probes each listed SDK class by name to report which networks
 * are linked into the app.
 */
package com.torneren.ads.mediation.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.logger.AdsATALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Static helpers for device state, local storage and the in-house click id.
 */
public class Utilities {

    /**
     * Name of the one private preferences file that all local data here shares; renaming it loses
     * what earlier runs stored.
     */
    private static final String PREFERENCES = "com.torneren.ads.mediation";
    private static final String KEY_OPEN_DATE = "openDate";

    /**
     * The networks whose SDK class can be probed: id, name and class, in AdProvider's order.
     */
    private static final Object[][] PROVIDERS = {
            {AdProvider.ADCOLONY_ID, AdProvider.ADCOLONY, AdProvider.ADCOLONY_CLASS},
            {AdProvider.SMAATO_ID, AdProvider.SMAATO, AdProvider.SMAATO_CLASS},
            {AdProvider.STARTAPP_ID, AdProvider.STARTAPP, AdProvider.STARTAPP_CLASS},
            {AdProvider.INMOBI_ID, AdProvider.INMOBI, AdProvider.INMOBI_CLASS},
            {AdProvider.ADMOB_ID, AdProvider.ADMOB, AdProvider.ADMOB_CLASS},
            {AdProvider.APPLOVIN_ID, AdProvider.APPLOVIN, AdProvider.APPLOVIN_CLASS},
            {AdProvider.TAPJOY_ID, AdProvider.TAPJOY, AdProvider.TAPJOY_CLASS},
            {AdProvider.AMAZON_ID, AdProvider.AMAZON, AdProvider.AMAZON_CLASS},
            {AdProvider.VUNGLE_ID, AdProvider.VUNGLE, AdProvider.VUNGLE_CLASS},
            {AdProvider.MOPUB_ID, AdProvider.MOPUB, AdProvider.MOPUB_CLASS},
            {AdProvider.MYTARGET_ID, AdProvider.MYTARGET, AdProvider.MYTARGET_CLASS},
            {AdProvider.UNITYADS_ID, AdProvider.UNITYADS, AdProvider.UNITYADS_CLASS},
            {AdProvider.NATIVEX_ID, AdProvider.NATIVEX, AdProvider.NATIVEX_CLASS},
            {AdProvider.YANDEX_ID, AdProvider.YANDEX, AdProvider.YANDEX_CLASS},
            {AdProvider.SUPERSONIC_ID, AdProvider.SUPERSONIC, AdProvider.SUPERSONIC_CLASS},
            {AdProvider.INHOUSE_ID, AdProvider.INHOUSE, AdProvider.INHOUSE_CLASS},
            {AdProvider.FACEBOOK_ID, AdProvider.FACEBOOK, AdProvider.FACEBOOK_CLASS},
            {AdProvider.OGURY_ID, AdProvider.OGURY, AdProvider.OGURY_CLASS},
            {AdProvider.RTB_ID, AdProvider.RTB, AdProvider.RTB_CLASS},
            {AdProvider.TIKTOK_ID, AdProvider.TIKTOK, AdProvider.TIKTOK_CLASS},
            {AdProvider.CRITEO_ID, AdProvider.CRITEO, AdProvider.CRITEO_CLASS},
    };

    /**
     * Set by onResume, which an app that forwards its lifecycle to the SDK calls.
     */
    private static volatile boolean isLifecycleForwarded = false;

    /**
     * False when there is no connectivity service, when there is no active network, and when the
     * active one is not connected.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveStringLocalData(@NonNull Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    @Nullable
    public static String readStringLocalData(@NonNull Context context, String key) {
        // Null for a key that was never saved.
        return getPreferences(context).getString(key, null);
    }

    /**
     * The date the app first opened with the SDK: stored on the first call, the same afterwards.
     */
    @NonNull
    public static Date getOpenDate(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A stored 0 stands for "never stored", so the first call saves the current time and every
        // later call returns that same instant.
        long openDate = preferences.getLong(KEY_OPEN_DATE, 0);
        if (openDate == 0) {
            openDate = new Date().getTime();
            preferences.edit().putLong(KEY_OPEN_DATE, openDate).apply();
        }
        return new Date(openDate);
    }

    /**
     * Null when the in-house tracking provider is not installed, or it holds no row for this app.
     */
    @Nullable
    public static String getInHouseClickId(@NonNull Context context) {
        // The package name is stored first, because both this query's selection and the delete in
        // findAndRemoveInHouseClickId match on it.
        AppPackageName.value = context.getPackageName();
        if (!isInHouseTrackingInstalled(context)) {
            return null;
        }
        // Selects the click column for rows whose app name equals this package. try-with-resources
        // closes the cursor, and any failure is logged and gives null.
        try (Cursor cursor = context.getContentResolver().query(getInHouseUri(), new String[]{InHouseConsts.APP_CLICK},
                InHouseConsts.APP_NAME + "=?", new String[]{AppPackageName.value}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read.
                return cursor.getString(0);
            }
        } catch (Throwable x) {
            AdsATALog.e("In-house click id: " + x.getMessage());
        }
        return null;
    }

    /**
     * Reads this app's click id, then deletes its row, so it is reported once.
     */
    @Nullable
    public static String findAndRemoveInHouseClickId(@NonNull Activity activity) {
        String clickId = getInHouseClickId(activity);
        // Deletes only when an id was found. A failed delete is logged, but the id is still
        // returned and the row stays.
        if (clickId != null) {
            try {
                ContentResolver resolver = activity.getContentResolver();
                resolver.delete(getInHouseUri(), InHouseConsts.APP_NAME + "=?", new String[]{AppPackageName.value});
            } catch (Throwable x) {
                AdsATALog.e("In-house click id: " + x.getMessage());
            }
        }
        return clickId;
    }

    private static boolean isInHouseTrackingInstalled(@NonNull Context context) {
        // Checking that the authority resolves avoids querying a provider that is not on the
        // device; absence gives null without an exception.
        return context.getPackageManager().resolveContentProvider(InHouseConsts.AUTHORITY, 0) != null;
    }

    private static Uri getInHouseUri() {
        return Uri.parse("content://" + InHouseConsts.AUTHORITY + "/" + InHouseConsts.APP_PATH);
    }

    public static void onResume() {
        // Only ever set to true; nothing here clears it.
        isLifecycleForwarded = true;
    }

    public static void checkActivityLifeCycleSync() {
        // Logs a warning on every call until onResume has run once.
        if (!isLifecycleForwarded) {
            AdsATALog.w("#WARNING: the activity lifecycle is not forwarded to the SDK. Call AdMediationSDK.onResume(activity) and onPause(activity) from your activity.");
        }
    }

    /**
     * True when INTERNET and ACCESS_NETWORK_STATE are granted; each missing one is logged.
     */
    public static boolean checkBasePermissions(@NonNull Activity activity) {
        boolean granted = true;
        PackageManager pm = activity.getPackageManager();
        // Both permissions are checked even after a miss, so every missing one is logged.
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (pm.checkPermission(permission, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                AdsATALog.e("#ERROR: permission " + permission + " is missing. Add it to your AndroidManifest.xml.");
                granted = false;
            }
        }
        return granted;
    }

    /**
     * A JSON array of the ad networks whose SDK is in the app, each as {"id": ..., "name": ...}.
     */
    @NonNull
    public static String getInstalledProvidersJson(@NonNull Context context) {
        JSONArray providers = new JSONArray();
        for (Object[] provider : PROVIDERS) {
            try {
                // The one-argument Class.forName loads the class and runs its static initializer.
                // A missing class or a link error leaves that network out without a log. If two of
                // the listed classes load, the array holds those two, in the table's order.
                Class.forName((String) provider[2]);
                providers.put(new JSONObject().put("id", provider[0]).put("name", provider[1]));
            } catch (ClassNotFoundException | JSONException | LinkageError ignored) {
            }
        }
        return providers.toString();
    }

    /**
     * Smallest screen width of 600 dp or more.
     */
    public static boolean isTablet(@NonNull Context context) {
        // Example: a phone at 411 dp gives false, while a device at exactly 600 dp gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
