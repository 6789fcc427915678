// Stand-in for the Google Ad Manager request. There is no ad server here: a request is logged
// under the tag "Ads" with its targeting, and answered "no fill" on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherAdRequest {

    /** The error code of a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    /**
     * Unlike the SDK, nothing is fetched and onAdLoaded never fires; the failure comes only once
     * the main looper runs.
     */
    void load(String adUnit, final AdListener listener) {
        Log.i("Ads", adUnit + " " + customTargeting + ": no fill");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static class Builder {

        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<>(customTargeting));
        }
    }
}
