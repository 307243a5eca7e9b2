/*
 * Reports server response times to the API for a configurable set of action types. handleResponse
 * replaces that set when the response lists one, and onPostHandle reports timing for each action
 * in the response whose type is in the set.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.Action;
import com.peltabex.mediation.api.ActionType;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;

/**
 * Handles reporting of response times for the configured {@link ActionType}s
 */
public class RTATimingReporter implements ResponseHandler
{
    /**
     * Defaults to session start and get-ad, and is replaced wholesale, not merged, by any
     * rtaActions list in a response.
     */
    @NonNull
    ActionType[] mActionIds = {ActionType.SESSION_START, ActionType.GET_AD};

    @NonNull
    private final API mApi;

    public RTATimingReporter(@NonNull API api)
    {
        mApi = api;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        if (response.rtaActions != null) {
            mActionIds = response.rtaActions;
        }

        // Always true, whether or not the set changed.
        return true;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        if (response.requestActions != null) {
            for (Action requestAction : response.requestActions) {
                // One report goes out per matching pair, so if a type appears twice in the set,
                // the same request action is reported twice.
                for (ActionType actionId : mActionIds) {
                    if (requestAction.actionType == actionId) {
                        // A missing server time is reported as 0, while the request duration is
                        // passed unchanged.
                        float timeToFirstByte = response.serverResponseTime != null ?
                                response.serverResponseTime : 0f;
                        mApi.reportResponseTime(actionId.value(), response.requestDuration, timeToFirstByte, null);
                    }
                }
            }
        }
    }
}
