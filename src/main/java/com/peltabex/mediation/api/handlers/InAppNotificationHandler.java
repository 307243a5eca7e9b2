/*
 * Passes in-app messages from an API response to the NotificationManager when the response carries
 * at least one; onPostHandle does nothing.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.notifications.NotificationManager;

/**
 * Checks for and handles the messages that come down
 */
public class InAppNotificationHandler implements ResponseHandler
{
    private final NotificationManager mNotificationManager;

    public InAppNotificationHandler(NotificationManager notificationManager)
    {
        mNotificationManager = notificationManager;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean didSomething = false;
        // An empty array leaves the manager's messages untouched and returns false; the length is
        // read directly, so the messages array must be non-null.
        if(response.messages.length > 0){
            mNotificationManager.setMessages(response.messages);
            didSomething = true;
        }
        return didSomething;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        //ignore
    }
}
