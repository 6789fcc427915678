// Stand-in for the Google Analytics SDK, which no registry here serves: it hands out trackers that
// log their hits instead of sending them, so its dispatch settings change nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The application creates it once; an instance kept across applications would hold the first
     * one's context.
     */
    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call, unlike the SDK, whose getInstance returns one shared
        // instance.
        return new GoogleAnalytics(context);
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * Returns a tracker named after its config resource, e.g. "ga_global_tracker".
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
