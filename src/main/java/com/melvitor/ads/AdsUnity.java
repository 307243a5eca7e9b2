/*
 * Drives Unity Ads for any number of interstitial and rewarded placements listed in AppDefs. init
 * sizes two boolean arrays parallel to those lists and starts the SDK, whose completion loads
 * every placement. The load listener marks each placement ready by index, and the show listener
 * clears the flag, reloads that placement and reports results through MainActivity.nativeAdShown.
 * isAvail reads the flags, and showZone shows a placement chosen by its index.
 */
package com.melvitor.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class AdsUnity {
    /**
     * Delay before retrying a placement whose load failed, 30 seconds.
     */
    private static final long RELOAD_DELAY_MS = 30000;

    private static final UnityAdsInitListener unityAdsInitListener = new UnityAdsInitListener();
    private static final UnityAdsLoadListener unityAdsLoadListener = new UnityAdsLoadListener();
    private static final UnityAdsShowListener unityAdsShowListener = new UnityAdsShowListener();

    /**
     * Initialization failure is ignored, so no placements load and every readiness flag stays
     * false.
     */
    static class UnityAdsInitListener implements IUnityAdsInitializationListener {    
        public void onInitializationComplete() {
            loadAds(true, true);
        }
        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        }
    };
    /**
     * A placement id found in both lists is marked ready in both arrays, and an id in neither list
     * is ignored.
     */
    static class UnityAdsLoadListener implements IUnityAdsLoadListener {        
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            int intersIndex = indexOfZoneInters( placementId );
            if( intersIndex >= 0 )
                adsIntersReady[intersIndex] = true;
            
            int rewardIndex = indexOfZoneReward( placementId );
            if( rewardIndex >= 0 )
                adsRewardReady[rewardIndex] = true;       
        }
        @Override
        public void onUnityAdsFailedToLoad(String zoneId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAds", "Unity Ads failed to load ad for " + zoneId + " with error: [" + error + "] " + message);
            // Retries only the failed placement, by id, not the whole list.
            new Handler(Looper.getMainLooper()).postDelayed(() -> loadAd(zoneId), RELOAD_DELAY_MS);
        }
    };
    /**
     * Failure and completion each end with a (-1, -1) report, while start and click only log.
     */
    static class UnityAdsShowListener implements IUnityAdsShowListener {
        @Override
        public void onUnityAdsShowFailure(String zoneId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAds", "Unity Ads failed to show ad for " + zoneId + " with error: [" + error + "] " + message);
            // Clears readiness so isAvail stops offering the placement, reloads it at once, then
            // reports.
            int intersIndex = indexOfZoneInters( zoneId );
            if( intersIndex >= 0 )
                adsIntersReady[intersIndex] = false;
            int rewardIndex = indexOfZoneReward( zoneId );
            if( rewardIndex >= 0 )
                adsRewardReady[rewardIndex] = false;
            loadAd( zoneId );
            MainActivity.nativeAdShown(-1, -1);
        }

        @Override
        public void onUnityAdsShowStart(String zoneId) {
            Log.v("UnityAds", "onUnityAdsShowStart: " + zoneId);
        }

        @Override
        public void onUnityAdsShowClick(String zoneId) {
            Log.v("UnityAds", "onUnityAdsShowClick: " + zoneId);        
        }

        @Override
        public void onUnityAdsShowComplete(String zoneId, UnityAds.UnityAdsShowCompletionState state) {
            int rewardIndex = 0;
            int intersIndex = indexOfZoneInters( zoneId );
            // A placement in the interstitial list is handled as an interstitial even if it is
            // also in the reward list, so it never reports a reward.
            if( intersIndex >= 0 ) {
                adsIntersReady[intersIndex] = false;
                loadAd( zoneId );
                MainActivity.nativeAdShown(0, intersIndex);
            } else {
                rewardIndex = indexOfZoneReward( zoneId );
                // Only a COMPLETED view reports the reward as (1, index); for example, the second
                // rewarded placement completing reports (1, 1). Any other state reloads without a
                // reward report.
                if( state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED) ) {
                    if( rewardIndex >= 0 ) {
                        adsRewardReady[rewardIndex] = false;
                        loadAd( zoneId );
                        MainActivity.nativeAdShown(1, rewardIndex);
                    }
                }else {
                    adsRewardReady[rewardIndex] = false;
                    loadAd( zoneId );
                }
            }
            // Reached on every completion, after any interstitial or reward report.
            MainActivity.nativeAdShown(-1, -1);
        }
    };    

    /**
     * Index i matches index i of the AppDefs list; a flag is set true on load and false once its
     * ad is shown or fails.
     */
    private static boolean[] adsIntersReady ;
    private static boolean[] adsRewardReady ;
    
    public static void init( MainActivity activity) {
        // New arrays start all false, so calling init again forgets every loaded placement.
        adsIntersReady = new boolean[ AppDefs.UNITY_ADS_ZONE_INTERST.length];
        adsRewardReady  = new boolean[ AppDefs.UNITY_ADS_ZONE_REWARDS.length];

        String game_id = "UNITY_GAME_ID";

        // The third argument is test mode, which is turned off here.
        UnityAds.initialize(activity.getContext(), game_id, false, unityAdsInitListener );

    }
    public static void loadAds(boolean loadInterstitial, boolean loadReward ) { 
       
        if( loadInterstitial ) {
            for(int i =0; i< AppDefs.UNITY_ADS_ZONE_INTERST.length;i++) {
                UnityAds.load(AppDefs.UNITY_ADS_ZONE_INTERST[i], unityAdsLoadListener);
            }
        }
        if( loadReward  ) {
            for(int i =0; i< AppDefs.UNITY_ADS_ZONE_REWARDS.length;i++) {
                UnityAds.load(AppDefs.UNITY_ADS_ZONE_REWARDS[i], unityAdsLoadListener);
            }
        }
    }

    /**
     * Loads one placement by id, and the result reaches the shared load listener just as in a
     * batch load.
     */
    public static void loadAd(String loadZone ) { 
       
        UnityAds.load(loadZone, unityAdsLoadListener);

    }

    /**
     * With a duplicate id this returns the last matching index, because the loop continues after a
     * match, while indexOfZoneReward returns the first. For the list {"p","q","p"}, "p" gives 2
     * here but 0 in the reward search.
     */
    private static int indexOfZoneInters( String zone ) {
        int index = -1;
        for (int a = 0; a < AppDefs.UNITY_ADS_ZONE_INTERST.length; a++) {
            if ( AppDefs.UNITY_ADS_ZONE_INTERST[a].equals( zone )) {
                index = a;
            }
        }
        return( index );
    }


    private static int indexOfZoneReward( String zone ) {
        
        for (int a = 0; a < AppDefs.UNITY_ADS_ZONE_REWARDS.length; a++) {
            if ( AppDefs.UNITY_ADS_ZONE_REWARDS[a].equals( zone )) {
                return( a );
            }
        }
        return( -1 );
    }

    /**
     * Any type other than 0 is read as rewarded. A zone outside the list, such as -1 or the list
     * length, gives false instead of an index error.
     */
    public static boolean isAvail(int adZoneType, int zone) {
        if( adZoneType == 0 ) {
            if( zone < 0 || zone >= AppDefs.UNITY_ADS_ZONE_INTERST.length )
                return( false );
            return( adsIntersReady[zone] );
        }else {
            if( zone < 0 || zone >= AppDefs.UNITY_ADS_ZONE_REWARDS.length )
                return( false );
            return( adsRewardReady[zone] );
        }

    }
    /**
     * zoneId is an index into the AppDefs list, not a placement id. If the SDK is not initialized,
     * nothing shows and no report is sent; init restarts the SDK and clears readiness.
     */
    public static void showZone(MainActivity activity, int adZoneType, int zoneId) {
        
        if( UnityAds.isInitialized() ) {
            if( adZoneType == 0 ) {
                UnityAds.show(activity, AppDefs.UNITY_ADS_ZONE_INTERST[zoneId], unityAdsShowListener );
            }else {
                UnityAds.show(activity, AppDefs.UNITY_ADS_ZONE_REWARDS[zoneId], unityAdsShowListener );
            }
        }else{
            init(activity);
        }
    }
     
    /**
     * The lifecycle hooks take no action, so the SDK state and readiness flags carry across pause
     * and resume.
     */
    public static void onPause(MainActivity activity) {
    }

    public static void onResume(MainActivity activity) {
    }    
    
    public static void onDestroy(MainActivity activity) {
    }    
}
