/*
 * Looks up the device's advertising ID and its limit-ad-tracking flag on an AsyncTask worker
 * thread through the Play Services advertising ID client. It returns the two values as a string
 * array, or null when the lookup yields nothing or throws.
 */
package com.peltabex.mediation.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.peltabex.mediation.log.FuseLog;

import java.io.IOException;

public class PlayServicesAdvertisingIdTask extends AsyncTask<Void, Void, String[]> {

    private static final String TAG = "PlayServicesAdvertisingIdTask";
    /**
     * Context passed to the advertising ID client when the task runs.
     */
    private final Context context;

    public PlayServicesAdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        FuseLog.d(TAG, "Getting Advertising ID");
        final AdvertisingIdClient.Info idInfo;
        try {
            // This client call blocks, which is why it sits in doInBackground rather than on the
            // main thread.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            if (null == idInfo) {
                return null;
            }
        } catch (IOException e) {
            FuseLog.e(TAG, "Could not get ad id (ioexception)", e);
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            FuseLog.e(TAG, "Could not get ad id (not available)", e);
            return null;
        } catch (GooglePlayServicesRepairableException e) {
            FuseLog.e(TAG, "Could not get ad id (repairable)", e);
            return null;
        } catch (Exception e) {
            FuseLog.e(TAG, "Could not get ad id for unknown reason", e);
            return null;
        }
        final String adId = idInfo.getId();
        final boolean isLAT = idInfo.isLimitAdTrackingEnabled();
        FuseLog.d(TAG, "Got advertising id: " + adId + " limited tracking: " + isLAT);
        // Index 0 holds the ID and index 1 holds "true" or "false"; for example, limited tracking
        // turned on gives "true" at index 1.
        return new String[]{adId, Boolean.toString(isLAT)};
    }
}
