/*
 * Stores the game configuration map from an API response in the GameConfigManager, then tells the
 * SDK listener that configuration arrived. handleResponse stores only a non-empty map.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.gameconfig.GameConfigManager;

/**
 * Handle updating in-app game configuration variables
 */
public class GameConfigHandler implements ResponseHandler
{
    @NonNull
    private final GameConfigManager mGameConfigManager;
    private final FuseSDKListener mListener;

    public GameConfigHandler(@NonNull GameConfigManager gameConfigManager,
                             @NonNull FuseSDKListener listener)
    {
        mGameConfigManager = gameConfigManager;
        mListener = listener;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean didSomething = false;
        // A null or empty map leaves the stored config unchanged and returns false.
        if (response.gameConfig != null && response.gameConfig.size() > 0) {
            mGameConfigManager.setGameConfig(response.gameConfig);
            didSomething = true;
        }

        return didSomething;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // There is no check on the response's config here, so the listener is called whether or
        // not handleResponse stored one.
        mListener.gameConfigurationReceived();
    }
}
