// Stand-in for the Google Analytics tracker: each hit is logged under the tag "Tracker" with the
// tracker's name and its current screen name, as "ga_global_tracker appview Menu".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "Tracker";

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Other entries of the hit map are dropped; the SDK sends every parameter.
        Log.i(LOG_TAG, name + " " + hit.get(HitBuilders.HIT_TYPE) + " " + screenName);
    }
}
