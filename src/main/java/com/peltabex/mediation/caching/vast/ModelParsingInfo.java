/*
 * Holds the settings for parsing one ad from VAST XML or a URL, as immutable public fields set
 * once in the constructor. The ttl is the only input changed on the way in.
 */
package com.peltabex.mediation.caching.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ModelParsingInfo {
    public final int providerId;
    @NonNull
    public final String xmlOrUrl;
    public final boolean shouldValidateSchema;
    @Nullable
    public final String serveId;
    @Nullable
    public final Integer campaignId;
    @Nullable
    public final Integer ttl;
    public final boolean shouldShowPostroll;
    @Nullable
    public final String endcardScript;
    @Nullable
    public final String callToAction;
    public final int closeButtonDelay;
    public final long processingTimeout;

    public ModelParsingInfo(int providerId, @NonNull String xmlOrUrl, boolean shouldValidateSchema,
                            @Nullable String serveId, @Nullable Integer campaignId, @Nullable Integer ttl,
                            boolean shouldShowPostroll, @Nullable String endcardScript,
                            @Nullable String callToAction, int closeButtonDelay, long processingTimeout) {
        this.providerId = providerId;
        this.xmlOrUrl = xmlOrUrl;
        this.shouldValidateSchema = shouldValidateSchema;
        this.serveId = serveId;
        this.campaignId = campaignId;
        // The ttl is scaled by 1000 before storing, so 30 becomes 30000. A null ttl stays null
        // rather than defaulting to zero.
        this.ttl = ttl != null ? ttl * 1000 : null;
        this.shouldShowPostroll = shouldShowPostroll;
        this.endcardScript = endcardScript;
        this.callToAction = callToAction;
        this.closeButtonDelay = closeButtonDelay;
        this.processingTimeout = processingTimeout;
    }
}
