/*
 * Hands the ad zone list from an API response to the shared zone collection, replacing its zones
 * only when the list is non-empty; onPostHandle has no work.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.AdZoneCollection;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;

/**
 * Handle configured ad zones from the API.
 */
public class AdZoneHandler implements ResponseHandler
{
    private final AdZoneCollection mAdZoneCollection;

    public AdZoneHandler(AdZoneCollection adZoneCollection)
    {
        mAdZoneCollection = adZoneCollection;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean handled = false;
        // A null or empty array leaves the previously set zones in place and returns false.
        if(response.adZones != null && response.adZones.length > 0){
            mAdZoneCollection.setAdZones(response.adZones);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // Nothing to do here
    }
}
