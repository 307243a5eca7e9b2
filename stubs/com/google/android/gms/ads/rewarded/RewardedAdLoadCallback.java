// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the
// members that com.melvitor.ads.AdsGoogle uses.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
