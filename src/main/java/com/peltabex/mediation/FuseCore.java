/*
 * Builds the whole mediation SDK around one Activity and lets callers start a session and swap
 * listeners. The constructor creates the shared services first: storage, device and orientation
 * info, and a Volley request queue. It then builds the request pipeline: a RequestBuilder that
 * holds the server scheme, the XML ResponseParser and the ResponseHandlerCollection, wrapped by
 * API. Next come the ad, notification, social, analytics and cache managers, which all share that
 * API and one listener wrapper. The response handlers are registered last, because they need those
 * managers to exist. startSession collects device details, waits for the advertising ID, and then
 * sends the session request through API.
 */
package com.peltabex.mediation;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.Volley;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.AdBodyRequestManager;
import com.peltabex.mediation.ads.AdDisplayHandler;
import com.peltabex.mediation.ads.AdDisplayRequest;
import com.peltabex.mediation.ads.AdManager;
import com.peltabex.mediation.ads.AdZoneCollection;
import com.peltabex.mediation.ads.DialogFactory;
import com.peltabex.mediation.ads.MRaidInterstitialFactory;
import com.peltabex.mediation.ads.PostRollFactory;
import com.peltabex.mediation.ads.PrerollFactory;
import com.peltabex.mediation.ads.loading.AdLoader;
import com.peltabex.mediation.ads.loading.AdZoneLoaderTask;
import com.peltabex.mediation.ads.loading.PrioritizedLoadReasonQueue;
import com.peltabex.mediation.ads.util.AdAdapterFactory;
import com.peltabex.mediation.analytics.AnalyticsEventManager;
import com.peltabex.mediation.analytics.GameProgressManager;
import com.peltabex.mediation.analytics.ServerTimeManager;
import com.peltabex.mediation.analytics.UserInfoManager;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.APIBase;
import com.peltabex.mediation.api.RequestBuilder;
import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.api.ResponseHandlerCollection;
import com.peltabex.mediation.api.handlers.ActionBlockHandler;
import com.peltabex.mediation.api.handlers.AdAdapterHandler;
import com.peltabex.mediation.api.handlers.AdZoneHandler;
import com.peltabex.mediation.api.handlers.DNSHandler;
import com.peltabex.mediation.api.handlers.GameConfigHandler;
import com.peltabex.mediation.api.handlers.InAppNotificationHandler;
import com.peltabex.mediation.api.handlers.NewSessionHandler;
import com.peltabex.mediation.api.handlers.RTATimingReporter;
import com.peltabex.mediation.api.handlers.UpdateAvailableHandler;
import com.peltabex.mediation.api.handlers.VastTagHandler;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.api.parser.components.APIParser;
import com.peltabex.mediation.api.parser.components.AccountParser;
import com.peltabex.mediation.api.parser.components.ActionsConfigParser;
import com.peltabex.mediation.api.parser.components.AdAdapterParametersParser;
import com.peltabex.mediation.api.parser.components.AdConfigParser;
import com.peltabex.mediation.api.parser.components.AdProviderParser;
import com.peltabex.mediation.api.parser.components.DNSParser;
import com.peltabex.mediation.api.parser.components.FriendActionParser;
import com.peltabex.mediation.api.parser.components.FriendsParser;
import com.peltabex.mediation.api.parser.components.GameConfigParser;
import com.peltabex.mediation.api.parser.components.GameDataParser;
import com.peltabex.mediation.api.parser.components.MessagesParser;
import com.peltabex.mediation.api.parser.components.OffersParser;
import com.peltabex.mediation.api.parser.components.RegisterIapParser;
import com.peltabex.mediation.api.parser.components.RewardParser;
import com.peltabex.mediation.api.parser.components.RootAttributesParser;
import com.peltabex.mediation.api.parser.components.SessionIDParser;
import com.peltabex.mediation.api.parser.components.UTCTimeParser;
import com.peltabex.mediation.api.parser.components.VastConfigParser;
import com.peltabex.mediation.api.parser.components.ZoneConfigParser;
import com.peltabex.mediation.caching.VastCacheManager;
import com.peltabex.mediation.data.APIVersion;
import com.peltabex.mediation.data.PlayServicesAdvertisingIdTask;
import com.peltabex.mediation.events.CustomEventManager;
import com.peltabex.mediation.gameconfig.GameConfigManager;
import com.peltabex.mediation.gameconfig.GameDataManager;
import com.peltabex.mediation.location.LocationService;
import com.peltabex.mediation.login.FriendsListManager;
import com.peltabex.mediation.login.LoginManager;
import com.peltabex.mediation.notifications.NotificationManager;
import com.peltabex.mediation.push.PushNotificationManager;
import com.peltabex.mediation.util.DebugSettings;
import com.peltabex.mediation.util.DeviceInfo;
import com.peltabex.mediation.util.InAppBillingConnection;
import com.peltabex.mediation.util.OrientationProvider;
import com.peltabex.mediation.util.PersistentStorage;
import com.peltabex.mediation.util.Provider;
import com.peltabex.mediation.util.TimestampProvider;
import com.peltabex.mediation.util.TimezoneInfo;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates and owns every SDK component. Fields without "private" are package-visible so other
 * classes in this package can reach the managers directly.
 */
