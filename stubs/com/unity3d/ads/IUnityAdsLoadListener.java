// Stand-in for the Unity Ads SDK (4.x API), which no registry here serves: only the members
// that com.melvitor.ads.AdsUnity uses.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
