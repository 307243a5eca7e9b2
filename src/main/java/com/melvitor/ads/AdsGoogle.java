/*
 * Bridges the Google Mobile Ads SDK to the native game layer for one interstitial slot and one
 * rewarded slot. init stores the activity and starts the SDK. The SDK's completion callback then
 * loads both ad types, each from the first unit id of its AppDefs list. Loaded ads sit in two
 * static fields that isAvail reads and showZone consumes. The full-screen callbacks clear a field
 * once its ad shows or fails, request a replacement and report events through
 * MainActivity.nativeAdShown, while failed loads retry the same type after a 30-second delay on
 * the main looper.
 */
package com.melvitor.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;

public class AdsGoogle {
    private static String TAG = "AdMob";
    /**
     * Set by init and read by every load for its context, so init must run before loadAds is
     * reached.
     */
    private static MainActivity activity_ref;

    private static final String ADMOB_APP_ID_TEST = "ca-app-pub-3940256099942544~3347511713";
    private static final String ADMOB_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_REWARDEDVIDEO_TEST = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Wait before retrying a failed load, 30000 ms or 30 seconds, so a lasting failure retries
     * twice a minute instead of in a tight loop.
     */
    private static final long RELOAD_DELAY_MS = 30000;

    /**
     * Null until a load succeeds and null again once the ad has shown or failed to show; isAvail
     * and showZone treat null as not ready.
     */
    private static InterstitialAd mInterstitialAd;
    private static RewardedAd mRewardedAd;
    
