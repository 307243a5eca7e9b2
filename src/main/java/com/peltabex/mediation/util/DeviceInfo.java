/*
 * Gathers app and device metadata, taking most of it once in the constructor from the passed
 * activity: screen size and density, a tablet flag, the visible window frame, the app label, the
 * Android ID and a Wi-Fi MAC address. Other getters read system state on each call, such as
 * connectivity, locale, user agent and package metadata. getDeviceIdentifier is the only method
 * that writes to the shared persistent storage, and it caches its result there so later calls
 * return the same value.
 */
package com.peltabex.mediation.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peltabex.mediation.ActivityProvider;
import com.peltabex.mediation.log.FuseLog;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Object containing commonly needed app/device metadata
 */
public class DeviceInfo {

    /**
     * Holds the application context taken from the activity, so keeping this object does not keep
     * the activity itself referenced.
     */
    @NonNull private final Context mContext;
    @NonNull private final PersistentStorage mPersistentStorage;
    @NonNull private final ActivityProvider mActivityProvider;
    @NonNull private final Rect mWindowRect;
    @NonNull private final String mAppName;
    private final String mAndroidId;
    /**
     * Null when the Wi-Fi lookup failed or returned the one address the constructor rejects.
     */
    private @Nullable String macAddress;
    private final double mScreenScale;
    private static final String TAG = "DeviceInfo";
    /**
     * True when the screen diagonal is at least 6.5 inches, as calculated in the constructor.
     */
    public final boolean isTablet;

    public DeviceInfo(@NonNull Activity activity, @NonNull PersistentStorage storage, @NonNull ActivityProvider activityProvider) {
        mContext = activity.getApplicationContext();
        mPersistentStorage = storage;
        mActivityProvider = activityProvider;

        // The visible display frame of the decor view excludes areas such as the status bar. Only
        // its top and bottom are kept.
        android.graphics.Rect r = new android.graphics.Rect();
        Window w = activity.getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(r);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Pixels divided by dots per inch gives inches on each axis, and the diagonal follows from
        // Pythagoras. For example, 1080 by 1920 pixels at 480 dpi on both axes gives 2.25 by 4.0
        // inches, a diagonal of about 4.59, so not a tablet. 1600 by 2560 pixels at 320 dpi gives
        // 5 by 8 inches, about 9.43, so a tablet.
        double physicalHeight = (double) displayMetrics.heightPixels / displayMetrics.ydpi;	// ydpi = Y dots per inch
        double physicalWidth = (double) displayMetrics.widthPixels / displayMetrics.xdpi;
        double physicalDiameter = Math.sqrt(Math.pow(physicalHeight, 2) + Math.pow(physicalWidth, 2));

        isTablet = physicalDiameter >= 6.5;

        // The sources are mixed: height and width are the full display in pixels, while top and
        // bottom come from the visible frame. The argument order is height, width, top, bottom.
        mWindowRect = new Rect(height, width, r.top, r.bottom);
        // Density is the scale from dp to pixels, for example 2.0 on a 320 dpi screen.
        mScreenScale = displayMetrics.density;

        // Cache parts of the app's metadata based on the application info
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String appName = mContext.getPackageManager().getApplicationLabel(appInfo).toString();

        // Falls back to the label string resource when the package manager returns an empty label.
        if (StringUtil.isNullOrEmpty(appName)) {
            int resID = appInfo.labelRes;
            appName = mContext.getString(resID);
        }

        mAppName = appName;

        // Read once here. getDeviceIdentifier reads the same setting again rather than using this
        // field.
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Any failure, including a missing Wi-Fi service or a null address, lands in the catch and
        // leaves the address null. The one fixed address checked below is also stored as null.
        try {
            WifiManager wifiMan = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiMan.getConnectionInfo().getMacAddress();
            if (macAddress.equals("02:00:00:00:00:00")) {
                macAddress = null;
            }
        } catch (Exception ex) {
            macAddress = null;
        }
    }

    public String getAndroidID() {
        return mAndroidId;
    }