public class FuseCore {
    private final ActivityProvider mActivityProvider;
    private final APIVersion mSdkVersion;
    private final API mApi;
    private final ActivityMonitor mActivityMonitor;
    private final PersistentStorage mPersistentStorage;
    private final TimestampProvider mTimestampProvider;
    private final TimezoneInfo mTimezoneInfo;
    private final OrientationProvider mOrientationProvider;
    private final LocationService mLocationService;
    private final RequestBuilder mRequestBuilder;
	private final InAppBillingConnection mInAppBillingConnection;
	private final AdLoader mAdLoader;
	/**
	 * A single wrapper is handed to every manager, so setListener and setGameDataListener can
	 * change the callback target later without rebuilding anything.
	 */
	private final FuseSDKListenerWrapper mListener;
    private boolean internalLoggingChecked = false;

	final NotificationManager mNotificationManager;
	final DeviceInfo mDeviceInfo;
	final AdManager mAdManager;
	final AdZoneCollection mAdZoneCollection;
	final AdAdapterCollection mAdAdapterCollection;
	final LoginManager mLoginManager;

    @NonNull
    final UserInfoManager mUserInfoManager;
    @NonNull
    final FriendsListManager mFriendsListManager;
    @NonNull
    final GameProgressManager mGameProgressManager;
    @NonNull
    private final AdBodyRequestManager mAdBodyRequestManager;
    @NonNull
    final AnalyticsEventManager mAnalyticsEventManager;
    @NonNull
    private final DebugSettings mDebugSettings;
    @NonNull
    final GameConfigManager mGameConfigManager;
    @NonNull
    final CustomEventManager mCustomEventManager;
    @NonNull
    final GameDataManager mGameDataManager;
    @NonNull
    final HashMap<String, String> mOptions;
    @NonNull
    final PushNotificationManager mPushManager;
    @NonNull
    final ServerTimeManager mServerTimeManager;
    @NonNull
    private final FuseDebug mFuseDebug;
    @NonNull
    private final VastCacheManager mVastCacheManager;

    /**
     * Platform name sent with each request when the caller passes a null platform.
     */
    public static final String DEFAULT_PLATFORM = "native-android";

