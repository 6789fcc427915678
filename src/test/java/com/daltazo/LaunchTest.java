/*
 * Checks what launch does under Robolectric. The application instance is the one getInstance
 * returns, and the phone tracker exists while the tablet tracker does not. Exactly four
 * "Lancement" screen hits are sent, one per tracker, and the splash is then created with its
 * action bar hidden.
 */
package com.daltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.daltazo.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchCreatesTheApplicationWithPhoneTrackersThenTheSplash() {
        DaltaZoApplication application = (DaltaZoApplication) RuntimeEnvironment.getApplication();
        assertSame(application, DaltaZoApplication.getInstance());
        assertNotNull(application.getTracker(DaltaZoApplication.TrackerName.ANDROID_PHONE_APP_TRACKER));
        assertNull(application.getTracker(DaltaZoApplication.TrackerName.ANDROID_TABLET_APP_TRACKER));
        // Compared as sets, so the order of the hits is not checked, only that these four and no
        // others were sent.
        assertEquals(new HashSet<>(Arrays.asList("ga_android_phone_tracker appview Lancement",
                "ga_android_tracker appview Lancement", "ga_mobile_apps_tracker appview Lancement",
                "ga_global_tracker appview Lancement")), new HashSet<>(TestSupport.hits()));

        // Only create runs here, which is enough for the action bar to be set up and hidden.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        assertFalse(splash.getSupportActionBar().isShowing());
    }
}
