// Stand-in for the Yandex Mobile Ads SDK: an ad request; its targeting is not used.
package com.yandex.mobile.ads.common;

import android.location.Location;

public class AdRequest {

    public static class Builder {

        /**
         * Setters ignore their argument in this stub, unlike the SDK builder, which keeps it.
         */
        public Builder setContextQuery(String contextQuery) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