    public FuseCore(@NonNull Activity activity,
					@NonNull String appID,
					@Nullable String platform,
					@Nullable HashMap<String, String> options,
					@Nullable FuseSDKListener listener)
			throws ParserConfigurationException {

        // A null options map becomes an empty one, so mOptions is never null. A non-null map is
        // kept by reference, not copied, so later changes by the caller remain visible here.
        mOptions = options == null ? new HashMap<String, String>() : options;
        mActivityProvider = new ActivityProvider(activity);
        mOrientationProvider = new OrientationProvider(activity);
        mTimestampProvider = new TimestampProvider();
		mListener = new FuseSDKListenerWrapper();
		mListener.setListener(listener);

		mPersistentStorage = new PersistentStorage(activity);

		mTimezoneInfo = new TimezoneInfo();
        mLocationService = new LocationService();

        mDeviceInfo = new DeviceInfo(activity, mPersistentStorage, mActivityProvider);
        mDebugSettings = new DebugSettings(activity);

        // The dotted version string is used for API requests and UpdateAvailableHandler, while the
        // plain number 282 is sent as the version code.
        mSdkVersion = new APIVersion("2.8.2");
        String sdkVersionCode = String.valueOf(282);
		platform = (platform != null) ? platform : DEFAULT_PLATFORM;
		String userAgent = mDeviceInfo.getUserAgent();

		// Counts app launches: the stored count, defaulting to 0, is increased and written back. A
		// first launch therefore gives 1, and the next gives 2. NotificationManager and
		// GameProgressManager both receive this value.
		int playNumber = mPersistentStorage.getInt(PersistentStorage.PLAY_NUMBER, 0) + 1;
		mPersistentStorage.setValue(PersistentStorage.PLAY_NUMBER, playNumber);

		RequestQueue requestQueue = Volley.newRequestQueue(activity);
		// The DocumentBuilder is created before any network object exists. If the platform cannot
		// provide one, ParserConfigurationException leaves the constructor and no FuseCore is
		// created.
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// A fresh ResponseBuilder is handed out on each get() call, so the parser does not reuse
		// builder state between responses.
		Provider<ResponseBuilder> responseBuilderProvider = new Provider<ResponseBuilder>() {
			@Override
			public ResponseBuilder get() {
				return new ResponseBuilder();
			}
		};

		ResponseParser responseParser = new ResponseParser(documentBuilder, responseBuilderProvider);
		responseParser.addComponents(createResponseParserComponents());

		// The collection starts empty and is passed into RequestBuilder now. Its handlers are
		// added at the end of the constructor, once the managers they wrap have been assigned.
		ResponseHandlerCollection responseHandlerCollection = new ResponseHandlerCollection();

        // HTTPS is the default. Plain HTTP is chosen only when the manifest metadata exists and
        // sets the usessl flag to false. A missing metadata bundle, or a lookup failure for the
        // package, keeps HTTPS.
        String scheme = "http";
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            // A null bundle means the manifest has no meta-data entries, which counts as SSL
            // enabled. A bundle without the key also yields true, because true is the default
            // passed to getBoolean.
            boolean useSSL = bundle == null || bundle.getBoolean("com.peltabex.mediation.usessl", true);
            if (useSSL) {
                scheme = "https";
                Log.i("FuseAPI", "SSL has been enabled");
            }
        } catch (PackageManager.NameNotFoundException e) {
            scheme = "https";
        }

        // These values are read each time appendParams runs, not when the constructor runs. The
        // window size, orientation, Wi-Fi state and scale therefore reflect the device when the
        // request is built. Each value is stored as a string, and Wi-Fi becomes "1" or "0".
        RequestBuilder.DynamicPropertiesProvider dynamicProperties = new RequestBuilder.DynamicPropertiesProvider() {
			@Override
			public JSONObject appendParams(JSONObject sessionRequestInfo) throws JSONException {
                DeviceInfo.Rect deviceRect = mDeviceInfo.getVisibleWindowSize();
                sessionRequestInfo.put("h", String.valueOf(deviceRect.height));
                sessionRequestInfo.put("w", String.valueOf(deviceRect.width));
                sessionRequestInfo.put("t", String.valueOf(deviceRect.top));
                sessionRequestInfo.put("b", String.valueOf(deviceRect.bottom));
				sessionRequestInfo.put("o", String.valueOf(mOrientationProvider.getOrientation()));
				sessionRequestInfo.put("wifi", mDeviceInfo.isConnectedToWifi() ? "1" : "0");
                sessionRequestInfo.put("scale", String.valueOf(mDeviceInfo.getScreenScale()));
				return sessionRequestInfo;
			}
		};

		// The staging or production server is chosen once, here, from the debug settings. It
		// cannot change for the life of this instance.
		mRequestBuilder = new RequestBuilder(appID, mDeviceInfo.getGameVersion(), null,
				mDeviceInfo.getMacAddress(), mDeviceInfo.getDeviceIdentifier(),
				true, mSdkVersion.toString(), sdkVersionCode, platform, userAgent, scheme,
                (mDebugSettings.shouldUseStaging() ? RequestBuilder.Server.Staging : RequestBuilder.Server.Production),
                dynamicProperties, responseParser, responseHandlerCollection);
		// Callbacks from API are posted through a Handler bound to the main looper.
		mApi = new API(activity,
				requestQueue,
				mRequestBuilder,
				new Handler(Looper.getMainLooper()),
				new APIBase.ActionBlocker());

