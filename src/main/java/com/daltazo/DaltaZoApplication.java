/*
 * Sets up Google Analytics once per process and keeps a static reference to itself so activities
 * can report screen views. onCreate builds four trackers from XML configs and stores them by enum
 * key, choosing the phone or the tablet config from a boolean resource. sendHitToAllTrackers sends
 * one screen name to every stored tracker, and onCreate ends by sending a launch hit through it.
 */
package com.daltazo;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DaltaZoApplication extends Application {

    private static final String LOG_TAG = DaltaZoApplication.class.getSimpleName();

    /**
     * Keys of the tracker map. At most four of the five are filled in a process, because the phone
     * and tablet keys exclude each other.
     */
    public enum TrackerName {
        ANDROID_PHONE_APP_TRACKER,
        ANDROID_TABLET_APP_TRACKER,
        ANDROID_APP_TRACKER,
        GLOBAL_APPS_TRACKER,
        GLOBAL_TRACKER,
    }

    private static DaltaZoApplication sharedInstance;

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Application started");

        // Set before any tracker work so getInstance can return this object to activities; until
        // onCreate runs, getInstance returns null.
        sharedInstance = this;

        // Initialize Google Analytics
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        // With dry run off, hits really leave the device; the local dispatch period of 10 is in
        // seconds for this library.
        googleAnalytics.setDryRun(false);
        googleAnalytics.setLocalDispatchPeriod(10);

        Tracker tracker;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            tracker = googleAnalytics.newTracker(R.xml.ga_android_tablet_tracker);
            mTrackers.put(TrackerName.ANDROID_TABLET_APP_TRACKER, tracker);
        } else {
            tracker = googleAnalytics.newTracker(R.xml.ga_android_phone_tracker);
            mTrackers.put(TrackerName.ANDROID_PHONE_APP_TRACKER, tracker);
        }

        tracker = googleAnalytics.newTracker(R.xml.ga_android_tracker);
        mTrackers.put(TrackerName.ANDROID_APP_TRACKER, tracker);

        tracker = googleAnalytics.newTracker(R.xml.ga_mobile_apps_tracker);
        mTrackers.put(TrackerName.GLOBAL_APPS_TRACKER, tracker);

        tracker = googleAnalytics.newTracker(R.xml.ga_global_tracker);
        mTrackers.put(TrackerName.GLOBAL_TRACKER, tracker);


        // Send application launch tracking event
        String gaScreenName = getString(R.string.ga_screen_launch);
        sendHitToAllTrackers(gaScreenName);
    }

    /**
     * Returns null for a key that has no tracker, for example ANDROID_TABLET_APP_TRACKER when the
     * phone config was chosen.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        return mTrackers.get(trackerId);
    }

    synchronized public void sendHitToAllTrackers(String screenName) {
        // An empty name sends nothing. Otherwise the name is set on each tracker before an
        // app-view hit is built, so later hits from that tracker carry this name too.
        if (!screenName.isEmpty()) {
            Iterator<Map.Entry<TrackerName, Tracker>> iterator = mTrackers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<TrackerName, Tracker> pairs = iterator.next();
                pairs.getValue().setScreenName(screenName);
                pairs.getValue().send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    public static DaltaZoApplication getInstance() {
        return sharedInstance;
    }

}
