/*
 * Describes a video ad queued for caching. It records where its media lives, which provider served
 * it, the local filename and size, the parsed VAST model, and display options such as postroll,
 * end card, call to action and close-button delay. The constructor computes expiryTime once from
 * ttl, using the clock at that moment. equals and hashCode decide ad identity from nine fields,
 * while isSameFile asks only whether two ads share one cached file.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.vast.model.VASTModel;

import java.net.URL;

/**
 * Contains additional metadata used for a queued video ad
 */
public class CacheableVastObject {
    @NonNull public final URL videoUrl;
    /**
     * Serving provider
     */
    public final int providerId;
    @Nullable public final String serveId;
    @Nullable public final Integer campaignId;
    public final int headRequestStatusCode;
    @NonNull public final String filename;
    @NonNull public final VASTModel model;
    public final boolean shouldShowPostroll;
    public final int closeButtonDelay;
    /**
     * TTL of the asset in milliseconds; null or non-positive means it does not expire
     */
    @Nullable public final Integer ttl;
    /**
     * Epoch time in milliseconds at which the asset expires
     */
    public final long expiryTime;
    @Nullable public final String endcardScript;
    @Nullable public final String callToAction;
    public final int fileSize;


    public CacheableVastObject(@NonNull URL videoUrl,
                               int providerId,
                               @NonNull String filename,
                               int fileSize,
                               @NonNull VASTModel model,
                               @Nullable String serveId,
                               @Nullable Integer campaignId,
                               int headRequestStatusCode,
                               @Nullable Integer ttl,
                               boolean shouldShowPostroll,
                               @Nullable String endcardScript,
                               @Nullable String callToAction,
                               int closeButtonDelay) {

        this.videoUrl = videoUrl;
        this.providerId = providerId;
        this.filename = filename;
        this.fileSize = fileSize;
        this.model = model;
        this.serveId = serveId;
        this.campaignId = campaignId;
        this.headRequestStatusCode = headRequestStatusCode;
        this.ttl = ttl;
        this.shouldShowPostroll = shouldShowPostroll;
        this.endcardScript = endcardScript;
        this.callToAction = callToAction;
        this.closeButtonDelay = closeButtonDelay;

        // Example: a ttl of 30000 set at clock time 1000 gives 31000, while a ttl of 0, -5 or null
        // gives Long.MAX_VALUE. The int ttl is widened to long before the addition, so a large ttl
        // cannot overflow int.
        if (ttl != null && ttl > 0) {
            this.expiryTime = System.currentTimeMillis() + ttl;
        } else {
            this.expiryTime = Long.MAX_VALUE;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Leaves out filename, fileSize, model, headRequestStatusCode and expiryTime. Two objects
        // with the same ttl built at different moments are therefore equal even though their
        // expiry times differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheableVastObject that = (CacheableVastObject) o;

        if (providerId != that.providerId) return false;
        if (campaignId != null ? !campaignId.equals(that.campaignId) : that.campaignId != null)
            return false;
        if (shouldShowPostroll != that.shouldShowPostroll) return false;
        if (closeButtonDelay != that.closeButtonDelay) return false;
        if (!videoUrl.equals(that.videoUrl)) return false;
        if (serveId != null ? !serveId.equals(that.serveId) : that.serveId != null) return false;
        if (ttl != null ? !ttl.equals(that.ttl) : that.ttl != null) return false;
        if (endcardScript != null ? !endcardScript.equals(that.endcardScript) : that.endcardScript != null)
            return false;
        return callToAction != null ? callToAction.equals(that.callToAction) : that.callToAction == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields that equals compares, which keeps equal objects hashing
        // equally; a field added to one must also be added to the other.
        int result = videoUrl.hashCode();
        result = 31 * result + providerId;
        result = 31 * result + (serveId != null ? serveId.hashCode() : 0);
        result = 31 * result + (campaignId != null ? campaignId.hashCode() : 0);
        result = 31 * result + (ttl != null ? ttl.hashCode() : 0);
        result = 31 * result + (shouldShowPostroll ? 1 : 0);
        result = 31 * result + (endcardScript != null ? endcardScript.hashCode() : 0);
        result = 31 * result + (callToAction != null ? callToAction.hashCode() : 0);
        result = 31 * result + closeButtonDelay;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheableVastObject{");
        sb.append("videoUrl=").append(videoUrl);
        sb.append(", providerId=").append(providerId);
        sb.append(", filename='").append(filename).append('\'');
        sb.append(", fileSize=").append(fileSize);
        sb.append(", model=").append(model);
        sb.append(", serveId='").append(serveId).append('\'');
        sb.append(", campaignId=").append(campaignId);
        sb.append(", headRequestStatusCode=").append(headRequestStatusCode);
        sb.append(", ttl=").append(ttl);
        sb.append(", shouldShowPostroll=").append(shouldShowPostroll);
        sb.append(", endcardScript='").append(endcardScript).append('\'');
        sb.append(", callToAction='").append(callToAction).append('\'');
        sb.append(", closeButtonDelay=").append(closeButtonDelay);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Matches on filename and fileSize only, so it can be true for ads that are not equal and
     * false for equal ones whose files differ; null gives false.
     */
    public boolean isSameFile(CacheableVastObject queuedAd) {
        return queuedAd != null &&
                filename.equals(queuedAd.filename) &&
                fileSize == queuedAd.fileSize;
    }
}
