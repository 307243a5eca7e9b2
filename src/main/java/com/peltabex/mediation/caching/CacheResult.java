/*
 * Holds the outcome of one cache download: a nullable download timestamp, the download duration,
 * the file size as a float and an error code, all fixed at construction.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.Nullable;

public class CacheResult {

    @Nullable
    final Long downloadTimestamp;
    final long downloadDuration;
    final float fileSize;
    final int errorCode;

    public CacheResult(@Nullable Long downloadTimestamp,
                       long downloadDuration,
                       float fileSize,
                       int errorCode) {
        this.downloadTimestamp = downloadTimestamp;
        this.downloadDuration = downloadDuration;
        this.fileSize = fileSize;
        this.errorCode = errorCode;
    }

}
