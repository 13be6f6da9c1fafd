// Stand-in for Google Ad Manager: an ad request that carries custom targeting.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {

    private final Bundle customTargeting = new Bundle();

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
