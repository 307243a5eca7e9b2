// Stand-in for the Unity Ads SDK (4.x API), which no registry here serves: only the members
// that com.melvitor.ads.AdsUnity uses.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
