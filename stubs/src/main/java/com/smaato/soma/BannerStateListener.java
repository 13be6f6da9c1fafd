// Stand-in for the Smaato SDK: the banner state listener; opening the landing page is the click.
package com.smaato.soma;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView);
}
