package com.peltabex.mediation.caching;

import android.support.annotation.Nullable;

public class VastCacheConfig {

    public final int numCacheOnCell;
    public final int numCacheOnWifi;
    // In user-friendly Megabytes
    public final int cacheSizeMb;
    // Converted to bytes in constructor
    public final long cacheSizeBytes;
    public final int ttl;
    public final float highDiskPressureThreshold;

    private static final int DEFAULT_TTL = 10800000;
    private static final float DEFAULT_HIGH_PRESSURE_THRESHOLD = 0.8f;
    private static final int DEFAULT_NUM_CACHE_ON_CELL = 1;
    private static final int DEFAULT_NUM_CACHE_ON_WIFI = 3;
    private static final int DEFAULT_CACHE_SIZE_MB = 100;

    public VastCacheConfig() {
        this(null, null, null, null, null);
    }

    /**
     * @param numCacheOnCell          Number of videos to cache when on cell
     * @param numCacheOnWifi          Number of videos to cache when on wifi
     * @param cacheSizeMb             Max cache size, in megabytes (1 MB = 10^6 bytes)
     * @param ttl                     Time-to-live for videos cached but not used, in seconds; -1 is kept as is
     * @param highDiskPressureThreshold High disk pressure threshold
     */
    public VastCacheConfig(@Nullable Integer numCacheOnCell,
                           @Nullable Integer numCacheOnWifi,
                           @Nullable Integer cacheSizeMb,
                           @Nullable Integer ttl,
                           @Nullable Float highDiskPressureThreshold) {

        this.numCacheOnCell = numCacheOnCell != null ? numCacheOnCell : DEFAULT_NUM_CACHE_ON_CELL;
        this.numCacheOnWifi = numCacheOnWifi != null ? numCacheOnWifi : DEFAULT_NUM_CACHE_ON_WIFI;
        this.cacheSizeMb = cacheSizeMb != null ? cacheSizeMb : DEFAULT_CACHE_SIZE_MB;
        this.cacheSizeBytes = this.cacheSizeMb * 1000000L;  // Decimal megabytes

        if (ttl != null && ttl == -1) {
            this.ttl = -1;
        } else {
            this.ttl = ttl != null ? ttl * 1000 : DEFAULT_TTL;
        }

        this.highDiskPressureThreshold = highDiskPressureThreshold != null ? highDiskPressureThreshold : DEFAULT_HIGH_PRESSURE_THRESHOLD;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VastCacheConfig that = (VastCacheConfig) o;

        if (numCacheOnCell != that.numCacheOnCell) return false;
        if (numCacheOnWifi != that.numCacheOnWifi) return false;
        if (cacheSizeMb != that.cacheSizeMb) return false;
        return ttl == that.ttl;

    }

    @Override
    public int hashCode() {
        int result = numCacheOnCell;
        result = 31 * result + numCacheOnWifi;
        result = 31 * result + cacheSizeMb;
        result = 31 * result + ttl;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VastCacheConfig: [");
        sb.append("Cache on cell: ").append(numCacheOnCell).append(", wifi: ").append(numCacheOnWifi).append(", ");
        sb.append("cacheSize: ").append(cacheSizeMb).append(" Mb, ttl: ").append(ttl).append("s").append("]");
        return sb.toString();
    }
}
