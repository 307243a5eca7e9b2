/*
 * Applies the action enable/disable map carried by an API response to the shared API object, one
 * entry per action id. handleResponse does all the work and reports whether the response carried
 * such a map; onPostHandle does nothing.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.ActionType;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;

/**
 * Handle embedded instructions to enable/disable action types within the SDK and adapters
 */
public class ActionBlockHandler implements ResponseHandler
{
    @NonNull
    private final API mApi;

    public ActionBlockHandler(@NonNull API api)
    {
        mApi = api;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        // Set true whenever the map is present, even if it has no entries, so an empty map still
        // counts as handled.
        boolean didSomething = false;
        if (response.actions != null) {
            // Each key is a numeric action id, converted through ActionType.fromValue before being
            // passed along with its flag.
            for (Integer id : response.actions.keySet()) {
                boolean enable = response.actions.get(id);
                ActionType action = ActionType.fromValue(id);
                mApi.setActionEnabled(action, enable);
            }

            didSomething = true;
        }

        return didSomething;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // Nothing to do here
    }
}
