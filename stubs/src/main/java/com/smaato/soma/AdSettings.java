// Stand-in for the Smaato SDK: the publisher, the ad space and the dimension of a banner.
package com.smaato.soma;

public class AdSettings {

    private long publisherId;
    private long adspaceId;

    public void setAdDimension(AdDimension adDimension) {
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    long getPublisherId() {
        return publisherId;
    }

    long getAdspaceId() {
        return adspaceId;
    }
}
