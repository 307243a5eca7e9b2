/*
 * Feeds ad adapter settings from an API response into the shared adapter collection and ad loader,
 * then schedules adapter auto-initialisation. handleResponse applies the global provider timeout,
 * the adapter configs and the adapter parameters in that order. onPostHandle posts the auto-init
 * work through a Handler bound to the main Looper.
 */
package com.peltabex.mediation.api.handlers;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.loading.AdLoader;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.caching.VastCacheManager;

public class AdAdapterHandler implements ResponseHandler
{
    @NonNull
    private final AdAdapterCollection mAdAdapterCollection;
    @NonNull
    private final AdLoader mAdLoader;
    @NonNull
    private final VastCacheManager mVastCacheManager;

    public AdAdapterHandler(@NonNull AdAdapterCollection adAdapterCollection,
                            @NonNull AdLoader adLoader,
                            @NonNull VastCacheManager vastCacheManager)
    {
        mAdAdapterCollection = adAdapterCollection;
        mAdLoader = adLoader;
        mVastCacheManager = vastCacheManager;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean handled = false;
        // The timeout is applied whenever present but does not set handled, so a response carrying
        // only a timeout returns false.
        if (response.globalProviderTimeout != null) {
            mAdLoader.setGlobalTimeout(response.globalProviderTimeout);
        }

        // Configs are applied before parameters, so parameters in the same response are handed
        // over after the adapters are created from that response's configs.
        if (response.adAdapterConfigs != null && response.adAdapterConfigs.length > 0) {
            mAdAdapterCollection.createAdAdapters(response.adAdapterConfigs);
            handled = true;
        }

        if (response.adAdapterParameters != null && response.adAdapterParameters.length > 0) {
            mAdAdapterCollection.updateAdAdapterParameters(response.adAdapterParameters);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // A Handler on the main Looper lets the collection post its auto-init work to the main
        // thread, whichever thread delivered the response.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mAdAdapterCollection.scheduleAdapterAutoInit(mainHandler);
    }
}
