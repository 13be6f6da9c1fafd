/*
 * Detects whether the device is a TV, either by looking for a system feature through the package
 * manager or by asking the UI mode service. Every check catches any Throwable and answers false,
 * so callers get a plain boolean even when the system services fail.
 */
package com.torneren.ads.base;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

/**
 * Tells TV devices apart; false for a null context or when the system cannot be asked.
 */
public final class DeviceUtils {

    /**
     * System feature name that the package manager reports on Fire TV devices.
     */
    private static final String FEATURE_FIRE_TV = "amazon.hardware.fire_tv";

    private DeviceUtils() {
    }

    public static boolean isAmazonFireTV(@Nullable final Context context) {
        try {
            // A null context short-circuits to false before the package manager is touched.
            return context != null && context.getPackageManager().hasSystemFeature(FEATURE_FIRE_TV);
        } catch (final Throwable x) {
            return false;
        }
    }

    public static boolean isGoogleTv(@Nullable final Context context) {
        if (context == null) {
            return false;
        }
        try {
            final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // The television UI mode decides first; the leanback feature is the fallback for
            // devices that report another mode.
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        } catch (final Throwable x) {
            return false;
        }
    }
}
