/*
 * Overrides request endpoint URLs with entries from the response's DNS map, keyed by each
 * Endpoint's name, through the shared RequestBuilder; only handleResponse does work.
 */
package com.peltabex.mediation.api.handlers;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.Endpoint;
import com.peltabex.mediation.api.RequestBuilder;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;

/**
 * Handle endpoint URL overrides from the API.
 */
public class DNSHandler implements ResponseHandler
{
    @NonNull
    private final RequestBuilder mRequestBuilder;

    public DNSHandler(@NonNull RequestBuilder requestBuilder)
    {
        mRequestBuilder = requestBuilder;
    }

    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean didSomething = false;
        if (response.dnsEntries != null) {
            // Iterates over the known endpoints rather than the map, so map keys that match no
            // Endpoint name are ignored and endpoints missing from the map keep their current URL.
            for (Endpoint endpoint : Endpoint.values()) {
                String url = response.dnsEntries.get(endpoint.name);
                if (url != null) {
                    mRequestBuilder.setEndpointUrl(endpoint, url);
                }
            }

            // A present map counts as handled even if none of its keys matched.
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
