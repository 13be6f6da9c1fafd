/*
 * Reads network details from Android system services and turns them into values for an RTB
 * request: the carrier name and a connection-type code from RtbAdRequest. Both public methods
 * check the needed permission through PackageManager first. They return null when the package
 * manager cannot be obtained or the permission is not granted, so callers must treat null as
 * unknown.
 */
package com.torneren.ads.rtb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Utils {

    // tries to get the value of the network operator
    @Nullable
    public static String getNetworkOperatorName(@NonNull Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
        } catch (Throwable ignored) {
            return null;
        }
        if (packageManager != null) {
            // The SIM operator name is preferred; only when it is null or empty does the name of
            // the registered network take its place, and that may itself be empty. Without
            // READ_PHONE_STATE the method returns null without querying the telephony manager.
            final int hasPerm = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    context.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                String networkProviderName = telephonyManager.getSimOperatorName();
                if (networkProviderName == null || networkProviderName.length() == 0) {
                    networkProviderName = telephonyManager.getNetworkOperatorName();
                }
                return networkProviderName;
            }
        }
        return null;
    }

    @Nullable
    public static String getRtbConnectionType(final Context context) {
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
        } catch (Throwable ignored) {
            return null;
        }

        if (packageManager == null) {
            return null;
        }

        // Permission is checked for the application context's package name. With it granted, the
        // active network's info is read; a null result, meaning no active network, gives null
        // rather than the unknown code.
        final String packageName = context.getApplicationContext().getPackageName();
        final int hasPerm = packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                                                           packageName);

        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        final ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        @SuppressLint("MissingPermission") final NetworkInfo networkInfo =
                connManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return null;
        } else {
            return getRtbConnectionType(networkInfo);
        }
    }

    /**
     * Only mobile and Wi-Fi are told apart; every other network type gives
     * CONNECTION_TYPE_UNKNOWN. Mobile networks are graded further by their subtype.
     */
    private static String getRtbConnectionType(final NetworkInfo networkInfo) {
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return getRtbMobileConnectionType(networkInfo.getSubtype());
            case ConnectivityManager.TYPE_WIFI:
                return RtbAdRequest.CONNECTION_TYPE_WIFI;
            default:
                return RtbAdRequest.CONNECTION_TYPE_UNKNOWN;
        }
    }

    /**
     * Groups radio subtypes into generations: for example, HSPAP yields "5" (3G) and LTE yields
     * "6" (4G). Any subtype not listed, including unknown ones, falls to
     * CONNECTION_TYPE_CELLULAR_UNKNOWN.
     */
    private static String getRtbMobileConnectionType(final int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return RtbAdRequest.CONNECTION_TYPE_2G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return RtbAdRequest.CONNECTION_TYPE_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return RtbAdRequest.CONNECTION_TYPE_4G;

            default:
                return RtbAdRequest.CONNECTION_TYPE_CELLULAR_UNKNOWN;
        }
    }
}