		mNotificationManager = new NotificationManager(playNumber, mPersistentStorage, mApi, mActivityProvider, mListener);

		mInAppBillingConnection = new InAppBillingConnection();
		// The billing connection is opened before AdAdapterFactory receives it, so adapters built
		// later get a connection that has already started.
		mInAppBillingConnection.initConnection(activity);
		mAdZoneCollection = new AdZoneCollection();

		AdAdapterFactory adAdapterFactory = new AdAdapterFactory(mActivityProvider, mInAppBillingConnection, mDeviceInfo);
		mAdAdapterCollection = new AdAdapterCollection(adAdapterFactory);
		mAdBodyRequestManager = new AdBodyRequestManager(mApi, new Handler(Looper.getMainLooper()), mOrientationProvider, mDeviceInfo, mTimezoneInfo);
		mActivityMonitor = new ActivityMonitor(activity, mActivityProvider, mApi, mDeviceInfo, mLocationService, mAdAdapterCollection, mAdBodyRequestManager);

		// This AdLoader is shared by AdManager and by AdAdapterHandler, which is registered later,
		// so adapter updates from responses and ad requests work on the same loader.
		mAdLoader = new AdLoader(mAdAdapterCollection, new AdZoneLoaderTask.Factory(), new PrioritizedLoadReasonQueue());
		MRaidInterstitialFactory mraidInterstitialFactory = new MRaidInterstitialFactory();
		DialogFactory dialogFactory = new DialogFactory();
		// Preroll and postroll factories share one MRAID interstitial factory and one dialog
		// factory.
		PrerollFactory prerollFactory = new PrerollFactory(mraidInterstitialFactory, dialogFactory);
		PostRollFactory postRollFactory = new PostRollFactory(mraidInterstitialFactory, dialogFactory);
		AdDisplayRequest.Factory displayRequestFactory = new AdDisplayRequest.Factory(prerollFactory, postRollFactory);
		AdDisplayHandler adDisplayHandler = new AdDisplayHandler(activity, mAdAdapterCollection, displayRequestFactory, mTimestampProvider);

		// AdManager receives the ActivityMonitor and the AdBodyRequestManager built above, so both
		// must be constructed before this line.
		mAdManager = new AdManager(mAdZoneCollection, mAdAdapterCollection, mAdLoader, adDisplayHandler, mDeviceInfo, mOrientationProvider, mTimezoneInfo, mListener, mApi, mAdBodyRequestManager, mActivityMonitor);
		mLoginManager = new LoginManager(mApi, mListener);

		mFriendsListManager = new FriendsListManager(mApi, mListener);
		mCustomEventManager = new CustomEventManager(mApi);
		mUserInfoManager = new UserInfoManager(mApi, mPersistentStorage);
		mGameConfigManager = new GameConfigManager();
		mGameDataManager = new GameDataManager(mApi, mListener);
        mGameProgressManager = new GameProgressManager(playNumber, mApi);
		// Push and VAST cache managers are obtained through static init/createInstance factories
		// instead of constructors.
		mPushManager = PushNotificationManager.init(mApi, mPersistentStorage, mActivityProvider, mDeviceInfo, mListener);
		mServerTimeManager = new ServerTimeManager(mApi, mListener);
        mAnalyticsEventManager = new AnalyticsEventManager(mApi, mListener);
		// The cache listener turns each cache event into an API report. Sizes in bytes are divided
		// by 1,000,000 before sending, so 2,500,000 bytes is reported as 2.5.
		mVastCacheManager = VastCacheManager.createInstance(activity, new VastCacheManager.Listener() {
			@Override
			public void onFileDeleted(@NonNull String fileUrl, float currentCacheSizeBytes, float currentCacheLimitBytes, float videoSizeBytes, long downloadTime, long expiredTime, long currentTime, boolean eviction, int timeToLive) {
				mApi.registerVastDelete(fileUrl, currentCacheSizeBytes / 1000000f, currentCacheLimitBytes / 1000000f,
                        videoSizeBytes / 1000000f, downloadTime, expiredTime, currentTime, eviction, timeToLive, null);
			}

			@Override
			public void onVastContentExpired(int minuteTTL, @NonNull String dateNow, long updateTimeSeconds, long expireTimeSeconds) {
                // Both the update time and the expire time are divided by 1000 before sending, and
                // the expire time is also narrowed to int.
                mApi.contentExpired(minuteTTL, dateNow, updateTimeSeconds / 1000, (int) (expireTimeSeconds / 1000), null);
			}

			@Override
			public void onStatusUpdate(int beaconDownloadStatusCode, @Nullable Long entryDate, long genericTime, float fileSize, int vastError, int dnsError, @NonNull String host, @NonNull String portNumber, @Nullable Integer networkError, @Nullable String vastUri) {
				// Nullable values become strings before reporting: a null entry date, network
				// error or VAST URI is sent as "", and a non-null Long or Integer is sent through
				// toString().
				mApi.registerVastStatus(beaconDownloadStatusCode, entryDate != null ? entryDate.toString() : "", genericTime, fileSize / 1000000f, vastError, dnsError, host, portNumber, networkError != null ? networkError.toString() : "", vastUri != null ? vastUri : "", null);
			}
		});

