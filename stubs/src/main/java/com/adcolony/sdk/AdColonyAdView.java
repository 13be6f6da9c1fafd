// Stand-in for the AdColony SDK: a filled banner; a click is the ad's click.
package com.adcolony.sdk;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class AdColonyAdView extends StandInAdView {

    AdColonyAdView(Context context, AdColonyAdViewListener listener) {
        super(context, "AdColony", 0xFF7B1FA2);
        setOnClickListener(v -> listener.onClicked(this));
    }
}
