/*
 * Gathers device details and sends them once for each call to send. send reads the Android ID, the
 * screen size and density, and the Build manufacturer and model into a StatRequest.Builder.
 * addLatLon adds coordinates when it can, and the built request goes to the StatWebService given
 * at construction. Nothing is returned to the caller.
 */
package com.torneren.ads.mediation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class DeviceStatService implements StatService {

    private final Context context;
    private final StatWebService statWebService;

    public DeviceStatService(@NonNull Context context,
                             @NonNull StatWebService statWebService) {
        this.context = context;
        this.statWebService = statWebService;
    }

    @Override
    public void send() {
        String packageName = context.getApplicationContext().getPackageName();

        // DeviceStatWebService leaves out s.androidid when this value is null.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Height and width are in pixels and density is in dpi, as the default display reports
        // them at the moment of the call.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int density = displayMetrics.densityDpi;

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        StatRequest.Builder requestBuilder = new StatRequest.Builder()
                .androidId(androidId)
                .height(height)
                .width(width)
                .density(density)
                .manufacturer(manufacturer)
                .model(model);

        addLatLon(requestBuilder, packageName);

        statWebService.sendStat(requestBuilder.build());
    }

    /**
     * Adds latitude and longitude only when fine location permission is granted and the GPS
     * provider has a last known fix. In every other case, including any exception, it returns with
     * the builder unchanged, so lat and lon stay unset.
     */
    private void addLatLon(StatRequest.Builder requestBuilder, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return;
            }
            int perm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
            boolean hasPerm = perm == PackageManager.PERMISSION_GRANTED;
            if (!hasPerm) {
                return;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the last cached fix is read and no location update is requested, so a device
            // with no stored GPS fix gets null here.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                return;
            }
            requestBuilder.lat(location.getLatitude());
            requestBuilder.lon(location.getLongitude());
        } catch (Exception ignored) {
        }
    }
}
