package com.peltabex.mediation.events;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.peltabex.mediation.api.API;
import com.peltabex.mediation.log.FuseLog;

public class CustomEventManager {

    private final API mApi;
    private static final String TAG = "CustomEvents";

    public CustomEventManager(@NonNull API api) {
        mApi = api;
    }

    /**
     * Register a custom event. The <code>eventId</code> is the unique identifier of the
     * event and the <code>value</code> the value associated to the event.
     *
     * @param eventId The id of the event that must be between 1 and 10.
     * @param value   The integer value
     * @return false if the event id is out of range
     */
    public boolean registerCustomEvent(@IntRange(from = 1, to = 10) int eventId, int value) {
        boolean result = true;
        if (eventId >= 1 && eventId <= 10) {
            mApi.registerCustomEvent(eventId, value, null);
        } else {
            FuseLog.public_e(TAG, "Custom event id for ints must be between 1 and 10.");
            result = false;
        }
        return result;
    }

    /**
     * Register a custom event. The <code>eventId</code> is the unique identifier of the
     * event and the <code>value</code> the value associated to the event.
     *
     * @param eventId The id of the event that must be between 11 and 20.
     * @param value   The String value
     * @return false if the event id is out of range
     */
    public boolean registerCustomEvent(@IntRange(from = 11, to = 20) int eventId, @NonNull String value) {
        boolean result;
        if (eventId >= 11 && eventId <= 20) {
            mApi.registerCustomEvent(eventId, value, null);
            result = true;
        } else {
            FuseLog.public_e(TAG, "Custom event id for Strings must be between 11 and 20.");
            result = false;
        }
        return result;
    }

}
