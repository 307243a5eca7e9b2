package com.peltabex.mediation.push;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ActivityProvider;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.DeviceInfo;
import com.peltabex.mediation.util.PersistentStorage;
import com.peltabex.mediation.util.StringUtil;

/**
 * The Push Notification Manager consumes push notification data from GCM
 */
public class PushNotificationManager {

    /**
     * Last token seen, kept static so it is set even before init. reportNotificationOpened sends
     * it, or an empty string if no token has arrived yet.
     */
    @Nullable private static String mGcmToken;

    // Notification opened before the session was started
    @Nullable private static String notificationIdOpenedBeforeSession = null;
    /**
     * Holds only the newest token received before the session started; each new one replaces the
     * previous.
     */
    @Nullable private static String queuedGCMToken;

    private static final String TAG = "PushNotificationManager";
    /**
     * init replaces this on every call. The new instance starts with hasSessionStarted false,
     * while the static queued token and pending notification ID carry over.
     */
    @Nullable private static PushNotificationManager sInstance;
    private boolean hasSessionStarted = false;

    @NonNull private final API mApi;
    @NonNull private final PersistentStorage mPersistentStorage;
    @NonNull private final ActivityProvider mActivityProvider;
    @NonNull private final DeviceInfo mDeviceInfo;
    @NonNull private final FuseSDKListener mListener;

    private PushNotificationManager(@NonNull API api, @NonNull PersistentStorage persistentStorage,
                                    @NonNull ActivityProvider activityProvider, @NonNull DeviceInfo deviceInfo,
                                    @NonNull FuseSDKListener listener) {
        mApi = api;
        mPersistentStorage = persistentStorage;
        mActivityProvider = activityProvider;
        mDeviceInfo = deviceInfo;
        mListener = listener;
    }

    /**
     * Returns instance of PushNotificationManager, {@link #init} must have been called
     * before calling this method
     *
     * @return PushNotificationManager instance or null if init method was not called
     */
    @Nullable public static PushNotificationManager getInstance() {
        return sInstance;
    }

    /**
     * Creates an instance of PushNotificationManager
     *
     * @param api Fuse API
     * @param persistentStorage Persistent storage
     * @param activityProvider Reference to the current activity
     * @param deviceInfo The device info
     * @param listener SDK Listener
     * @return The {@link PushNotificationManager}
     */
    public static PushNotificationManager init(@NonNull API api, @NonNull PersistentStorage persistentStorage,
                                               @NonNull ActivityProvider activityProvider, @NonNull DeviceInfo deviceInfo,
                                               @NonNull FuseSDKListener listener) {
        sInstance = new PushNotificationManager(api, persistentStorage, activityProvider, deviceInfo, listener);
        return sInstance;
    }

    /**
     * Call to indicate that you wish to receive push notifications. If intent is null the default launch intent will be used.
     *
     * @param pendingIntent Intent to fire when notification is clicked
     * @param smallIconID ID of icon in push notification tray
     * @param largeIconID ID of icon in drawers after user pulls down tray
     * @param senderIds sender Ids for the application
     */
    public void registerForPush(@Nullable Intent pendingIntent, int smallIconID, int largeIconID, String... senderIds) {

        // Only the first sender ID is persisted, but all of them are passed to the registrar.
        if (senderIds.length == 0) {
            FuseLog.public_e(TAG, "Can not register for push notifications due to invalid parameters");
            return;
        }

        // An activity is needed only to derive a default intent or small icon; when both are
        // supplied, a null activity is accepted.
        Activity activity = mActivityProvider.get();
        if (pendingIntent == null) {
            if (activity == null) {
                FuseLog.public_e(TAG, "Can not register for push notifications due to invalid activity");
                return;
            }
            pendingIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        }

        // Zero or negative means the app's own icon is used.
        if (smallIconID <= 0) {
            if (activity == null) {
                FuseLog.public_e(TAG, "Can not register for push notifications due to invalid activity");
                return;
            }
            smallIconID = activity.getApplicationInfo().icon;
        }

        mDeviceInfo.getAppName();

        final String registrationID = getStoredRegistrationID();

        // Store critical objects for later retrieval when push notification is sent from server
        mPersistentStorage.setValue(PersistentStorage.GCM_OPEN_INTENT, pendingIntent.toUri(0));
        mPersistentStorage.setValue(PersistentStorage.GCM_SENDER_ID, senderIds[0]);
        mPersistentStorage.setValue(PersistentStorage.GCM_ICON_ID, smallIconID);
        // The drawer icon falls back to the small icon when largeIconID is not positive.
        mPersistentStorage.setValue(PersistentStorage.GCM_DRAWER_ICON_ID, largeIconID > 0 ? largeIconID : smallIconID);

        // A stored token skips the registrar and takes the same path as a freshly received one, so
        // it is still queued until the session starts.
        if (StringUtil.isNullOrEmpty(registrationID)) { // no token stored so try to acquire it
            requestGCMToken(senderIds);
        } else { // there is a token stored so just use it
            onGCMTokenReceived(registrationID);
        }
    }

