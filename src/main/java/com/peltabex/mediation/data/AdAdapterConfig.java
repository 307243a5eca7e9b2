/*
 * Holds one ad adapter's settings as final fields, built from a flat string map by
 * createFromValues; the key each field is read from is noted beside it. Null list or map arguments
 * are replaced by empty ones, so those three collection fields are never null. getNetworkParams
 * flattens a subset of the settings back into a string map, laid over a copy of providerIds.
 * equals and hashCode both cover every field, so configs that compare equal also hash equally.
 */
package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.ArrayList;
import java.util.HashMap;

public class AdAdapterConfig {
    public final int id; // id
    public final String className; // class

    public final boolean isEnabled; // enabled
    public final boolean isFuseAd; // fusead
    public final boolean isLoggingEnabled; // log
    public final boolean isServerToServer; // s2s
    public final boolean isVast; // vast
    public final boolean isVideo; // video
    public final boolean isRewarded; // rewarded
    public final boolean shouldPreload; // pl
    public final int rotateMode; // rotate
    /**
     * The only long field, read from cb_ms; hashCode folds its high and low 32 bits together.
     */
    public final long closeButtonDelay; // cb_ms
    public final boolean returnToInterstitial; // rti
    public final int rewardTimer; // reward_timer
    public final int backgroundColor; // bgc

    /**
     * Kept as the raw string from max_size and passed on unparsed as maxFileSize.
     */
    public final String maxVastFileSize; // max_size
    public final boolean shouldValidateSchema; // validate_xml

    public final APIVersion minimumAdapterVersion; // min_ver
    public final APIVersion maximumAdapterVersion; // max_ver

    /**
     * Not read from the value map: createFromValues always supplies the same fixed version.
     */
    public final APIVersion sdkVersion;

    /**
     * Read from the baseurl key.
     */
    public final String baseUrl;

    @NonNull
    public final ArrayList<APIVersion> blacklistedAdapterVersions; // abl
    @NonNull
    public final ArrayList<APIVersion> blacklistedProviderVersions; // pbl
    /**
     * Filled from the separate providerValues map rather than from the main value map.
     */
    @NonNull
    public final HashMap<String, String> providerIds;
    public final int timeout; // timeout
    /**
     * Read from the ad_type key.
     */
    public final int mediaType;
    public final int showAdTimeout;
    /**
     * Read from the checkad_to key.
     */
    public final int preloadAdTimeout;
    /**
     * Read from the default_to key.
     */
    public final int otherLoadingTimeout;
    public final int vastCacheTimeout; // vast_cache_to
    /**
     * Read from init_delay, the only key that createFromValues reads with a fallback argument, -1.
     */
    public final int initDelay;

