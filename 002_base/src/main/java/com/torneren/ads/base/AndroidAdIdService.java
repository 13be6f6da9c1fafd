/*
 * Looks up the device's advertising ID and caches the result, reading the secure settings on Fire
 * TV and asking Google Play services elsewhere. getAdId answers from the cache once a lookup has
 * completed. Before that, it runs tryGetAdId on a fresh single-thread executor and calls the
 * listener from that thread. A null ID is cached like any other result, so a failed lookup is not
 * retried.
 */
package com.torneren.ads.base;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidAdIdService
    implements AdIdService {

    @NonNull
    private final Context context;

    private volatile boolean attemptMade = false;

    @Nullable
    private volatile String adId;

    public AndroidAdIdService(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * @see AdIdService#getAdId(com.torneren.ads.base.AdIdService.AdIdListener)
     */
    @Override
    public void getAdId(@NonNull final AdIdListener listener) {

        // Once a lookup has finished, the stored adId is returned on the caller's thread, even
        // when it is null.
        if (attemptMade) {
            listener.onAdId(adId);
        } else {
            // Each call made before the first lookup finishes starts its own lookup, on a thread
            // that ends with it.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    adId = tryGetAdId();
                    // Set after adId, and both fields are volatile, so any thread that reads
                    // attemptMade as true also sees the ID written just above.
                    attemptMade = true;
                    listener.onAdId(adId);
                }
            });
            executor.shutdown();
        }

    }

    /**
     * Any status other than SUCCESS, or any error thrown by the availability check, counts as
     * unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        try {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
            return status == ConnectionResult.SUCCESS;
        } catch (final Throwable x) {
            return false;
        }
    }

    /**
     * On Fire TV, a nonzero limit_ad_tracking gives null, a missing limit_ad_tracking setting
     * gives null through SettingNotFoundException, and an absent advertising_id makes getString
     * return null.
     */
    private static String getAmazonAdId(@NonNull final Context context) {
        try {
            final ContentResolver cr = context.getContentResolver();
            final boolean limitAdTracking = (Settings.Secure.getInt(cr, "limit_ad_tracking") != 0);
            if (limitAdTracking) {
                return null;
            }
            return Settings.Secure.getString(cr, "advertising_id");
        } catch (final Settings.SettingNotFoundException ex) {
            return null;
        }
    }

    @Nullable
    private String tryGetAdId() {

        // Fire TV is checked first, so Google Play services are never consulted there.
        if (DeviceUtils.isAmazonFireTV(context)) {
            return getAmazonAdId(context);
        }

        if (!isGooglePlayServicesAvailable()) {
            return null;
        }

        String advertId = null;
        try {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, which is why
            // getAdId runs this on a worker; any failure leaves advertId null.
            final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                advertId = idInfo.getId();
            }
        } catch (final Throwable exception) {
        }

        return advertId;

    }

}
