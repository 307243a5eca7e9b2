/*
 * Wraps the MoPub SDK as one mediation network that serves either interstitials or rewarded
 * videos, depending on the isRewarded parameter given to init. loadAd picks ad unit ids from the
 * parameters by device type. In rewarded mode it loads a video through the static
 * MoPubRewardedVideos API; otherwise it keeps one MoPubInterstitial per screen orientation and
 * loads the one for the current orientation. isAdAvailable and displayAd make the same orientation
 * choice at call time. SDK callbacks are filtered by the current unit id or by the last shown
 * interstitial, then passed on as the base class's load, display, click and close events.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public class MopubAdAdapter extends NetworkWrapper
		implements MoPubInterstitial.InterstitialAdListener,
				MoPubRewardedVideoListener {

	private static final String TAG = MopubAdAdapter.class.getSimpleName();

	/**
	 * Set once by the static initializer, which probes for a MoPub class; when false, init and
	 * loadAd do nothing and getSdkVersion returns null.
	 */
	private static boolean pluginAvailable;
	
	/**
	 * One router for the whole process; loadRewarded installs it as the SDK's rewarded listener on
	 * first use, and each rewarded adapter adds itself to it.
	 */
	static final MoPubRewardedVideoListenerRouter rewardedListenerRouter = new MoPubRewardedVideoListenerRouter();
	
	public static final String name = "Mopub";

	@Override
	public String getName() {
		return name;
	}

	static {
		try {
			Class.forName("com.mopub.mobileads.MoPubInterstitial");
			pluginAvailable = true;
		} catch (ClassNotFoundException e) {
			pluginAvailable = false;
		}
	}

	@Override
	public String getSdkVersion() {
		if (pluginAvailable) {
			return "4.13.0";
		}
		return null;
	}

	/**
	 * Set by loadAd and used for every orientation check; while it is null, isAdAvailable reports
	 * false and displayAd reports a display failure.
	 */
	private Activity activity;

	private MoPubInterstitial portraitInterstitial;
	private MoPubInterstitial landscapeInterstitial;

	private String portraitAdUnitId;
	private String landscapeAdUnitId;

	private final InterstitialFactory interstitialFactory = new InterstitialFactory();
	
	/**
	 * Holds the interstitial that displayAd actually showed, so shown, clicked and dismissed
	 * callbacks from the other orientation's interstitial are ignored.
	 */
	private MoPubInterstitial lastDisplayedInterstitial;
	
	private boolean isRewarded;
	private String rewardedAdUnitId;
	/**
	 * Static because MoPubRewardedVideos is initialized and given its listener once per process;
	 * it is read and set under the class lock in loadRewarded.
	 */
	private static boolean rewardedInitialized = false;

	@Override
	public void init(@NonNull Activity activity, @NonNull HashMap<String, String> adParams) {
		if (pluginAvailable) {
			// Only the exact string "true" selects rewarded mode; any other value selects
			// interstitials.
			isRewarded = adParams.get("isRewarded").equals("true");
		}
	}

	@Override
	public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> adParams) {
		if (pluginAvailable) {
			this.activity = activity;
			// parseBoolean gives false for a missing value or anything but "true", so phone keys
			// are the default. Example: is_tablet=true reads tp and tl; anything else reads pp and
			// pl.
			boolean isTablet = Boolean.parseBoolean(adParams.get("is_tablet"));
			String portraitAdUnitId = adParams.get(isTablet ? "tp" : "pp");
			String landscapeAdUnitId = adParams.get(isTablet ? "tl" : "pl");
			
			// When an ad is already ready for the current orientation or unit, nothing is reloaded
			// and no load callback fires.
			if (!isAdAvailable()) {
				if (isRewarded) {
					loadRewarded(portraitAdUnitId, landscapeAdUnitId);
				} else {
					loadNonRewarded(portraitAdUnitId, landscapeAdUnitId);
				}
			}
		}
	}

	private void loadRewarded(String portraitAdUnitId, String landscapeAdUnitId) {
		// The class lock makes the one-time SDK initialization and listener install run once, even
		// when several adapter instances load at the same time.
		synchronized (this.getClass()) {
			if (!rewardedInitialized) {
				rewardedInitialized = true;
				MoPubRewardedVideos.initializeRewardedVideo(activity);
				MoPubRewardedVideos.setRewardedVideoListener(rewardedListenerRouter);
			}
		}
		// The backing set ignores duplicates, so repeated loads do not make the router call this
		// adapter twice.
		rewardedListenerRouter.addListener(this);
		// Only the unit for the current orientation is loaded; a null id (key absent) fails the
		// load at once without calling the SDK.
		rewardedAdUnitId = isPortrait(activity) ? portraitAdUnitId : landscapeAdUnitId;
		
		if (rewardedAdUnitId == null) {
			onAdFailedToLoad(AdapterLoadError.INVALID_PARAMETERS);
		} else {
			MoPubRewardedVideos.loadRewardedVideo(rewardedAdUnitId);
		}
	}

	private void loadNonRewarded(String portraitAdUnitId, String landscapeAdUnitId) {
		// Equal ids are skipped so the existing interstitial, and any ad it has loaded, survives a
		// repeated loadAd; a null id leaves the previous interstitial in place.
		if (portraitAdUnitId != null && !portraitAdUnitId.equals(this.portraitAdUnitId)) {
			setPortraitAdUnitId(portraitAdUnitId, activity);
		}
		if (landscapeAdUnitId != null && !landscapeAdUnitId.equals(this.landscapeAdUnitId)) {
			setLandscapeAdUnitId(landscapeAdUnitId, activity);
		}
		
		boolean orientationIsPortrait = isPortrait(activity);
		
		// Only the current orientation's interstitial is loaded; if it was never created, nothing
		// is loaded and no callback follows.
		if (orientationIsPortrait && portraitInterstitial != null) {
			portraitInterstitial.load();
		} else if (!orientationIsPortrait && landscapeInterstitial != null) {
			landscapeInterstitial.load();
		}
	}

	private void setPortraitAdUnitId(String adUnitId, Activity activity) throws IllegalArgumentException {
		// Null or empty ids and a null activity return silently and keep the old interstitial.
		if (adUnitId == null || adUnitId.equals("") || activity == null) {
			return;
		}
		if (!adUnitId.equals(portraitAdUnitId)) {
			log("Setting portrait adunit id: " + adUnitId + "; Previous adunit id: " + portraitAdUnitId );

			portraitAdUnitId = adUnitId;
			// The previous interstitial is destroyed before its field is overwritten, because
			// after this the adapter holds no reference to it.
			if (portraitInterstitial != null) {
				portraitInterstitial.destroy();
			}
			portraitInterstitial = interstitialFactory.createInterstitial(adUnitId, activity);
			portraitInterstitial.setInterstitialAdListener(this);

			log("Created new portrait interstitial with adunit: " + portraitAdUnitId + " | " + portraitInterstitial.hashCode());
		}
	}

	private void setLandscapeAdUnitId(String adUnitId, Activity activity) throws IllegalArgumentException {
		if (adUnitId == null || adUnitId.equals("") || activity == null) {
			return;
		}
		// Same rules as setPortraitAdUnitId, applied to the landscape field and interstitial.
		if (!adUnitId.equals(landscapeAdUnitId)) {
			log("Setting landscape adunit id: " + adUnitId + "; Previous adunit id: " + landscapeAdUnitId );

			landscapeAdUnitId = adUnitId;
			if (landscapeInterstitial != null) {
				landscapeInterstitial.destroy();
			}
			landscapeInterstitial = interstitialFactory.createInterstitial(adUnitId, activity);
			landscapeInterstitial.setInterstitialAdListener(this);

			log("Created new landscape interstitial with adunit: " + landscapeAdUnitId + " | " + landscapeInterstitial.hashCode());
		}
	}

	@Override
	public boolean isAdAvailable() {
		boolean isReady = false;
		
		if (activity != null) {
			if (isRewarded) {
				// Asks the SDK about the stored unit id; this stays false until loadRewarded has
				// run and chosen a non-null id.
				isReady = rewardedInitialized 
					&& rewardedAdUnitId != null 
					&& MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitId);
			} else {
				boolean orientationIsPortrait = isPortrait(activity);
				
				// Orientation is read on each call, so a rotation can change the result. Example:
				// the portrait ad is ready, the device is now landscape, no landscape interstitial
				// exists, so the result is false.
				if (orientationIsPortrait) {
					isReady = portraitInterstitial != null && portraitInterstitial.isReady();
				} else {
					isReady = landscapeInterstitial != null && landscapeInterstitial.isReady();
				}

				log("Checking ready status for " + (orientationIsPortrait ? "Portrait" : "Landscape") + ": " + (isReady ? "Ready" : "Not Ready"));
			}
		}
		
		return isReady;
	}

	@Override
	public void displayAd() {
		// Readiness is checked again here, so show is never called on a null or unloaded
		// interstitial; in that case a display failure is reported instead.
		if (!isAdAvailable()) {
			onAdFailedToDisplay();
		} else {
			if (isRewarded) {
				MoPubRewardedVideos.showRewardedVideo(rewardedAdUnitId);
			} else {
				MoPubInterstitial interstitialToDisplay;
				if (isPortrait(activity)) {
					interstitialToDisplay = portraitInterstitial;
				} else {
					interstitialToDisplay = landscapeInterstitial;
				}
				
				// show returns false when the ad is not shown. lastDisplayedInterstitial is set
				// only when it returns true, so later callbacks match an ad that was really shown.
				boolean adDidShow = interstitialToDisplay.show();
				if (adDidShow) {
					lastDisplayedInterstitial = interstitialToDisplay;
				} else {
					onAdFailedToDisplay();
				}
			}
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		// In rewarded mode, interstitial load callbacks are ignored.
		if (!isRewarded) {
			onAdLoaded();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial moPubInterstitial,
			MoPubErrorCode moPubErrorCode) {
		AdapterLoadError error;
		
		// Both no-fill codes map to PROVIDER_NO_FILL, a network timeout maps to
		// PROVIDER_TIMED_OUT, and every other code maps to PROVIDER_ADAPTER_ERROR.
		// onRewardedVideoLoadFailure also uses this mapping and passes a null interstitial, which
		// this method never reads.
		switch (moPubErrorCode) {
		case NO_FILL:
		case NETWORK_NO_FILL:
			error = AdapterLoadError.PROVIDER_NO_FILL;
			break;
		case NETWORK_TIMEOUT:
			error = AdapterLoadError.PROVIDER_TIMED_OUT;
			break;
		default:
			error = AdapterLoadError.PROVIDER_ADAPTER_ERROR;
			break;
		}
		
		onAdFailedToLoad(error);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
		if (!isRewarded && moPubInterstitial == lastDisplayedInterstitial) {
			onAdDisplayed();
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
		if (!isRewarded && moPubInterstitial == lastDisplayedInterstitial) {
			onAdClicked();
		}
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
		if (!isRewarded && moPubInterstitial == lastDisplayedInterstitial) {
			// A dismissal reports completion first, then closing.
			onAdCompleted();
			onAdClosed();
		}
	}

	// Fans out the single global MoPub rewarded video callback to every registered adapter.
	private static class MoPubRewardedVideoListenerRouter implements MoPubRewardedVideoListener {
		// weak, so that an adapter that is no longer used is not kept, with its activity, for good
		@NonNull Set<MoPubRewardedVideoListener> listeners = Collections.newSetFromMap(new WeakHashMap<MoPubRewardedVideoListener, Boolean>());

		/**
		 * Each router callback forwards to every adapter still held in the weak set; the adapters
		 * themselves filter by their own unit id.
		 */
		@Override
		public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoLoadSuccess(adUnitId);
			}
		}

		@Override
		public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoLoadFailure(adUnitId, errorCode);
			}
		}

		@Override
		public void onRewardedVideoStarted(@NonNull String adUnitId) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoStarted(adUnitId);
			}
		}

		@Override
		public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoPlaybackError(adUnitId, errorCode);
			}
		}

		@Override
		public void onRewardedVideoClosed(@NonNull String adUnitId) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoClosed(adUnitId);
			}
		}

		@Override
		public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
			for (MoPubRewardedVideoListener l : listeners) {
				l.onRewardedVideoCompleted(adUnitIds, reward);
			}
		}
		
		/**
		 * The set holds adapters weakly, so an adapter keeps getting callbacks only while
		 * something else still refers to it.
		 */
		public void addListener(MopubAdAdapter mopubAdAdapter) {
			listeners.add(mopubAdAdapter);
		}
	}
	
	@Override
	public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
		// hasRewardedVideo is checked again, so a success event for this unit counts only when a
		// video is actually available.
		if (isRewarded && adUnitId.equals(rewardedAdUnitId) 
				&& MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
			onAdLoaded();
		}
	}

	@Override
	public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {
		if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
			// Reuses the interstitial error mapping so rewarded and interstitial failures use the
			// same categories.
			this.onInterstitialFailed(null, errorCode);
		}
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId) {
		if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
			onAdDisplayed();
		}
	}

	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {
		if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
			onAdFailedToDisplay();
		}
	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId) {
		if (isRewarded && adUnitId.equals(rewardedAdUnitId)) {
			// A closed video reports skipped, then closed; completion and the reward are reported
			// separately, by onRewardedVideoCompleted.
			onAdSkipped();
			onAdClosed();
		}
	}

	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
			@NonNull MoPubReward reward) {
		// Completion carries a set of unit ids; the adapter reacts only if its current unit is in
		// the set, raising both the completion event and the reward event.
		if (isRewarded && adUnitIds.contains(rewardedAdUnitId)){
			onAdCompleted();
			onRewardedVideoCompleted();
		}
		
	}

	/**
	 * The orientation setters create every MoPubInterstitial through this factory, from the ad
	 * unit id and the activity.
	 */
	public static class InterstitialFactory {
		public MoPubInterstitial createInterstitial(String adUnitId, Activity activity) {
			return new MoPubInterstitial(activity, adUnitId);
		}
	}
}
