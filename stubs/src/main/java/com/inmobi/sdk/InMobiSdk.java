// Stand-in for the InMobi SDK: init answers later on the main thread, with no error for a
// non-empty account id and an error for an empty one; targeting is accepted and not used.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import com.torneren.stubs.StandInAdView;

import org.json.JSONObject;

public final class InMobiSdk {

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    public enum Gender {
        MALE, FEMALE
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        StandInAdView.later(() -> listener.onInitializationComplete(
                StandInAdView.isEmpty(accountId) ? new Error("Invalid account id") : null));
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static void setAge(int age) {
    }

    public static void setLocation(Location location) {
    }

    public static void setGender(Gender gender) {
    }
}
