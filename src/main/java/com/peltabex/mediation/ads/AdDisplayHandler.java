/*
 * Runs one ad display at a time and reports each result to a single optional listener. displayAd
 * first clears any active request whose start time is at least a minute old by aborting it. It
 * then checks that the zone is enabled, passes the frequency cap and has an available adapter, and
 * reads display settings from the options map. With these it builds a request through the factory
 * and starts it. The request calls back into onAdDisplayFinished, onAdDidDisplay and
 * reportUrlToOpen. These forward to the listener, and the first also clears mCurrentDisplay so the
 * next display may start.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.TimestampProvider;

import java.util.HashMap;

/**
 * Helps display an ad for a zone and reports the outcome to a listener.
 */
public class AdDisplayHandler {

    /**
     * Fallback button texts, used whenever the options map is null or lacks the matching text key.
     */
    public static final String DEFAULT_PREROLL_ACCEPT = "Yes please!";
    public static final String DEFAULT_PREROLL_REJECT = "No thanks";
    public static final String DEFAULT_POSTROLL_CONTINUE = "Continue";

    private static final String TAG = "AdDisplayHandler";
    /**
     * 60 * 1000 = 60000; a request whose start time is this old or older counts as dead and may be
     * replaced.
     */
    public static final long DISPLAY_REQUEST_CONSIDERED_DEAD_MS = 60 * 1000;


    @NonNull
    private final Activity mActivity;
    @Nullable
    private Listener mListener;
    @Nullable
    private AdDisplayRequest mCurrentDisplay;
    @NonNull
    private final AdAdapterCollection mAdAdapterCollection;
    @NonNull
    private final AdDisplayRequest.Factory mAdDisplayRequestFactory;
    @NonNull
    private final TimestampProvider mTimestampProvider;
    @NonNull
    private final FrequencyCapper mFrequencyCapper;

    public AdDisplayHandler(@NonNull final Activity activity,
                            @NonNull final AdAdapterCollection adAdapterCollection,
                            @NonNull final AdDisplayRequest.Factory adDisplayRequestFactory,
                            @NonNull final TimestampProvider timestampProvider) {
        // Each handler built this way gets its own capper, so frequency counts start fresh with
        // the handler.
        this(activity, adAdapterCollection, adDisplayRequestFactory, timestampProvider, new FrequencyCapper());
    }

    public AdDisplayHandler(@NonNull final Activity activity,
                     @NonNull final AdAdapterCollection adAdapterCollection,
                     @NonNull final AdDisplayRequest.Factory adDisplayRequestFactory,
                     @NonNull final TimestampProvider timestampProvider,
                     @NonNull final FrequencyCapper frequencyCapper) {
        mActivity = activity;
        mAdAdapterCollection = adAdapterCollection;
        mAdDisplayRequestFactory = adDisplayRequestFactory;
        mTimestampProvider = timestampProvider;
        mFrequencyCapper = frequencyCapper;
    }

    /**
     * A request older than the dead limit reports false here even while mCurrentDisplay still
     * holds it.
     */
    public boolean isCurrentlyDisplaying() {
        return isCurrentDisplayValid();
    }

    private boolean isCurrentDisplayValid() {
        // Example: start time 1000 stays valid while now is below 61000 and becomes dead at 61000.
        return mCurrentDisplay != null && mTimestampProvider.get() < mCurrentDisplay.getStartTime() + DISPLAY_REQUEST_CONSIDERED_DEAD_MS;
    }


