/*
 * Completes session start from an API response: stores the new session ID in the RequestBuilder,
 * notifies push handling, applies the ad auto-load setting and schedules an ad body request.
 * handleResponse does this only when the session ID is non-empty. onPostHandle then informs the
 * SDK listener and debug state that the session started and, if the response asks for it, loads
 * the "Default" zone.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseDebug;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.ads.AdBodyRequestManager;
import com.peltabex.mediation.ads.AdManager;
import com.peltabex.mediation.ads.loading.LoadReason;
import com.peltabex.mediation.api.RequestBuilder;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.push.PushNotificationManager;
import com.peltabex.mediation.util.StringUtil;

/**
 * Handle extracting the new session ID from the response.
 */
public class NewSessionHandler implements ResponseHandler
{
    @NonNull
    private final RequestBuilder mRequestBuilder;
    @NonNull
    private final FuseSDKListener mListener;
    @NonNull
    private final FuseDebug mFuseDebug;
    @NonNull
    private final PushNotificationManager mPushNotificationManager;
    @NonNull
    private final AdManager mAdManager;
    @NonNull
    private final AdBodyRequestManager mAdBodyRequestManager;

    public NewSessionHandler(@NonNull RequestBuilder requestBuilder,
                             @NonNull FuseSDKListener listener,
                             @NonNull FuseDebug fuseDebug,
                             @NonNull PushNotificationManager pushNotificationManager,
                             @NonNull AdManager adManager,
                             @NonNull AdBodyRequestManager adBodyRequestManager)
    {
        mRequestBuilder = requestBuilder;
        mListener = listener;
        mFuseDebug = fuseDebug;
        mPushNotificationManager = pushNotificationManager;
        mAdManager = adManager;
        mAdBodyRequestManager = adBodyRequestManager;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean didSomething = false;

        // A null or empty ID skips every step below, leaving the previous session ID, auto-load
        // setting and request schedule as they were.
        if (!StringUtil.isNullOrEmpty(response.sessionID)) {
            mRequestBuilder.setSessionID(response.sessionID);
            mPushNotificationManager.onSessionStarted();

            // Auto-load on ad close is only ever turned off here, and only by an explicit false;
            // null or true leave the current setting.
            if (response.autoloadOnAdClose != null && !response.autoloadOnAdClose) {
                mAdManager.disableAutoLoadOnAdClose();
            }

            // The delay defaults to 30000 when the response gives none; for example, an
            // autoFetchAdsDelay of 5000 posts the request with 5000 instead.
            int fetchDelay = 30000;
            if(response.autoFetchAdsDelay != null){
                fetchDelay = response.autoFetchAdsDelay;
            }
            mAdBodyRequestManager.postRequest(fetchDelay);

            didSomething = true;
        }

        return didSomething;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // There is no check on the session ID here, so these notifications fire even when
        // handleResponse found none.
        mListener.sessionStartReceived();
        mFuseDebug.setSessionStarted();
        // This needs an explicit true; null or false skip the load.
        if(response.autoloadOnStart != null && response.autoloadOnStart){
            mAdManager.loadZone("Default", LoadReason.Other);
        }
    }
}
