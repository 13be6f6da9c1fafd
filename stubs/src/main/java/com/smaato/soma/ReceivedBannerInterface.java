// Stand-in for the Smaato SDK: a received banner.
package com.smaato.soma;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    String getErrorMessage();
}
