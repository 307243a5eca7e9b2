package com.peltabex.mediation.ads.loading;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.model.AdLoadResult;
import com.peltabex.mediation.ads.model.FuseCheckAdError;
import com.peltabex.mediation.data.AdZone;

import java.util.Date;
import java.util.HashSet;

/**
 * Manages a single AdZoneLoaderTask. When one completes, runs the next one in the queue.
 * Queue is sorted based on LoadReason priority.
 */
public class AdLoader implements AdZoneLoaderTask.Listener {
    /**
     * Runs one zone task at a time. This limit is passed to the task and caps the adapters it
     * loads at once.
     */
    private static final int MAX_CONCURRENT_LOADS = 3;
    /**
     * Default zone timeout in milliseconds (10 seconds). setGlobalTimeout changes it only for
     * tasks created afterwards.
     */
    private static final int DEFAULT_ZONE_LOAD_TIME = 10000;

    private int mGlobalTimeout = DEFAULT_ZONE_LOAD_TIME;
    private final PrioritizedLoadReasonQueue mQueue;
    private @NonNull final AdZoneLoaderTask.Factory mTaskFactory;
    private @NonNull final AdAdapterCollection mAdAdapterCollection;
    private @Nullable AdZoneLoaderTask mCurrentTask;
    private @Nullable Listener mListener;

    public AdLoader(@NonNull AdAdapterCollection adAdapterCollection, @NonNull AdZoneLoaderTask.Factory taskFactory, @NonNull PrioritizedLoadReasonQueue queue) {
        mAdAdapterCollection = adAdapterCollection;
        mTaskFactory = taskFactory;
        mQueue = queue;
    }

    public synchronized void loadZone(@NonNull AdZone adZone, @NonNull LoadReason loadReason) {

        if (mCurrentTask != null) {

            // If load is requested for the same adZone currently being loaded,
            // just need to possibly upgrade priority
            if (mCurrentTask.getAdZone().equals(adZone)) {
                // The same zone is not restarted. Only its load reason may be raised.
                mCurrentTask.upgradeLoadReason(loadReason);
                return;
            }

            // If current task has a greater priority value than this load request,
            // Just add it to the queue and return.
            if (mCurrentTask.getLoadReason().getPriority() > loadReason.getPriority()) {
                mQueue.add(adZone, loadReason);
                return;
            }

            // OK, actually need to do the load now.
            // Add the current task to the queue to run after this one.
            mQueue.add(mCurrentTask.getAdZone(), mCurrentTask.getLoadReason());

            // Stop the task from running
            mCurrentTask.cancel();
        }

        // First check if we can actually even start loading.
        if (!adZone.getEnabled()) {
            // Not enabled
            AdLoadResult adLoadResult = new AdLoadResult(false, new Date().getTime(), 0L, FuseCheckAdError.CHECKAD_WATERFALL_DISABLED, new HashSet<>());
            // A disabled zone finishes at once with zero duration and an empty set. That also
            // drains the next queued zone.
            loaderFinished(adZone, adLoadResult);
        } else {
            // Run a task to load the zone
            mCurrentTask = mTaskFactory.newAdZoneLoaderTask(adZone, mAdAdapterCollection.getAdaptersForZone(adZone),MAX_CONCURRENT_LOADS, mGlobalTimeout, loadReason, this);
            mCurrentTask.start();
        }
    }

    @Nullable
    public AdZoneLoaderTask getCurrentTask() {
        return mCurrentTask;
    }

    /** CALLBACK FROM AdZoneLoaderTask **/

    @Override
    public void loaderFinished(AdZone adZone, AdLoadResult adLoadResult) {
        // Cleared before the listener and the queue pop, so loadZone sees the loader as idle.
        mCurrentTask = null;

        if (mListener != null) {
            mListener.didFinishLoadingAdZone(adZone, adLoadResult);
        }

        // See if anything else in queue.
        PrioritizedLoadReasonQueue.QueuedZone queuedZone = mQueue.pop();
        if (queuedZone != null) {
            // Each queued zone is restarted through loadZone. Zones that finish at once are
            // drained one inside another.
            loadZone(queuedZone.adZone, queuedZone.loadReason);
        }
    }

    public interface Listener {
        void didFinishLoadingAdZone(AdZone adZone, AdLoadResult adLoadResult);
    }
    
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }

    public void setGlobalTimeout(int milliseconds) {
        mGlobalTimeout = milliseconds;
    }
}