    /**
     * Arguments are positional, with many adjacent ints and booleans, so swapping two of them
     * still compiles. Any change here must be matched in createFromValues.
     */
    public AdAdapterConfig(int id, String className, boolean isEnabled, boolean isFuseAd, boolean isLoggingEnabled,
                           boolean isServerToServer, boolean isVast, boolean isVideo, boolean isRewarded,
                           boolean shouldPreload, int rotateMode, long closeButtonDelay, boolean returnToInterstitial,
                           int rewardTimer, int backgroundColor, String maxVastFileSize, boolean shouldValidateSchema,
                           APIVersion minimumAdapterVersion, APIVersion maximumAdapterVersion,
                           ArrayList<APIVersion> blacklistedAdapterVersions,
                           ArrayList<APIVersion> blacklistedProviderVersions, @Nullable HashMap<String, String> providerIds,
                           int timeout, int mediaType, int showAdTimeout, int preloadAdTimeout, int otherLoadingTimeout,
                           APIVersion sdkVersion, String baseUrl, int vastCacheTimeout, int initDelay) {
        this.id = id;
        this.className = className;
        this.isEnabled = isEnabled;
        this.isFuseAd = isFuseAd;
        this.isLoggingEnabled = isLoggingEnabled;
        this.isServerToServer = isServerToServer;
        this.isVast = isVast;
        this.isVideo = isVideo;
        this.isRewarded = isRewarded;
        this.shouldPreload = shouldPreload;
        this.rotateMode = rotateMode;
        this.closeButtonDelay = closeButtonDelay;
        this.returnToInterstitial = returnToInterstitial;
        this.rewardTimer = rewardTimer;
        this.backgroundColor = backgroundColor;
        this.maxVastFileSize = maxVastFileSize;
        this.shouldValidateSchema = shouldValidateSchema;
        this.minimumAdapterVersion = minimumAdapterVersion;
        this.maximumAdapterVersion = maximumAdapterVersion;
        this.sdkVersion = sdkVersion;
        this.baseUrl = baseUrl;

        // Substituting empty collections lets readers of these @NonNull fields iterate without
        // null checks.
        if (blacklistedAdapterVersions == null) {
            blacklistedAdapterVersions = new ArrayList<APIVersion>(0);
        }
        this.blacklistedAdapterVersions = blacklistedAdapterVersions;

        if (blacklistedProviderVersions == null) {
            blacklistedProviderVersions = new ArrayList<APIVersion>(0);
        }
        this.blacklistedProviderVersions = blacklistedProviderVersions;

        if (providerIds == null) {
            providerIds = new HashMap<String, String>(0);
        }
        this.providerIds = providerIds;

        this.timeout = timeout;
        this.mediaType = mediaType;
        this.showAdTimeout = showAdTimeout;
        this.preloadAdTimeout = preloadAdTimeout;
        this.otherLoadingTimeout = otherLoadingTimeout;
        this.vastCacheTimeout = vastCacheTimeout;
        this.initDelay = initDelay;
    }

    /**
     * Starts from a copy, so edits to the returned map never reach providerIds. The fixed keys are
     * written afterwards and overwrite any provider entry with the same name. For example,
     * providerIds {"appId":"x","timeout":"9"} with timeout 30 yields appId "x" and timeout "30".
     */
    public HashMap<String,String> getNetworkParams() {
        HashMap<String,String> config;
        if (providerIds != null) {
            config = new HashMap<String, String>(providerIds);
        } else {
            config = new HashMap<String, String>();
        }

        // Booleans become the literal strings "true" or "false", and numbers their decimal text.
        config.put("isVideo", isVideo ? "true" : "false");
        config.put("isRewarded", isRewarded ? "true" : "false");
        config.put("shouldPreload", shouldPreload ? "true" : "false");
        config.put("rewardTimer", Integer.toString(rewardTimer));
        config.put("backgroundColor", Integer.toString(backgroundColor));
        config.put("rotateMode", Integer.toString(rotateMode));
        config.put("timeout", Integer.toString(timeout));
        // createFromValues always supplies a non-null sdkVersion, which this toString call depends
        // on.
        config.put("fuse_sdk_version", sdkVersion.toString());
        config.put("closeButtonDelay", Long.toString(closeButtonDelay));
        config.put("shouldValidateSchema", shouldValidateSchema ? "true" : "false");
        // maxVastFileSize and baseUrl are stored as they are, so a null in either becomes a null
        // map value.
        config.put("maxFileSize", maxVastFileSize);
        config.put("baseUrl", baseUrl);
        // Written under the config key vast_cache_to rather than a camel-case name like the other
        // entries.
        config.put("vast_cache_to", Integer.toString(vastCacheTimeout));

        return config;
    }

