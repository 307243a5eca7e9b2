package com.peltabex.mediation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.peltabex.mediation.log.FuseLog;

public class LocationService {
    private static final String TAG = "LocationService";

    @Nullable
    public Location getRawLastKnownLocation(Context context) {
        Location gLoc = null, nLoc = null;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //get the latest gps location fix
        try {
            gLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException s) {
            FuseLog.d(TAG, "Failed to retrieve GPS location: access appears to be disabled.");
        } catch (IllegalArgumentException | NullPointerException e) {
            FuseLog.d(TAG, "Failed to retrieve GPS location: device has no GPS provider.");
        }

        //get the latest network location fix
        try {
            nLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException s) {
            FuseLog.d(TAG, "Failed to retrieve network location: access appears to be disabled.");
        } catch (IllegalArgumentException | NullPointerException e) {
            FuseLog.d(TAG, "Failed to retrieve network location: device has no network provider.");
        }

        //choose between them if we have one
        if (gLoc != null || nLoc != null) {
            if (gLoc != null && nLoc != null) {
                //pick the latest of the two
                if (gLoc.getTime() > nLoc.getTime()) {
                    return gLoc;
                } else {
                    return nLoc;
                }
            } else {
                if (gLoc != null) {
                    //GPS location is not null
                    return gLoc;
                } else {
                    //one of the locations is non null so this is the one
                    return nLoc;
                }
            }
        } else {
            //we could not retrieve the location
            return null;
        }
    }
}
