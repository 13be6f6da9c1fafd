// Stand-in for the Instreamatic voice-ad SDK (compile only): the ad request.
package com.instreamatic.adman;

public class AdmanRequest {

    public static class Builder {
        public Builder setSiteId(int siteId) {
            return this;
        }

        public Builder setRegion(Region region) {
            return this;
        }

        public Builder setType(Type type) {
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest();
        }
    }
}
