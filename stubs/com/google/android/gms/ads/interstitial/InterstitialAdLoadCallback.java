// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the
// members that com.melvitor.ads.AdsGoogle uses.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
