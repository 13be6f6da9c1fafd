// Stand-in for the AppLovin SDK: SDK settings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
