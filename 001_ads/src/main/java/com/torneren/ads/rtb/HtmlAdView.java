/*
 * Shows an interstitial's HTML in a BaseHtmlAdView and routes click URL opening and click reports
 * to the InterstitialAd.
 */
package com.torneren.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HtmlAdView extends BaseHtmlAdView {

    private InterstitialAd mInterstitialAd;

    public HtmlAdView(@NonNull Context context, InterstitialAd interstitialAd) {
        super(context);

        // Must be assigned before showHtmlContent, which calls getAd. The ad must already hold
        // HTML when the view is built, and adShow is reported as soon as loading starts.
        mInterstitialAd = interstitialAd;

        // load html content and show ad
        String html = mInterstitialAd.getAd().getHTML();
        String baseUrl = mInterstitialAd.getAd().getAdomain();

        showHtmlContent(baseUrl, html);
        mInterstitialAd.adShow();
    }

    @Nullable
    @Override
    protected Ad getAd() {
        return mInterstitialAd.getAd();
    }

    @Override
    void openClickUrl(String clickUrl) {
        mInterstitialAd.openClickUrl(clickUrl);
    }

    @Override
    void onAdClicked() {
        mInterstitialAd.click();
    }
}