        // The double-brace initializer creates an anonymous HashMap subclass whose only entry maps
        // "API" to the API instance. FuseDebug receives that map.
        Map<String, Object> objects = new HashMap<String, Object>() {{
                put("API", mApi);
            }};
        mFuseDebug = new FuseDebug(mAdAdapterCollection, mAdZoneCollection, mAdManager, mVastCacheManager, objects);
        // The user info manager is attached after construction because UserInfoManager itself
        // takes mApi in its constructor.
        mApi.setUserInfoManager(mUserInfoManager);
		// This runs last because createResponseHandlers reads final fields such as mFuseDebug,
		// mAdManager and mServerTimeManager. Calling it earlier would pass null for any field not
		// yet assigned.
		responseHandlerCollection.addHandlers(createResponseHandlers());
	}

	/**
	 * Returns twenty parser components that all share one XPath instance created here.
	 */
	private ResponseParser.Component[] createResponseParserComponents() {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xPath = xPathFactory.newXPath();

		return new ResponseParser.Component[] {
				new AccountParser(xPath),
				new AdAdapterParametersParser(xPath),
				new AdProviderParser(xPath),
				new APIParser(xPath),
				new GameConfigParser(xPath),
				new MessagesParser(xPath),
				new GameDataParser(xPath),
				new FriendActionParser(xPath),
				new FriendsParser(xPath),
				new RegisterIapParser(xPath),
				new OffersParser(xPath),
				new RewardParser(xPath),
				new SessionIDParser(xPath),
				new UTCTimeParser(xPath),
				new ZoneConfigParser(xPath),
                new ActionsConfigParser(xPath),
				new RootAttributesParser(xPath),
                new DNSParser(xPath),
				new VastConfigParser(xPath),
                new AdConfigParser(xPath)
		};
	}

	/**
	 * Returns eleven handlers. ServerTimeManager is registered directly as a handler as well as
	 * being kept as a manager field.
	 */
	private ResponseHandler[] createResponseHandlers() {
		return new ResponseHandler[] {
				new AdAdapterHandler(mAdAdapterCollection, mAdLoader, mVastCacheManager),
				new AdZoneHandler(mAdZoneCollection),
				new InAppNotificationHandler(mNotificationManager),
				new NewSessionHandler(mRequestBuilder, mListener, mFuseDebug, mPushManager, mAdManager, mAdBodyRequestManager),
				new GameConfigHandler(mGameConfigManager, mListener),
				new UpdateAvailableHandler(mSdkVersion),
				mServerTimeManager,
                new DNSHandler(mRequestBuilder),
                new RTATimingReporter(mApi),
				new ActionBlockHandler(mApi),
				new VastTagHandler(mActivityProvider, mVastCacheManager)
		};
	}

	/**
	 * True only when RequestBuilder holds a non-null session ID.
	 */
	public boolean isSessionStarted() {
		return mRequestBuilder.getSessionID() != null;
	}

	/**
	 * Values are read on the calling thread and captured as finals for the callback. When the user
	 * has opted out, device names, locale, timezone and coordinates become null. Orientation,
	 * window rect, Wi-Fi, screen scale, bundle name and Android ID are sent in every case.
	 */
	public void startSession(final Activity activity) {
		final boolean optOut = (mUserInfoManager.getOptOut());

        final String deviceBuildUser = optOut ? null : mDeviceInfo.getDeviceName();
		final String deviceModel = optOut ? null : mDeviceInfo.getDeviceModel();
		final String deviceSDKLevel = optOut ? null : mDeviceInfo.getDeviceSDKLevel();
		final String deviceHardwareName = optOut ? null : mDeviceInfo.getDeviceHardwareName();
		final String localeCountry = optOut ? null : mDeviceInfo.getLocaleCountry();
		final String localeLanguage = optOut ? null : mDeviceInfo.getLocaleLanguage();
		final int currentOrientation = mOrientationProvider.getOrientation();
        final String tzAbbreviation = optOut ? null : mTimezoneInfo.getTimezoneAbbreviation();
        final String tzOffset = optOut ? null : String.valueOf(mTimezoneInfo.getTimezoneOffset());
		final DeviceInfo.Rect rect = mDeviceInfo.getVisibleWindowSize();
		final boolean wifi = mDeviceInfo.isConnectedToWifi();
        // The last known location is read even when opted out, but the three coordinate values
        // below stay null in that case.
        final Location location = mLocationService.getRawLastKnownLocation(activity);
		final Double latitude = optOut || location == null ? null : location.getLatitude();
		final Double longitude = optOut || location == null ? null : location.getLongitude();
		// Float accuracy is widened to double so it can be boxed as a Double, which allows null
		// alongside the coordinates.
		final Double locationAccuracy = optOut || location == null ? null : (double) location.getAccuracy();
        final double screenScale = mDeviceInfo.getScreenScale();
		final String networkCarrier = optOut ? null : "";

		final String gameBundleID = mDeviceInfo.getApplicationBundleName();
		final String deviceIdentifier = mDeviceInfo.getAndroidID();

		// The session request is sent only from onPostExecute, after the advertising ID lookup has
		// finished. The device details captured above therefore wait for that task.
		PlayServicesAdvertisingIdTask gplayAdFetcher = new PlayServicesAdvertisingIdTask(activity) {
			@Override
			protected void onPostExecute(String adIdOutput[]) {
				// A null result means no ID was obtained: the advertising ID becomes "" and
				// limited tracking becomes false. Otherwise element 0 is the ID and element 1 is
				// parsed with Boolean.parseBoolean, so only "true", in any letter case, yields
				// true.
				String advertisingId = adIdOutput != null ? adIdOutput[0] : "";
				boolean limitedAdTracking = adIdOutput != null && Boolean.parseBoolean(adIdOutput[1]);
				// The ID and the tracking flag are stored on RequestBuilder before the session
				// call, so they are already set when that request is built.
				mRequestBuilder.setAdvertisingId(advertisingId);
				mRequestBuilder.setLimitedAdTracking(limitedAdTracking);
				mApi.startSession(deviceBuildUser,
                                  deviceModel,
                                  deviceSDKLevel,
                                  deviceHardwareName,
                                  localeCountry,
                                  localeLanguage,
                                  currentOrientation,
                                  tzAbbreviation,
                                  tzOffset,
                                  rect.height,
                                  rect.width,
                                  rect.top,
                                  rect.bottom,
                                  wifi,
                                  false,
                                  false,
                                  latitude,
                                  longitude,
                                  locationAccuracy,
                                  screenScale,
                                  optOut,
                                  networkCarrier,
                                  gameBundleID,
                                  deviceIdentifier,
                                  null);
			}
		};
		// execute() starts the task and returns at once; startSession does not wait for the
		// session request.
		gplayAdFetcher.execute();
	}

    /**
     * Only the wrapped listener changes; every manager keeps the same wrapper it was given in the
     * constructor.
     */
    public void setListener(@Nullable FuseSDKListener listener) {
        mListener.setListener(listener);
    }

    /**
     * Sets the game-data callback on the same shared wrapper, so GameDataManager, which holds that
     * wrapper, reaches the new listener.
     */
    public void setGameDataListener(@Nullable GameDataListener listener) {
        mListener.setGameDataListener(listener);
    }
}