    public void displayAd(@NonNull final AdZone zone, @Nullable HashMap<String, String> options) {
        if (mCurrentDisplay != null) {
            if (isCurrentDisplayValid()) {
                FuseLog.public_w(TAG, "Tried to display an ad while another display request is active, ignoring");
                return;
            } else {
                FuseLog.public_w(TAG,
                        "Tried to display an ad while another display request is active. "
                                + "However the request is older than " + DISPLAY_REQUEST_CONSIDERED_DEAD_MS + " ms.\n"
                                + "This could be caused by a singleTask activity in your app or incorrect SDK integration.\n"
                                + "Proceeding with showing a new ad.");
                // The stale request is aborted before a new one is built so two requests never run
                // together.
                mCurrentDisplay.abort();
            }
        }

        // The enabled check runs before the frequency check, so attempts on a disabled zone never
        // advance its counter.
        if (!zone.getEnabled()) {
            if (mListener != null) {
                AdDisplayOutcome outcome = new AdDisplayOutcome(
                        mTimestampProvider.get(),
                        new AdDisplayOutcome.Event(
                                0,
                                "ad_failed_to_display",
                                AdDisplayError.ZoneDisabled
                        )
                );
                mListener.onAdDisplayFinished(zone, outcome);
            }
            return;
        } if (!mFrequencyCapper.shouldDisplayBasedOnFrequency(zone)) {
            FuseLog.i(TAG, "Ad display blocked due to frequency cap");
            return;
        }

        // This runs after the frequency check, so an attempt with no loaded adapter has already
        // used up a counter step.
        AdAdapter adapter = mAdAdapterCollection.getTopAvailableAdapterForZone(zone);
        if (adapter == null) {
            if (mListener != null) {
                AdDisplayOutcome outcome = new AdDisplayOutcome(
                        mTimestampProvider.get(),
                        new AdDisplayOutcome.Event(
                                0,
                                "ad_failed_to_display",
                                AdDisplayError.ZoneNotLoaded
                        )
                );
                mListener.onAdDisplayFinished(zone, outcome);
            }
            return;
        }

        String preRollAcceptText = null;
        String preRollRejectText = null;
        String postRollContinueText = null;
        boolean showPrerollIfReward = true;
        boolean showPostrollIfReward = true;
        boolean handleUrlsManually = false;

        if (options != null) {
            // parseBoolean is true only for "true" in any case; a missing key gives false.
            handleUrlsManually = Boolean.parseBoolean(options.get("FuseSDKOption_HandleAdURLs"));
            preRollAcceptText = options.get("FuseRewardedOptionKey_PreRollYesButtonText");
            preRollRejectText = options.get("FuseRewardedOptionKey_PreRollNoButtonText");
            postRollContinueText = options.get("FuseRewardedOptionKey_PostRollContinueButtonText");
            String preRollString = options.get("FuseRewardedAdOptionKey_ShowPreRoll");

            // The pre-roll stays on unless the key is present with a value other than "true", e.g.
            // "false" or "no".
            if (preRollString == null || preRollString.equalsIgnoreCase("true")) {
                showPrerollIfReward = true;
            } else {
                showPrerollIfReward = false;
            }
            String postRollString = options.get("FuseRewardedAdOptionKey_ShowPostRoll");
            if (postRollString == null || postRollString.equalsIgnoreCase("true")) {
                showPostrollIfReward = true;
            } else {
                showPostrollIfReward = false;
            }
        }

        if (preRollAcceptText == null) {
            preRollAcceptText = DEFAULT_PREROLL_ACCEPT;
        }

        if (preRollRejectText == null) {
            preRollRejectText = DEFAULT_PREROLL_REJECT;
        }

        if (postRollContinueText == null) {
            postRollContinueText = DEFAULT_POSTROLL_CONTINUE;
        }


        boolean isRewarded = adapter.isRewarded();

        Integer containerBackgroundColor = null;
        try {
            if (options != null) {
                // Integer.parseInt throws NumberFormatException on null as well as on non-decimal
                // text such as "#FF0000", so a missing or malformed color ends up as null.
                containerBackgroundColor = Integer.parseInt(options.get("FuseSDKOption_ContainerBackgroundColor"));
            }
        } catch (NumberFormatException e) {
            containerBackgroundColor = null;
        }

        // Pre-roll and post-roll are requested only for rewarded adapters; for a non-rewarded one
        // both flags are false whatever the options say.
        mCurrentDisplay = mAdDisplayRequestFactory.create(
                adapter,
                zone,
                isRewarded && showPrerollIfReward ,
                preRollAcceptText,
                preRollRejectText,
                isRewarded && showPostrollIfReward,
                postRollContinueText,
                handleUrlsManually,
                containerBackgroundColor,
                this
        );
        mCurrentDisplay.display(mActivity, mTimestampProvider.get());
    }

    /**
     * This clears the current request whichever request calls it, and reports the zone that the
     * calling request carries.
     */
    public void onAdDisplayFinished(@NonNull AdDisplayRequest adDisplayRequest, @NonNull AdDisplayOutcome result) {
        mCurrentDisplay = null;
        if (mListener != null) {
            mListener.onAdDisplayFinished(adDisplayRequest.getAdZone(), result);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }

    /**
     * When no listener is set, the URL is dropped.
     */
    public void reportUrlToOpen(@NonNull String url) {

        if (mListener != null) {
            mListener.reportUrlToOpen(url);
        }

    }

    public void onAdDidDisplay(@NonNull AdDisplayRequest adDisplayRequest, int adapterId, int mediaType) {
        // The reference comparison ignores callbacks from any request other than the current one,
        // such as one that was aborted or already finished.
        if (adDisplayRequest == mCurrentDisplay && mListener != null) {
            mListener.onAdDidDisplay(adapterId, mediaType);
        }
    }

    public interface Listener {
        /**
         * Called when an ad finishes being displayed, the zone is included for convenience.
         */
        void onAdDisplayFinished(@NonNull AdZone zone, @NonNull AdDisplayOutcome result);

        /**
         * Called when the ad requests a URL to be opened.
         */
        void reportUrlToOpen(@NonNull final String url);

        /**
         * Called when an ad is seen.
         */
        void onAdDidDisplay(int adapterId, int mediaType);
    }

    /**
     * Lets a zone display on its first attempt and then once every frequency attempts after that.
     */
    public static class FrequencyCapper {
        @NonNull
        final HashMap<String, Integer> mFrequencyCounters = new HashMap<>();

        boolean shouldDisplayBasedOnFrequency(@NonNull final AdZone adZone) {
            Integer counter = mFrequencyCounters.get(adZone.name);
            if (counter == null) {
                // The first call starts at frequency itself, so frequency % frequency is 0 and the
                // ad shows. Example with frequency 3: counters 3, 4, 5, 6, 7 show on the first and
                // fourth calls only.
                counter = adZone.frequency;
            } else {
                counter = counter + 1;
            }
            mFrequencyCounters.put(adZone.name, counter);
            return counter % adZone.frequency == 0;
        }
    }

}