    /**
     * Returns the stored identifier if one exists. Otherwise it derives one, stores it and returns
     * it, so the value stays the same while the stored entry remains.
     */
    public String getDeviceIdentifier() {
        // Check our storage for a stashed device id
        String deviceID = mPersistentStorage.getValue(PersistentStorage.DEVICE_IDENTIFIER);
        if (deviceID != null) {
            FuseLog.v(TAG, "Using cached device identifier: " + deviceID);
            return deviceID;
        }

        // grab the android identifier for the device
        String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // some devices don't have a android id
        // or are buggy and return the same android id for all devices created with the same hardware revision (emulator)
        final String emulatorUseSDKVersion1Id = "9774d56d682e549c";
        // A null Android ID, or this one fixed value, skips derivation and leaves deviceID null,
        // so a random UUID is generated below.
        if (androidID != null && !androidID.equals(emulatorUseSDKVersion1Id)) {
            try {
                // turn the android id into a uuid
                deviceID = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
                FuseLog.i(TAG, "Using UUID from Android ID: " + androidID + " -> " + deviceID);
            } catch (UnsupportedEncodingException ignored) {/* no-op */}
        }

        // if we haven't fallen back on a hardware specific identifier generate a random one
        if (deviceID == null) {
            // Also reached when UTF-8 encoding fails, because the catch above leaves deviceID
            // null.
            deviceID = UUID.randomUUID().toString();
            FuseLog.i(TAG, "Using generated UUID: " + deviceID);
        }

        mPersistentStorage.setValue(PersistentStorage.DEVICE_IDENTIFIER, deviceID);
        return deviceID;
    }

    /**
     * Returns the developers' game version as specified by the &lt;manifest android:versionName="" /&gt; attribute
     */
    public String getGameVersion() {
        PackageInfo pInfo;
        String versionName;
        try {
            // Flag 0 asks for no extra package data, since only versionName is read. A missing
            // package gives the string "unknown" instead of an exception.
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FuseLog.e(TAG, "Could not retrieve game version from the manifest", e);
            versionName = "unknown";
        }

        return versionName;
    }

    /**
     * Reads a boolean from the application's manifest meta-data under the key below. A missing
     * bundle, a missing key or an unknown package all give false.
     */
    public boolean useSSL()
    {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo = null;
        boolean useSSL = false;

        try{
            appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;
            if(bundle != null)
                useSSL = bundle.getBoolean("com.peltabex.mediation.usessl", false);
            else
                useSSL = false;

            if(useSSL)
                Log.i("FuseSDK", "SSL has been enabled");

        } catch (PackageManager.NameNotFoundException e) {
            FuseLog.e(TAG, "Could not get package info for expected package name", e);
        }

        return useSSL;
    }

    public String getDeviceName() {
        return Build.USER;
    }

    public String getDeviceModel(){
        return Build.MODEL;
    }

    public String getDeviceHardwareName(){
        return Build.HARDWARE;
    }

    public String getDeviceSDKLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getLocaleLanguage() {
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    public String getLocaleCountry() {
        return mContext.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Captured at construction, so it does not reflect later rotations or window changes.
     */
    public Rect getVisibleWindowSize() {
        return mWindowRect;
    }

    /**
     * True only when an active network exists, is connected and is of the Wi-Fi type. A
     * SecurityException from the connectivity service gives false.
     */
    public boolean isConnectedToWifi() {
        boolean connected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            connected = (activeNetwork != null && activeNetwork.isConnected()) && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException ex) {
            FuseLog.w(TAG, "Could not determine if connected to wifi", ex);
        }

        return connected;
    }

    /**
     * Same check without the Wi-Fi type requirement, so any connected network counts, mobile data
     * included.
     */
    public boolean isConnectedToInternet() {
        boolean connected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            connected = (activeNetwork != null && activeNetwork.isConnected());
        } catch (SecurityException ex) {
            FuseLog.w(TAG, "Could not determine if connected to internet", ex);
        }

        return connected;
    }

    /**
     * Tries the static default user agent on API 17 and later. If that is unavailable or fails, it
     * creates a WebView and reads its settings, and returns null when both attempts fail.
     */
    public String getUserAgent() {
        String result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                result = WebSettings.getDefaultUserAgent(mContext);
            } catch (Exception ex) {
                FuseLog.d(TAG, "Could get not user agent through WebSettings.getDefaultUserAgent");
            }
        }

        if (result == null) {
            try {
                result = new WebView(mContext).getSettings().getUserAgentString();
            } catch (Exception ex2) {
                FuseLog.d(TAG, "Could get not user agent through new WebView(activity).getSettings().getUserAgentString();");
            }
        }

        return result;
    }

    public String getApplicationBundleName() {
        return mContext.getApplicationContext().getPackageName();
    }

    public double getScreenScale() {
        return this.mScreenScale;
    }

    /**
     * Returns the MAC address of this device.
     * @return The MAC address or Null if unsuccessful or invalid.
     */
    public @Nullable String getMacAddress() {
        return macAddress;
    }

    /**
     * Method to request the name of the developer's title via the application info -
     * the meta data specified in the manifest
     *
     * @return The application name.
     */
    @NonNull public String getAppName() {
        return mAppName;
    }

    public static class Rect {
        public final int height;
        public final int width;
        public final int top;
        public final int bottom;

        public Rect(int height, int width, int top, int bottom) {
            this.height = height;
            this.width = width;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