    /**
     * Maps config keys to constructor arguments in positional order. ad_type fills mediaType,
     * showad_to fills showAdTimeout, checkad_to fills preloadAdTimeout and default_to fills
     * otherLoadingTimeout. A null providerValues ends up as an empty providerIds map.
     */
    public static AdAdapterConfig createFromValues(@NonNull HashMap<String, String> values,
                                                   @Nullable HashMap<String, String> providerValues) {
        HashMapCaster caster = new HashMapCaster(values);
        return new AdAdapterConfig(
                caster.getInt("id"),
                caster.get("class"),

                caster.getBool("enabled"),
                caster.getBool("fusead"),
                caster.getBool("log"),
                caster.getBool("s2s"),
                caster.getBool("vast"),
                caster.getBool("video"),
                caster.getBool("rewarded"),
                caster.getBool("pl"),
                caster.getInt("rotate"),
                caster.getLong("cb_ms"),
                caster.getBool("rti"),
                caster.getInt("reward_timer"),
                caster.getInt("bgc"),

                caster.get("max_size"),
                caster.getBool("validate_xml"),

                caster.getAPIVersion("min_ver"),
                caster.getAPIVersion("max_ver"),

                caster.getAPIVersions("abl"),
                caster.getAPIVersions("pbl"),
                providerValues,

                caster.getInt("timeout"),
                caster.getInt("ad_type"),
                caster.getInt("showad_to"),
                caster.getInt("checkad_to"),
                caster.getInt("default_to"),
                new APIVersion("2.8.2"),

                caster.get("baseurl"),
                caster.getInt("vast_cache_to"),
                caster.getInt("init_delay", -1));
    }