    private void requestGCMToken(String[] senderIds) {

        Activity activity = mActivityProvider.get();
        if (activity == null) {
            FuseLog.public_e(TAG, "Could not register for push notifications as no valid activity was found");
        } else {
            FuseGCMRegistrar.register(activity, senderIds);
        }
    }

    /**
     * @return The registration ID on Google Cloud Messaging
     */
    private String getStoredRegistrationID() {

        return mPersistentStorage.getValue(PersistentStorage.GCM_TOKEN);
    }

    /**
     * Static so a token can be delivered before init or before the session. In that case it is
     * queued and sent by onSessionStarted.
     */
    public static void onGCMTokenReceived(@NonNull String gcmToken) {
        FuseLog.d(TAG, "Received GCM Token: " + gcmToken);
        mGcmToken = gcmToken;
        PushNotificationManager instance = PushNotificationManager.getInstance();
        if (instance != null && instance.hasSessionStarted) {
            instance.acceptNewGCMToken(gcmToken);
        } else {
            queuedGCMToken = gcmToken;
        }
    }

    /**
     * Sends the token to the API before telling the listener.
     */
    private void acceptNewGCMToken(@NonNull String gcmToken) {
        mApi.registerPushNotificationToken(gcmToken, null);
        mListener.didReceiveGCMRegistrationToken(gcmToken);
    }

    @SuppressWarnings("unused")
    public void onSessionStarted() {
        // Set first, so tokens or clicks arriving after this point are sent at once instead of
        // being queued.
        hasSessionStarted = true;
        if (!StringUtil.isNullOrEmpty(queuedGCMToken)) {
            acceptNewGCMToken(queuedGCMToken);
            // Cleared after sending so a second onSessionStarted call does not register it again.
            queuedGCMToken = null;
        }
        if (!StringUtil.isNullOrEmpty(notificationIdOpenedBeforeSession)) {
            // reportNotificationOpened clears the pending ID itself.
            reportNotificationOpened(notificationIdOpenedBeforeSession);
        }
    }

    /**
     * With the stored token removed, the next registerForPush asks the registrar for a new one.
     */
    public void clearCachedPushToken() {
        mPersistentStorage.setValue(PersistentStorage.GCM_TOKEN, null);
    }

    /**
     * Pass in the notificationID to indicate that the notification was opened by the user
     *
     * @param notificationID Push notification ID
     */
    @SuppressWarnings("unused")
    public static void onNotificationClicked(@NonNull String notificationID) {

        PushNotificationManager instance = PushNotificationManager.getInstance();
        if (instance != null && instance.hasSessionStarted) {
            instance.reportNotificationOpened(notificationID);
        } else {
            // Only the last click before the session is kept; an earlier unsent ID is overwritten.
            PushNotificationManager.notificationIdOpenedBeforeSession = notificationID;
        }
    }

    private void reportNotificationOpened(String notificationID) {
        PushNotificationManager.notificationIdOpenedBeforeSession = null;
        mApi.reportPushNotificationClicked(notificationID, mGcmToken != null ? mGcmToken : "", null);
    }
}
