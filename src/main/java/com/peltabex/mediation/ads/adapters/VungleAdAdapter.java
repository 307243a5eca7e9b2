/*
 * Adapts the Vungle SDK to the NetworkWrapper contract. init builds an AdConfig, initializes the
 * shared VunglePub once per process and registers this instance for events. No load is requested;
 * onAdLoaded fires the first time availability is seen, through isAdAvailable or
 * onAdPlayableChanged. SDK events are posted to the main thread and drive the display lifecycle
 * through two flags: currentlyDisplaying, set only after playAd returns, and
 * hasAdAvailabilityBeenReported, which limits onAdLoaded to once per ad.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

public class VungleAdAdapter extends NetworkWrapper implements EventListener
{
	// The class name for this network.
	public static final String name = "Vungle";
	// If Vungle is available and can be used.
	public static boolean pluginAvailable = false;
	
	// Used to build a check whether the plugin is integrated or not.
	static {
		try {
			Class.forName("com.vungle.publisher.VunglePub");
			pluginAvailable = true;
		} 
		catch (ClassNotFoundException e) {
			pluginAvailable = false;
		}
	}

	// Variables to track initialization.
	private static boolean initialized = false;
	private VunglePub vungle;
	private Handler mainThread;
	private AdConfig vungleAdConfig;
	private boolean isRewarded;

	// Variables to track the state of this adapter.
	private boolean currentlyDisplaying = false;
	/**
	 * Reset in onAdEnd so the next playable ad reports onAdLoaded again.
	 */
	private boolean hasAdAvailabilityBeenReported = false;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSdkVersion() {
		return pluginAvailable ? "VungleDroid/4.0.3" : null;
	}

	@Override
	public void init(@NonNull Activity activity, @NonNull HashMap<String, String> adapterParameters) {
		if(!pluginAvailable)
		{return;}

		// Initialize objects and variables for events, configuration, and ad needs.
		mainThread = new Handler(Looper.getMainLooper());
		vungleAdConfig = new AdConfig();

		isRewarded = Boolean.parseBoolean(adapterParameters.get("isRewarded"));
		// Fixed here and reused for every playAd from this instance.
		vungleAdConfig.setIncentivized(isRewarded);

		String vungleId = adapterParameters.get("vungle_id");
		// Without a vungle_id, vungle stays null, so isAdAvailable returns false and displayAd
		// reports a display failure.
		if(vungleId != null)
		{
			vungle = VunglePub.getInstance();
			// The SDK is initialized only once across all adapter instances.
			synchronized(this.getClass())
			{
				if(!initialized)
				{
					// An Exception leaves initialized false so a later init can retry; any other
					// Throwable clears pluginAvailable, so init, loadAd and displayAd then return
					// early and isAdAvailable returns false.
					try {
						vungle.init(activity, vungleId);
					}
					catch(Exception ex) {
						logError("Exception thrown while trying to initialize Vungle.", ex);
						onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
						return;
					}
					catch(Throwable ex) {
						pluginAvailable = false;
						logError("Critical error while trying to initialize Vungle. Disabling VungleAdAdapter.", ex);
						onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
						return;
					}
					initialized = true;
				}
			}

			// Runs for each instance with an id, not only the first, so every adapter receives
			// events.
			vungle.addEventListeners(this);
		}
	}

	@Override
	public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> adapterParameters) {
		if(!pluginAvailable)
		{return;}

		// When initialized, nothing happens here; availability is reported later.
		if(!initialized)
		{onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);}
	}

	@Override
	public void displayAd() {
		if(!pluginAvailable)
		{return;}

		if(!isAdAvailable())
		{
			onAdFailedToDisplay();
			return;
		}

		try {
			vungle.playAd(vungleAdConfig);
		} 
		catch(Exception ex) {
			logError("Exception thrown while trying to play Vungle Ad.", ex);
			onAdFailedToDisplay();
			return;
		}

		// The callbacks check this flag, so events arriving without a successful play from this
		// instance are ignored.
		currentlyDisplaying = true; 
	}

	@Override
	public boolean isAdAvailable() {
		if(!pluginAvailable)
		{
			return false;
		}

		// Calling this can itself fire onAdLoaded the first time it returns true.
		boolean available = vungle != null && vungle.isAdPlayable();

		if(available && !hasAdAvailabilityBeenReported)
		{
			hasAdAvailabilityBeenReported = true;
			onAdLoaded();
		}

		return available;
	}

	@Override
	public void resumedAfterAdDisplay() {
		if(vungle != null)
		{
			vungle.onResume();
		}
	}

	@Override
	public void onAdEnd(final boolean wasSuccessfulView, final boolean wasClicked) {
		// Posting runs every event handler on one thread, since they share the state flags.
		mainThread.post(new Runnable() {	
			@Override
			public void run() {
				if(currentlyDisplaying)
				{
					hasAdAvailabilityBeenReported = false;

					currentlyDisplaying = false;

					// A click is reported before completion, and onAdClosed always comes last.
					if(wasClicked)
					{ onAdClicked(); }
					if(wasSuccessfulView)
					{ 
						onAdCompleted();
						if(isRewarded)
							onRewardedVideoCompleted();
					}
					onAdClosed();
				}			
			}
		});
	}

	@Override
	public void onAdStart() {
		mainThread.post(new Runnable() {	
			@Override
			public void run() {
				if(currentlyDisplaying)
				{
					// The ad has successfully started play.
					onAdDisplayed();
				}			
			}
		});
	}

	@Override
	public void onAdPlayableChanged(final boolean isAdPlayable) {
		mainThread.post(new Runnable() {	
			@Override
			public void run() {
				if(isAdPlayable && !hasAdAvailabilityBeenReported)
				{
					hasAdAvailabilityBeenReported = true;
					onAdLoaded();
				}			
			}
		});
	}

	@Override
	public void onAdUnavailable(String reason) {
		mainThread.post(new Runnable() {	
			@Override
			public void run() {
				// The report flag stays set, so onAdLoaded does not fire again until an ad ends.
				if(currentlyDisplaying)
				{
					// Flag a playback error.
					onAdFailedToDisplay();
					currentlyDisplaying = false;
				}			
			}
		});
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		// We do not use Vungle to track video view reports.
	}
}
