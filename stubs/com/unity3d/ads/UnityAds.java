// Stand-in for the Unity Ads SDK (4.x API), which no registry here serves: only the members
// that com.melvitor.ads.AdsUnity uses.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        INVALID_ARGUMENT
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED,
        SKIPPED
    }

    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();

    /**
     * Never contacts Unity and never fails, unlike the SDK; the game id and test mode are ignored.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
            } else {
                loadedPlacements.add(placementId);
                Log.d("UnityAds", "Placement " + placementId + " loaded");
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * Plays no ad, unlike the SDK; a loaded placement is consumed and reported completed.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (loadedPlacements.remove(placementId)) {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            } else {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not loaded");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
