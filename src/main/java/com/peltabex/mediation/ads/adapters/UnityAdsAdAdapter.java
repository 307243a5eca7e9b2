/*
 * Adapts the Unity Ads SDK to the NetworkWrapper contract. init validates the app id and
 * placement, and only the first init in the process starts the SDK. loadAd turns the placement's
 * current state into load callbacks, and displayAd tags each show with an ordinal. SDK listener
 * events become wrapper callbacks, and events for other placements are dropped. The static
 * initialized flag is shared by all instances, and loadAd and displayAd depend on init having set
 * placementId.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.peltabex.mediation.ads.model.AdapterLoadError;

import java.util.HashMap;

public class UnityAdsAdAdapter extends NetworkWrapper implements IUnityAdsListener
{
	// The class name for this network.
	public static final String name = "UnityAds";

	// If Unity Ads is available and can be used.
	public static boolean pluginAvailable = false;

	// Used to build a check whether the plugin is integrated or not.
	static {
		// Probing for the SDK class lets the adapter load in apps built without Unity Ads; init
		// and getSdkVersion check the flag before touching UnityAds.
		try {
			Class.forName("com.unity3d.ads.UnityAds");
			pluginAvailable = true;
		} 
		catch (ClassNotFoundException e) {
			pluginAvailable = false;
		}
	}

	// Used to track whether the plugin has been initialized.
	private static boolean initialized = false;

	// The activity being set for this session, and used for configurations.
	private Activity currentActivity = null;

	// The ID in a viable format that the network is able to parse.
	private String unityAdsAppId = null;

	// The ID in a viable format that the network is able to parse.
	private String placementId = null;

	// Tracks the number of ads being shown for metadata
	private int adsShown;

	/**
	 * Set in init; when true, a completed view also fires onRewardedVideoCompleted.
	 */
	private boolean isRewarded;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSdkVersion() {
		return pluginAvailable ? UnityAds.getVersion() : null;
	}

	@Override
	public void init(@NonNull Activity activity, @NonNull HashMap<String, String> adapterParameters) {
		if(!pluginAvailable)
		{
			return;
		}

		adsShown = 0;
		currentActivity = activity;

		String applifierId = adapterParameters.get("applifier_id");
		if(applifierId != null && applifierId.length() > 0) {
			// Round-tripping through an int accepts only decimal integers: "0042" is stored as
			// "42", while "12a" logs an error and ends init before the SDK is touched.
			try {
				// Checking to see presence of value for syntax
				int idAsInt = Integer.parseInt(applifierId);
				unityAdsAppId = Integer.toString(idAsInt);
			} 
			catch (Exception ex) {
				logError("Could not parse id: " + applifierId);
				return;
			}
		}

		placementId = adapterParameters.get("applifier_zone_id");
		if(placementId == null || placementId.length() == 0)
		{
			logError("Could not parse zone id: " + placementId);
			return;
		}

		// Boolean.parseBoolean returns false for null, so a missing flag means non-rewarded.
		isRewarded = Boolean.parseBoolean(adapterParameters.get("isRewarded"));

		boolean testMode = false;
		boolean debugMode = false;

		// Locking on the class makes the check-and-set of the static flag atomic, so
		// UnityAds.initialize runs at most once; later instances only set their own fields.
		synchronized(this.getClass())
		{
			if(!initialized)
			{
				initialized = true;

				String sdkVersion = adapterParameters.get("fuse_sdk_version");

				MediationMetaData metadata = new MediationMetaData(activity);
				metadata.setName("PeltabexMediation");
				metadata.setVersion(sdkVersion);
				metadata.commit();

				UnityAds.initialize(currentActivity, unityAdsAppId, this, testMode);
				UnityAds.setDebugMode(debugMode);
			}
		}
	}

	@Override
	public void loadAd(@NonNull Activity activity, @NonNull HashMap<String, String> adapterParameters) {
		currentActivity = activity;
		UnityAds.setListener(this);

		// Load resolves from the current state; states not listed produce no callback here,
		// leaving a later onUnityAdsReady to report the load.
		UnityAds.PlacementState placementState = UnityAds.getPlacementState(placementId);

		switch(placementState)
		{
			case NO_FILL:
				log("No fill for placement "+placementId);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_NO_FILL);
				break;
			case READY:
				onAdLoaded();
				break;
			case NOT_AVAILABLE:
				log("Ad not available for placement "+placementId);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_NO_FILL);
				break;
			case DISABLED:
				logError("Could not load disabled placement "+placementId);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_LOAD_NOT_STARTED);
				break;
		}
	}

	@Override
	public void displayAd() {
		if(!isAdAvailable())
		{
			onAdFailedToDisplay();
			return;
		}

		// adsShown grows in onUnityAdsStart, so the first show sends ordinal 0.
		MediationMetaData metadata = new MediationMetaData(currentActivity);
		metadata.setOrdinal(adsShown);
		metadata.commit();

		UnityAds.setListener(this);

		UnityAds.show(currentActivity, placementId);
	}

	@Override
	public boolean isAdAvailable()
	{
		// Short-circuits to false before the first init starts the SDK.
		return initialized && UnityAds.isReady(placementId);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// Errors carry no placement id, so each one reaches whichever instance is the listener:
		// player and show errors become display failures, all others load failures.
		switch(error)
		{
			case INIT_SANITY_CHECK_FAIL:
			case NOT_INITIALIZED:
			case INITIALIZE_FAILED:
				logError("Init error: " + message);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
				break;
			case INVALID_ARGUMENT:
				logError("Invalid arguments: " + message);
				onAdFailedToLoad(AdapterLoadError.INVALID_PARAMETERS);
				break;
			case VIDEO_PLAYER_ERROR:
			case SHOW_ERROR:
				logError("Display error: " + message);
				onAdFailedToDisplay();
				break;
			case AD_BLOCKER_DETECTED:
			case FILE_IO_ERROR:
			case DEVICE_ID_ERROR:
			case INTERNAL_ERROR:
				logError("Error: " + message);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_ADAPTER_ERROR);
				break;
			default:
				logError("Unknown error: " + message);
				onAdFailedToLoad(AdapterLoadError.PROVIDER_UNDEFINED);
				break;
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
		// onAdClosed follows every outcome for this placement.
		if(!placementId.equals(this.placementId))
			return;
		switch(result)
		{
			case ERROR:
				onAdFailedToDisplay();
				break;
			case SKIPPED:
				onAdSkipped();
				break;
			case COMPLETED:
				onAdCompleted();
				if(isRewarded)
					onRewardedVideoCompleted();
				break;
			default:
				onAdFailedToDisplay();
				break;
		}

		onAdClosed();
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		if(placementId.equals(this.placementId))
			onAdLoaded();
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		if(!placementId.equals(this.placementId))
			return;
		adsShown += 1;
		onAdDisplayed();
	}
}
