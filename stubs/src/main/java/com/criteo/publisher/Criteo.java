// Stand-in for the Criteo SDK: initialization with the publisher id and the ad units.
package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;

import java.util.List;

public final class Criteo {

    private Criteo() {
    }

    public static class Builder {

        public Builder(Application application, String criteoPublisherId) {
        }

        public Builder adUnits(List<AdUnit> adUnits) {
            return this;
        }

        public Criteo init() {
            return new Criteo();
        }
    }
}
