/*
 * Checks that MainActivity's lifecycle brings both ad providers up. After create alone nothing is
 * available and a show logs no report. After start, resume and a looper run, each ad type is
 * available in zone 0 and in zone 1.
 */
package com.melvitor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvitor.ads.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInitializesBothProvidersAndLoadsTheirAds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        // Before the SDKs answer, no provider has an ad, and a show reaches no one.
        assertFalse(Ads.isAvail(activity, 0, 1));
        Ads.showZone(activity, 0, 1);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());

        controller.start().resume();
        // Idling runs the initialization and load callbacks that were posted to the main looper
        // during create and resume.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Ads.isAvail(activity, 0, 0));
        assertTrue(Ads.isAvail(activity, 1, 0));
        assertTrue(Ads.isAvail(activity, 0, 1));
        assertTrue(Ads.isAvail(activity, 1, 1));
    }
}
