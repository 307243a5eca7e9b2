package com.melvitor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvitor.app.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// With the shipped AppDefs Unity comes first and has one placement of each kind, so zone 1 goes to AdMob.
@RunWith(RobolectricTestRunner.class)
public class AdsGoogleTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    private static List<String> logsOf(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoaded() {
        Ads.showZone(activity, 0, 1);

        assertEquals(List.of("nativeAdShown(0, 0)", "nativeAdShown(0, 0)", "nativeAdShown(0, 0)"), logsOf("MainActivity"));
        assertTrue(logsOf("AdMob").contains("loded Interst"));
    }

    @Test
    public void rewardedAdReportsTheRewardAndKeepsTheInterstitial() {
        Ads.showZone(activity, 1, 1);

        assertEquals(List.of("nativeAdShown(-1, -1)", "nativeAdShown(1, 0)", "nativeAdShown(-1, -1)", "nativeAdShown(-1, -1)"),
                logsOf("MainActivity"));
        assertTrue(Ads.isAvail(activity, 0, 1));
        assertTrue(Ads.isAvail(activity, 1, 1));
    }
}
