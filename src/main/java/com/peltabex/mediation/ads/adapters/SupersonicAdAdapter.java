/*
 * Wraps the IronSource SDK as a mediation network that serves either interstitials or rewarded
 * videos, chosen by the isRewarded parameter. init starts the SDK with the app key and registers
 * this adapter as the interstitial or rewarded listener, guarded by static flags. loadAd requests
 * an interstitial; in rewarded mode it relies on availability callbacks and reports success at
 * once if a video is already known to be available. displayAd shows by placement name and sets
 * isShowing, which blocks loads until a close or show-failure callback clears it. Most
 * display-phase callbacks are posted to the main thread through a Handler before they reach the
 * base class.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.util.HashMap;

public class SupersonicAdAdapter extends NetworkWrapper implements RewardedVideoListener, InterstitialListener {

	private static final String TAG = SupersonicAdAdapter.class.getSimpleName();
	
	/**
	 * Static, so each kind of listener is registered with IronSource once per process, by the
	 * first adapter of that kind to init. isAdAvailable requires the matching flag.
	 */
	private static boolean initialized = false;
	private static boolean rewardedInitialized = false;

	private boolean isRewarded;
	private Activity lastActivity;
	/**
	 * True from a successful displayAd until a close or show-failure callback; while it is true,
	 * loadAd does nothing.
	 */
	private boolean isShowing;
	private String placementName;
	private boolean cachedIsRewardedVideoAvailable; // last reported rewarded video availability
	public static boolean pluginAvailable = false;
	static{
        try{
        	Class.forName( "com.ironsource.mediationsdk.IronSource" );
        	pluginAvailable = true;
        }catch( ClassNotFoundException cnfe ){
        	pluginAvailable= false;
        }
	}
	
	public static final String name = "Supersonic";

	/**
	 * A main-looper handler created in init; the callbacks that post to it need init to have run
	 * with the plugin present.
	 */
	private Handler handler;

	@Override
	public void init(@NonNull Activity activity, @NonNull HashMap<String, String> adParams) {
		if (pluginAvailable) {
			handler = new Handler(Looper.getMainLooper());
			lastActivity = activity;
			isRewarded = Boolean.parseBoolean(adParams.get("isRewarded"));
			String appKey = adParams.get("supersonic_app_key");
			// A missing app key reports a load failure straight from init and skips SDK
			// initialization. Both listener flags then stay unset, so isAdAvailable stays false.
			if (appKey == null) {
				onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
			} else {
				IronSource.setUserId(IronSource.getAdvertiserId(activity));
				IronSource.init(activity,appKey);
				synchronized (this.getClass()) {
					if (isRewarded && !rewardedInitialized) {
						rewardedInitialized = true;
						IronSource.setRewardedVideoListener(this);
					} else if (!isRewarded && !initialized) {
						initialized = true;
						IronSource.setInterstitialListener(this);
					}
				}
			}
		}
	}

	@Override
	public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> adParams) {
		// isRewarded is read again on every load, so the mode can differ from the one init used; a
		// placement name is required in both modes.
		isRewarded = Boolean.parseBoolean(adParams.get("isRewarded"));
		placementName = adParams.get("supersonic_placement_name");
		if (!isShowing) {
			if (placementName == null) {
				onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
			} else {
				// IronSource.onResume is called only when a different activity is passed in, so
				// the SDK is told about the new one.
				if (lastActivity != activity) {
					lastActivity = activity;
					IronSource.onResume(activity);
				}
				if (isRewarded) {
					// report success right away if a rewarded video is already known to be available
					if (cachedIsRewardedVideoAvailable) {
						onAdLoaded();
					}
				} else {
					// Interstitial loads are explicit; the result comes back through
					// onInterstitialAdReady or onInterstitialAdLoadFailed.
					IronSource.loadInterstitial();
				}
			}
		}
	}

	@Override
	public void resumedAfterAdDisplay() {
		// Resumes the SDK with the last activity seen by init or loadAd.
		IronSource.onResume(lastActivity);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSdkVersion() {
		if (pluginAvailable) {
			return IronSourceUtils.getSDKVersion();
		}
		return null;
	}

	@Override
	public boolean isAdAvailable() {
		boolean isAdAvailable = false;
		if (isRewarded && rewardedInitialized) {
			// use the cached availability, refreshing it from IronSource only when not set
			isAdAvailable = cachedIsRewardedVideoAvailable || (cachedIsRewardedVideoAvailable = IronSource.isRewardedVideoAvailable());
		} else if (!isRewarded && initialized) {
			isAdAvailable = IronSource.isInterstitialReady();
		}
		return isAdAvailable;
	}

	@Override
	public void displayAd() {
		if (!isAdAvailable()) {
			onAdFailedToDisplay();
		} else {
			// Set before the show call, so a loadAd that arrives during display is ignored.
			isShowing = true;
			if (isRewarded) {
				IronSource.showRewardedVideo(placementName);
			} else {
				IronSource.showInterstitial(placementName);
			}
		}
	}

	@Override
	public void onInterstitialAdReady() {
		onAdLoaded();
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError supersonicError) {
		// Error codes fall into three load-error groups. Any code not listed maps to
		// PROVIDER_ADAPTER_ERROR, the same result as the 508, 510 and 520 group.
		switch (supersonicError.getErrorCode()) {
		case 501:
		case 505:
		case 506:
			onAdFailedToLoad(AdapterLoadError.INVALID_PARAMETERS);
			break;
		case 508:
		case 510:
		case 520:
			onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
			break;
		case 509:
		case 524:
			onAdFailedToLoad(AdapterLoadError.PROVIDER_NO_FILL);
			break;
		default:
			onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
			break;
		}
	}

	@Override
	public void onInterstitialAdClicked() {
		onAdClicked();
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError supersonicError) {
		isShowing = false;
		// isShowing is cleared at once so the next load is not blocked, while the failure event
		// itself is posted to the main thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				onAdFailedToDisplay();
			}
		});
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		onAdDisplayed();
	}

	@Override
	public void onInterstitialAdClosed() {
		isShowing = false;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				onAdCompleted();
				onAdClosed();
			}
		});
	}

	@Override
	public void onInterstitialAdOpened() {
		// Not Used
	}

	@Override
	public void onRewardedVideoAdShowFailed(final IronSourceError error) {
		isShowing = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdFailedToDisplay();
			}
		});
	}

	@Override
	public void onRewardedVideoAdOpened() {
		// Not Used
	}

	@Override
	public void onRewardedVideoAdClosed() {
		isShowing = false;
		// The cached availability is cleared after a close, so the next isAdAvailable asks
		// IronSource again instead of trusting the old true.
		cachedIsRewardedVideoAvailable = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdClosed();
			}
		});
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		// Stores the SDK's availability and reports a load when it is true; a false value only
		// clears the cache and raises no failure event.
		cachedIsRewardedVideoAvailable = available;
		if (available) {
			onAdLoaded();
		}
	}

	@Override
	public void onRewardedVideoAdStarted() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdDisplayed();
			}
		});
	}

	@Override
	public void onRewardedVideoAdEnded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdCompleted();
			}
		});
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		// The reward reaches the base class as onRewardedVideoCompleted, posted to the main thread
		// like the other display-phase events.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onRewardedVideoCompleted();
			}
		});
	}
}
