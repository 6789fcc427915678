// Stand-in for the Google Ad Manager banner: an empty view that a layout can hold, whose requests
// PublisherAdRequest answers.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends View {

    private AdListener adListener;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        // Always logs the unit "banner"; the SDK's view requests the ad unit set on it.
        request.load("banner", adListener);
    }
}
