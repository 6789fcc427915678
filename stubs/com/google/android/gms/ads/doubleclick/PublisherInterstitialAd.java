// Stand-in for the Google Ad Manager interstitial, whose requests PublisherAdRequest answers; with
// no ad loaded, show() has nothing to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        request.load(adUnitId, adListener);
    }

    /**
     * Empty; the SDK's show() displays a loaded interstitial.
     */
    public void show() {
    }
}
