/*
 * Compares the latest SDK version named in an API response with the version given at construction
 * and logs a public error message when the response's version is newer. No other state changes.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.data.APIVersion;
import com.peltabex.mediation.log.FuseLog;

/**
 * Check if a newer version has been detected in calls to the api
 */
public class UpdateAvailableHandler implements ResponseHandler
{
    private final APIVersion mCurrentVersion;
    public UpdateAvailableHandler(APIVersion currentVersion){
        mCurrentVersion = currentVersion;
    }
    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean didSomething = false;

        if(response.latestVersion != null) {
            // Only a strictly positive result counts; an equal or older version logs nothing and
            // returns false.
            int compare = response.latestVersion.compareTo(mCurrentVersion);
            if(compare > 0) {
                FuseLog.public_e("FuseSDK", "A newer version of the SDK is available (" + response.latestVersion.toString() + ")");
                // Returns true only when a newer version was logged.
                didSomething = true;
            }
        }
        return didSomething;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        //ignore
    }
}
