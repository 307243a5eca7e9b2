/*
 * Holds constants for the ads code: an Ads.Order value and single-entry zone id arrays, two for
 * AdMob and two for Unity Ads.
 */
package com.melvitor.app;

import com.melvitor.ads.Ads;

public class AppDefs {
    public static final Ads.Order ADS_PROVIDERS_ORDER = Ads.Order.UnityAds_First;

    public static final String[] ADMOB_ADS_ZONE_INTERST = { "ca-app-pub-3940256099942544/1033173712" };
    public static final String[] ADMOB_ADS_ZONE_REWARDS = { "ca-app-pub-3940256099942544/5224354917" };

    public static final String[] UNITY_ADS_ZONE_INTERST = { "Interstitial_Android" };
    public static final String[] UNITY_ADS_ZONE_REWARDS = { "Rewarded_Android" };
}