    /**
     * Because of the getClass comparison, an instance of a subclass is never equal to an instance
     * of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdAdapterConfig that = (AdAdapterConfig) o;

        if (id != that.id) return false;
        if (isEnabled != that.isEnabled) return false;
        if (isFuseAd != that.isFuseAd) return false;
        if (isLoggingEnabled != that.isLoggingEnabled) return false;
        if (isServerToServer != that.isServerToServer) return false;
        if (isVast != that.isVast) return false;
        if (isVideo != that.isVideo) return false;
        if (isRewarded != that.isRewarded) return false;
        if (shouldPreload != that.shouldPreload) return false;
        if (rotateMode != that.rotateMode) return false;
        if (closeButtonDelay != that.closeButtonDelay) return false;
        if (returnToInterstitial != that.returnToInterstitial) return false;
        if (rewardTimer != that.rewardTimer) return false;
        if (backgroundColor != that.backgroundColor) return false;
        if (shouldValidateSchema != that.shouldValidateSchema) return false;
        if (timeout != that.timeout) return false;
        if (mediaType != that.mediaType) return false;
        if (showAdTimeout != that.showAdTimeout) return false;
        if (preloadAdTimeout != that.preloadAdTimeout) return false;
        if (otherLoadingTimeout != that.otherLoadingTimeout) return false;
        if (vastCacheTimeout != that.vastCacheTimeout) return false;
        if (initDelay != that.initDelay) return false;
        if (!className.equals(that.className)) return false;
        // Object fields use null-aware comparisons, so two nulls count as equal.
        if (maxVastFileSize != null ? !maxVastFileSize.equals(that.maxVastFileSize) : that.maxVastFileSize != null)
            return false;
        if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
            return false;
        if (baseUrl != null ? !baseUrl.equals(that.baseUrl) : that.baseUrl != null)
            return false;
        if (minimumAdapterVersion != null ? !minimumAdapterVersion.equals(that.minimumAdapterVersion) : that.minimumAdapterVersion != null)
            return false;
        if (maximumAdapterVersion != null ? !maximumAdapterVersion.equals(that.maximumAdapterVersion) : that.maximumAdapterVersion != null)
            return false;
        // List equality depends on order: the same versions listed in another order make the
        // configs unequal. HashMap equality for providerIds ignores order.
        if (blacklistedAdapterVersions != null ? !blacklistedAdapterVersions.equals(that.blacklistedAdapterVersions) : that.blacklistedAdapterVersions != null)
            return false;
        if (blacklistedProviderVersions != null ? !blacklistedProviderVersions.equals(that.blacklistedProviderVersions) : that.blacklistedProviderVersions != null)
            return false;
        // The double negation returns true when both maps are null or when they are equal.
        return !(providerIds != null ? !providerIds.equals(that.providerIds) : that.providerIds != null);

    }

    /**
     * Combines the same fields equals compares, each step multiplying the running total by 31, so
     * equal configs give equal hashes. Lists and maps hash by content, so mutating one while the
     * config sits in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + className.hashCode();
        result = 31 * result + (isEnabled ? 1 : 0);
        result = 31 * result + (isFuseAd ? 1 : 0);
        result = 31 * result + (isLoggingEnabled ? 1 : 0);
        result = 31 * result + (isServerToServer ? 1 : 0);
        result = 31 * result + (isVast ? 1 : 0);
        result = 31 * result + (isVideo ? 1 : 0);
        result = 31 * result + (isRewarded ? 1 : 0);
        result = 31 * result + (shouldPreload ? 1 : 0);
        result = 31 * result + rotateMode;
        // Folding the long example: a closeButtonDelay of 5000 has zero high bits, so it
        // contributes 5000.
        result = 31 * result + (int) (closeButtonDelay ^ (closeButtonDelay >>> 32));
        result = 31 * result + (returnToInterstitial ? 1 : 0);
        result = 31 * result + rewardTimer;
        result = 31 * result + backgroundColor;
        result = 31 * result + (maxVastFileSize != null ? maxVastFileSize.hashCode() : 0);
        result = 31 * result + (shouldValidateSchema ? 1 : 0);
        result = 31 * result + (minimumAdapterVersion != null ? minimumAdapterVersion.hashCode() : 0);
        result = 31 * result + (maximumAdapterVersion != null ? maximumAdapterVersion.hashCode() : 0);
        result = 31 * result + (blacklistedAdapterVersions != null ? blacklistedAdapterVersions.hashCode() : 0);
        result = 31 * result + (blacklistedProviderVersions != null ? blacklistedProviderVersions.hashCode() : 0);
        result = 31 * result + (providerIds != null ? providerIds.hashCode() : 0);
        result = 31 * result + timeout;
        result = 31 * result + mediaType;
        result = 31 * result + showAdTimeout;
        result = 31 * result + preloadAdTimeout;
        result = 31 * result + otherLoadingTimeout;
        result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
        result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
        result = 31 * result + vastCacheTimeout;
        result = 31 * result + initDelay;
        return result;
    }

    /**
     * Prints fields up to otherLoadingTimeout. sdkVersion, baseUrl, vastCacheTimeout and initDelay
     * do not appear, so two configs that print the same may still be unequal.
     */
    @Override
    public String toString() {
        return "AdAdapterConfig{" +
                "id=" + id +
                ", className='" + className + '\'' +
                ", isEnabled=" + isEnabled +
                ", isFuseAd=" + isFuseAd +
                ", isLoggingEnabled=" + isLoggingEnabled +
                ", isServerToServer=" + isServerToServer +
                ", isVast=" + isVast +
                ", isVideo=" + isVideo +
                ", isRewarded=" + isRewarded +
                ", shouldPreload=" + shouldPreload +
                ", rotateMode=" + rotateMode +
                ", closeButtonDelay=" + closeButtonDelay +
                ", returnToInterstitial=" + returnToInterstitial +
                ", rewardTimer=" + rewardTimer +
                ", backgroundColor=" + backgroundColor +
                ", maxVastFileSize='" + maxVastFileSize + '\'' +
                ", shouldValidateSchema=" + shouldValidateSchema +
                ", minimumAdapterVersion=" + minimumAdapterVersion +
                ", maximumAdapterVersion=" + maximumAdapterVersion +
                ", blacklistedAdapterVersions=" + blacklistedAdapterVersions +
                ", blacklistedProviderVersions=" + blacklistedProviderVersions +
                ", providerIds=" + providerIds +
                ", timeout=" + timeout +
                ", mediaType=" + mediaType +
                ", showAdTimeout=" + showAdTimeout +
                ", preloadAdTimeout=" + preloadAdTimeout +
                ", otherLoadingTimeout=" + otherLoadingTimeout +
                '}';
    }
}