    /**
     * Requests each selected type independently, and a flag is ignored when its AppDefs unit list
     * is empty. Only index 0 of each list is used, so extra unit ids are never loaded. Results
     * arrive asynchronously in the callbacks below.
     */
    static void loadAds( boolean loadInterstitial, boolean loadReward ) {
               
        if( loadInterstitial == true && AppDefs.ADMOB_ADS_ZONE_INTERST.length > 0 ) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String interstitialUnitId = AppDefs.ADMOB_ADS_ZONE_INTERST[0];
            InterstitialAd.load(activity_ref.getContext() ,interstitialUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("AdMob", "loded Interst");
                        mInterstitialAd = interstitialAd;
                        // Attaching the callback here, before any show, is what lets a shown ad
                        // clear this field and trigger the next load.
                        mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallbackInter);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("AdMob", loadAdError.toString());
                        // Retries only the interstitial after RELOAD_DELAY_MS and leaves the
                        // rewarded slot untouched, so two failing types keep separate retry
                        // chains.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> loadAds(true, false), RELOAD_DELAY_MS);
                    }
                });
        }
        if( loadReward == true && AppDefs.ADMOB_ADS_ZONE_REWARDS.length > 0 ) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String rewardedUnitId = AppDefs.ADMOB_ADS_ZONE_REWARDS[0];
            RewardedAd.load(activity_ref.getContext(), rewardedUnitId,
                    adRequest, 
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            super.onAdLoaded(ad);
                            Log.d("AdMob", "loded Rewarded");
                            mRewardedAd = ad;
                            mRewardedAd.setFullScreenContentCallback(fullScreenContentCallbackReward);

                            // Server-side verification options with a fixed user id string are
                            // attached on each successful load.
                            ServerSideVerificationOptions options =
                                    new ServerSideVerificationOptions.Builder()
                                            .setUserId("userId")
                                            .build();

                            mRewardedAd.setServerSideVerificationOptions(options);
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // Handle the error.
                            Log.d("AdMob", error.toString());
                            new Handler(Looper.getMainLooper()).postDelayed(() -> loadAds(false, true), RELOAD_DELAY_MS);
                        }
                    }
            );
        }
    }
    /**
     * Loads nothing itself; loading starts from the initialization listener once the SDK reports
     * it is ready.
     */
    public static void init( MainActivity activity) {
        AdsGoogle.activity_ref = activity;

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity_ref, initializationCompleteListener);

    }       
    
    /**
     * Type 0 checks the interstitial and type 1 the rewarded ad. Any other type, or a type whose
     * AppDefs unit list is empty, gives false, and the activity argument is not read. For example,
     * type 1 with one rewarded unit configured but no load finished yet returns false because
     * mRewardedAd is still null.
     */
    public static boolean isAvail( MainActivity activity, int adZoneType ) {

        // The initial true never reaches the caller, because each branch either overwrites it or
        // returns false.
        boolean ready = true;

        if( adZoneType == 0 ) {
            if( AppDefs.ADMOB_ADS_ZONE_INTERST.length > 0 ) {
                ready = mInterstitialAd != null;
            }else{
                return( false );
            }
        }else if( adZoneType == 1 ) {
            if( AppDefs.ADMOB_ADS_ZONE_REWARDS.length > 0 ) {
                ready = mRewardedAd != null;
            }else{
                return( false );
            }
        }else{
            return( false );
        }
        
        return(ready);

    }        
    static InitializationCompleteListener initializationCompleteListener = new InitializationCompleteListener();    
    static class InitializationCompleteListener implements OnInitializationCompleteListener {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            loadAds(true, true);
        }
    }
    /**
     * Every interstitial event reports (0, 0), so one showing can call nativeAdShown several
     * times, once each for impression, showed, click and dismissal.
     */
    static FullScreenContentCallback fullScreenContentCallbackInter = new FullScreenContentCallback() {
        
        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Log.d(TAG, "Ad was clicked.");
            MainActivity.nativeAdShown(0, 0);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d(TAG, "Ad dismissed fullscreen content.");
            MainActivity.nativeAdShown(0, 0);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e(TAG, "Ad failed to show fullscreen content.");
            // Drops the failed ad so isAvail turns false, then requests a fresh one at once rather
            // than after the retry delay.
            mInterstitialAd = null;
            loadAds(true, false);
            MainActivity.nativeAdShown(0, 0);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Log.d(TAG, "Ad recorded an impression.");
            MainActivity.nativeAdShown(0, 0);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d(TAG, "Ad showed fullscreen content.");
            MainActivity.nativeAdShown(0, 0);
            // An ad object is shown only once, so the reference is cleared as soon as it shows and
            // the next load starts while it is still on screen.
            mInterstitialAd = null;
            // Preload the next interstitial ad.
            loadAds(true, false);
        }
    };    
    /**
     * Rewarded events report (-1, -1), except the showed event, which reports nothing; the reward
     * itself is reported from the listener passed in showZone.
     */
    static FullScreenContentCallback fullScreenContentCallbackReward = new FullScreenContentCallback() {
        
        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Log.d(TAG, "Ad was clicked.");
            MainActivity.nativeAdShown(-1, -1);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d(TAG, "Ad dismissed fullscreen content.");
            MainActivity.nativeAdShown(-1, -1);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e(TAG, "Ad failed to show fullscreen content.");
            mRewardedAd = null;
            loadAds(false, true);
            MainActivity.nativeAdShown(-1, -1);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Log.d(TAG, "Ad recorded an impression.");
            MainActivity.nativeAdShown(-1, -1);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d(TAG, "Ad showed fullscreen content.");
            // Unlike the interstitial callback, this clears and reloads without a report.
            mRewardedAd = null;
            // Preload the next rewarded ad.
            loadAds(false, true);
        }
    };
    /**
     * Types other than 0 and 1 are ignored without any report. The work is posted to the UI
     * thread. When no ad is loaded, the caller receives (-1, -1) at once and a load starts, so it
     * is not left waiting for a callback.
     */
    public static void showZone(MainActivity activity, int adZoneType) {

        if( adZoneType == 0 || adZoneType == 1 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {        
                    if( adZoneType == 0 ) {
                        if( mInterstitialAd != null && AppDefs.ADMOB_ADS_ZONE_INTERST.length > 0 ) {
                            
                            mInterstitialAd.show(activity);
        
                        }else{
                            MainActivity.nativeAdShown(-1, -1);
                            loadAds( true, false );
                        }
                    }else if( adZoneType == 1 ) {
                        if( mRewardedAd != null && AppDefs.ADMOB_ADS_ZONE_REWARDS.length > 0 ) {
                            // Earning a reward reports (1, 0) followed by (-1, -1), and the
                            // dismissal callback later reports (-1, -1) again.
                            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Handle the reward.
                                    MainActivity.nativeAdShown(1, 0);
                                    MainActivity.nativeAdShown(-1, -1);                                
                                }
                            });
                            
                        }else{
                            MainActivity.nativeAdShown(-1, -1);
                            loadAds( false, true );
                        }
                    }
                }
            });
        }
    }
    /**
     * The lifecycle hooks do nothing, so loaded ads and the activity reference stay in the static
     * fields.
     */
    public static void onPause(MainActivity activity) {
    }

    public static void onResume(MainActivity activity) {
    }    
    
    public static void onDestroy(MainActivity activity) {
    }        
}
