/*
 * Drives Ads, AdsUnity and AdsGoogle inside a Robolectric MainActivity and checks the results
 * through the log. MainActivity.nativeAdShown logs each (type, zone) report under its tag, and the
 * providers log under "AdMob" and "UnityAds". Each test calls a show or an SDK callback, runs the
 * main looper, then asserts on availability or log lines.
 */
package com.melvitor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;
import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Ads as the engine calls it, with the shipped AppDefs: Unity comes first and has one placement
// of each kind in zone 0, so zone 1 goes to AdMob.
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        // setup() runs create, start and resume, so Ads is initialized before each test, and the
        // cleared log holds only the test's own output.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    private static List<String> logsOf(String tag) {
        // Idling first runs the callbacks the SDKs have posted to the main looper, so the log is
        // complete when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void adMobInterstitialIsShownAndTheNextOneLoaded() {
        Ads.showZone(activity, 0, 1);

        // An AdMob interstitial is expected to give three (0, 0) reports and no (-1, -1) report.
        assertEquals(List.of("nativeAdShown(0, 0)", "nativeAdShown(0, 0)", "nativeAdShown(0, 0)"), logsOf("MainActivity"));
        assertTrue(logsOf("AdMob").contains("loded Interst"));
    }

    @Test
    public void adMobRewardedAdReportsTheRewardAndKeepsTheInterstitial() {
        Ads.showZone(activity, 1, 1);

        assertEquals(List.of("nativeAdShown(-1, -1)", "nativeAdShown(1, 0)", "nativeAdShown(-1, -1)", "nativeAdShown(-1, -1)"),
                logsOf("MainActivity"));
        assertTrue(Ads.isAvail(activity, 0, 1));
        assertTrue(Ads.isAvail(activity, 1, 1));
    }

    @Test
    public void adMobRewardedAdLoadedBeforeTheDismissalIsKept() {
        // The SDK's calls, with the next ad loading while the viewer watches.
        AdsGoogle.fullScreenContentCallbackReward.onAdShowedFullScreenContent();
        // Running the looper here lets the load started on show finish before the dismissal, and
        // the dismissal must not drop that ad.
        shadowOf(Looper.getMainLooper()).idle();
        AdsGoogle.fullScreenContentCallbackReward.onAdDismissedFullScreenContent();

        assertTrue(Ads.isAvail(activity, 1, 1));
    }

    @Test
    public void adThatFailsToShowIsLoadedAgain() {
        // The SDKs' calls when a loaded ad has expired.
        new AdsUnity.UnityAdsShowListener().onUnityAdsShowFailure("Interstitial_Android", UnityAds.UnityAdsShowError.NOT_READY, "expired");
        AdsGoogle.fullScreenContentCallbackInter.onAdFailedToShowFullScreenContent(new AdError(0, "expired"));
        AdsGoogle.fullScreenContentCallbackReward.onAdFailedToShowFullScreenContent(new AdError(0, "expired"));
        // Right after the failures no ad is ready, because the reloads run only when the looper is
        // idled below.
        assertFalse(AdsUnity.isAvail(0, 0));
        assertFalse(AdsGoogle.isAvail(activity, 0));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsUnity.isAvail(0, 0));
        assertTrue(AdsGoogle.isAvail(activity, 0));
        assertTrue(AdsGoogle.isAvail(activity, 1));
    }

    @Test
    public void loadThatFailsIsTriedAgain() {
        String unit = AppDefs.ADMOB_ADS_ZONE_INTERST[0];
        // AppDefs arrays are static and shared by every test, so the real id is put back right
        // after the failed load, which also lets a later retry succeed.
        AppDefs.ADMOB_ADS_ZONE_INTERST[0] = ""; // an id that fails to load
        Ads.showZone(activity, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AppDefs.ADMOB_ADS_ZONE_INTERST[0] = unit;
        AdsUnity.loadAd("");
        assertFalse(Ads.isAvail(activity, 0, 1));
        assertEquals(1, logsOf("UnityAds").size());

        // Thirty seconds of looper time let the delayed retries run: AdMob loads with the restored
        // id, and Unity logs a second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Ads.isAvail(activity, 0, 1));
        assertEquals(2, logsOf("UnityAds").size());
    }

    @Test
    public void unityInterstitialIsShownByUnityAndLoadedAgain() {
        Ads.showZone(activity, 0, 0);

        assertEquals(List.of("nativeAdShown(0, 0)", "nativeAdShown(-1, -1)"), logsOf("MainActivity"));
        assertTrue(logsOf("UnityAds").contains("onUnityAdsShowStart: Interstitial_Android"));

        ShadowLog.clear();
        // logsOf already idled the looper, so the reload is done and this show behaves like the
        // first one.
        Ads.showZone(activity, 0, 0);
        assertEquals(List.of("nativeAdShown(0, 0)", "nativeAdShown(-1, -1)"), logsOf("MainActivity"));
    }

    @Test
    public void unityRewardedAdReportsTheReward() {
        Ads.showZone(activity, 1, 0);

        assertEquals(List.of("nativeAdShown(1, 0)", "nativeAdShown(-1, -1)"), logsOf("MainActivity"));
    }

    @Test
    public void unitySecondShowBeforeTheReloadFailsAndReportsNothingShown() {
        Ads.showZone(activity, 0, 0);
        // No looper runs between these shows, so the second one finds no reloaded ad and only
        // reports (-1, -1).
        Ads.showZone(activity, 0, 0);

        assertEquals(List.of("nativeAdShown(0, 0)", "nativeAdShown(-1, -1)", "nativeAdShown(-1, -1)"), logsOf("MainActivity"));
    }

    @Test
    public void zoneOutsideTheUnityListsIsNotAvailable() {
        // Zone 1 is outside the Unity lists, and a zone of -1 is expected to give false rather
        // than throw.
        assertFalse(AdsUnity.isAvail(0, 1));
        assertFalse(AdsUnity.isAvail(1, -1));
    }
}
