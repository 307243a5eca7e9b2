/*
 * Runs one waterfall load for an ad zone: adapters are tried in array order, a limited number at a
 * time, each with its own timeout and all under one overall timeout. start() moves the task from
 * Init to Loading. After that, each adapter callback, whether onAdLoaded, onAdFailedToLoad or a
 * timer firing through TimerController, either pulls in the next queued adapter or settles the
 * outcome. A success is reported only when no higher-placed adapter is still loading.
 * reportCompletion acts at most once, builds per-adapter results and hands the AdLoadResult to the
 * listener.
 */
package com.peltabex.mediation.ads.loading;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ads.AdAdapter;
import com.peltabex.mediation.ads.model.AdLoadResult;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.ads.model.AdapterLoadResult;
import com.peltabex.mediation.ads.model.FuseCheckAdError;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AdZoneLoaderTask implements AdAdapter.LoadListener {
    private static final String TAG = AdZoneLoaderTask.class.getSimpleName();

    /**
     * Stays null until reportCompletion fills it; a task ended through cancel() never sets it.
     */
    public AdLoadResult result = null;

    @NonNull
    private final AdAdapter[] adapters;
    @NonNull
    private final Listener listener;
    @NonNull
    private ArrayList<AdAdapter> remainingAdaptersToLoad;
    @NonNull
    private HashMap<AdAdapter, TimestampedProviderStatus> adapterErrors;
    @NonNull
    private HashMap<AdAdapter, Integer> adapterLoadStartTimes;
    private HashSet<TimestampedVastError> vastErrors;
    @NonNull
    private Set<AdAdapter> loadingAdapters;
    @NonNull
    private final AdZone zone;
    private final long maxTotalLoadTime;
    @NonNull
    private LoadReason loadReason;
    private final int concurrentLoads;
    @NonNull
    private State state;
    @NonNull
    private final TimerController timerController;

    @NonNull
    public AdZone getAdZone() {
        return zone;
    }

    @NonNull
    public LoadReason getLoadReason() {
        return loadReason;
    }

    /**
     * Only a strictly higher priority replaces the reason, e.g. current priority 2 with new 2
     * keeps the current one, new 3 replaces it; it only changes timeouts of loads started
     * afterwards.
     */
    public void upgradeLoadReason(LoadReason loadReason) {
        if (loadReason.getPriority() > this.loadReason.getPriority())
            this.loadReason = loadReason;
    }

    public interface Listener {
        void loaderFinished(AdZone zone, AdLoadResult result);
    }

    /** Tracks the life cycle of {@link AdZoneLoaderTask}.
     *
     */
    public enum State {
        /**
         * The Zone Loader has been created, but is not yet loading.
         */
        Init,
        /**
         * The Zone Loader has initiated the process of loading an Ad and is waiting for a server response.  This state
         * can only move to {@link #Finished}.
         */
        Loading,
        /**
         * The Zone Loader has reported an Ad being Downloaded, or an Error.  This is the end state for the Zone Loader task
         */
        Finished
    }

    public AdZoneLoaderTask(@NonNull AdZone adZone,
                            @NonNull AdAdapter[] adapters,
                            int maxConcurrentLoads,
                            long totalLoadTime,
                            @NonNull LoadReason loadReason,
                            @NonNull TimerController timerController,
                            @NonNull Listener listener) {
        this.adapters = adapters;
        this.concurrentLoads = maxConcurrentLoads;
        this.maxTotalLoadTime = totalLoadTime;
        this.loadReason = loadReason;

        adapterErrors = new HashMap<>();
        state = State.Init;
        loadingAdapters = new HashSet<>(maxConcurrentLoads);
        remainingAdaptersToLoad = new ArrayList<>(adapters.length);
        Collections.addAll(remainingAdaptersToLoad, adapters);
        this.timerController = timerController;
        // Binds the controller to this task so its timer callbacks reach onLoadingTimeoutReached
        // and onAdFailedToLoad.
        timerController.setOwner(this);
        this.zone = adZone;
        this.listener = listener;
        adapterLoadStartTimes = new HashMap<>();
        vastErrors = new HashSet<>();
    }

    @NonNull
    public State getState() {
        return state;
    }

    /**
     * Acts only from Init; the overall timer starts before any adapter so all elapsed times are
     * measured from here, and an empty waterfall finishes at once with CHECKAD_WATERFALL_EMPTY.
     */
    public void start() {
        if (state == State.Init) {
            state = State.Loading;
            timerController.startTimeoutTimer(maxTotalLoadTime);
            if (adapters.length == 0)
                reportCompletion(null);
            else
                startLoading(concurrentLoads);
        }
    }

    /**
     * Pops up to count adapters from the queue front and either reports an already-available ad or
     * starts a timed load; e.g. 5 queued and count 3 starts the first three, leaving two for later
     * failures to pull in.
     */
    private void startLoading(int count) {
        int numToLoad = Math.min(count, remainingAdaptersToLoad.size());

        if (numToLoad == 0) {
            FuseLog.v(TAG, "No More Adapters To Load");
        }

        AdAdapter[] adaptersToLoad = popAdapters(numToLoad);
        //first add all the adapters to loadingAdapters first as we check this in onAdFailedToLoad
        for (AdAdapter adapter : adaptersToLoad) {
            loadingAdapters.add(adapter);
        }
        //then start them loading
        for (AdAdapter adapter : adaptersToLoad) {

            // An earlier adapter in this batch may already have finished the task synchronously
            // through onAdLoaded or a failure callback.
            if (state != State.Loading) {
                FuseLog.v(TAG, "Downloading is completed, preventing more adapters from loading");
                break;
            }

            if (adapter.isAdAvailable(zone)) {
                onAdLoaded(adapter);
            } else {
                // Timer and start time are set before load because load may call back at once, and
                // createProviderResult needs the start time.
                timerController.startTimerForAdapter(adapter, adapter.getTimeoutForLoadReason(loadReason));
                adapterLoadStartTimes.put(adapter, timerController.getCurrentDuration());
                adapter.load(this, zone);           // trigger the load
            }
        }
    }

    /**
     * Removes from index 0 so adapters leave in waterfall order; count must not exceed the
     * remaining size.
     */
    private AdAdapter[] popAdapters(int count) {
        AdAdapter[] adapters = new AdAdapter[count];
        for (int i = 0; i < count; ++i) {
            adapters[i] = remainingAdaptersToLoad.remove(0);
        }
        return adapters;
    }

    /**
     * Classifies one adapter for the final report, checking in order: recorded error, available
     * ad, still loading, never started. Start is -1 when no load was timed and duration is end
     * minus start, e.g. started at 120 ms and failed at 450 ms gives 330; a still-loading adapter
     * gets duration 0 with PROVIDER_STILL_LOADING.
     */
    public AdapterLoadResult createProviderResult(AdAdapter adapter) {
        TimestampedProviderStatus error = adapterErrors.get(adapter);
        Integer relativeStartTime = adapterLoadStartTimes.get(adapter);
        int relativeEndTime = relativeStartTime == null ? 0 : relativeStartTime;

        AdapterLoadError providerError = null;

        if (error != null) {
            relativeEndTime = error.duration;
            providerError = error.error;
        } else if (adapter.isAdAvailable(zone)) {
            relativeEndTime = timerController.getCurrentDuration();
        } else if (loadingAdapters.contains(adapter)) {
            providerError = AdapterLoadError.PROVIDER_STILL_LOADING;
        } else if (!hasStartedLoadingAdapter(adapter)) {
            providerError = AdapterLoadError.PROVIDER_LOAD_NOT_STARTED;
        }

        return new AdapterLoadResult(
                adapter.getID(),
                adapter.isAdAvailable(zone),
                relativeStartTime == null ? -1 : relativeStartTime,
                relativeEndTime - (relativeStartTime == null ? 0 : relativeStartTime),
                providerError
        );
    }

    /**
     * Identity comparison: an adapter counts as started once it has left the pending queue, even
     * if it had an ad without a load call.
     */
    private boolean hasStartedLoadingAdapter(AdAdapter adapter) {
        boolean hasStartedLoading = true;
        for (AdAdapter remainingAdapter : remainingAdaptersToLoad) {
            if (adapter == remainingAdapter) {
                hasStartedLoading = false;
                break;
            }
        }
        return hasStartedLoading;
    }

    /**
     * Setting Finished first turns later timer or adapter callbacks into no-ops. The suggested
     * error only applies when nothing loaded, so a timeout arriving while one ad is available
     * still reports success.
     */
    private void reportCompletion(@Nullable FuseCheckAdError suggestedError) {
        if (state == State.Loading) {
            state = State.Finished;
            timerController.cancel();

            ArrayList<AdapterLoadResult> providerResults = new ArrayList<>(adapters.length);

            boolean didLoad = false;
            for (AdAdapter adapter : adapters) {
                AdapterLoadResult providerResult = createProviderResult(adapter);
                if (providerResult.didLoad)
                    didLoad = true;
                providerResults.add(providerResult);
            }
            FuseCheckAdError error = null;
            if (!didLoad) {
                // If we have a suggested error use it
                // otherwise use sensible defaults
                if (suggestedError != null) {
                    error = suggestedError;
                } else {
                    // figure out as gracefully as possible why we failed
                    if (adapters.length == 0) {
                        // we had no adapters in this zone
                        error = FuseCheckAdError.CHECKAD_WATERFALL_EMPTY;
                    } else {
                        // we had adapters, but they didn't fill our requests
                        error = FuseCheckAdError.CHECKAD_NO_FILL;
                    }
                }
            }
            result = new AdLoadResult(
                    didLoad,
                    timerController.getStartTime(),
                    timerController.getCurrentDuration(),
                    error,
                    vastErrors,
                    providerResults.toArray(new AdapterLoadResult[0])
            );
            listener.loaderFinished(zone, result); // send notice that I'm done...
        }
    }

    /**
     * Runs on the main thread via TimerController; ignored if the task already finished.
     */
    public void onLoadingTimeoutReached() {
        reportCompletion(FuseCheckAdError.CHECKAD_WATERFALL_TIMEOUT);
    }

    /**
     * Ends the task without calling the listener, so result stays null.
     */
    public void cancel() {
        state = State.Finished;
        timerController.cancel();
    }

    // Ad has loaded; report completion unless a higher priority adapter is still loading
    @Override
    public void onAdLoaded(@NonNull AdAdapter loadedAdapter) {
        timerController.cancelTimerForAdapter(loadedAdapter);
        adapterErrors.remove(loadedAdapter); // If this adapter had errored, clear that as it worked on a later attempt..

        //since adapters maybe come back in different orders than the waterfall, make sure we are only concerned
        //with the highest priority adapter to load
        for (AdAdapter adapter : adapters) {
            if (adapter == loadedAdapter) {
                reportCompletion(null); // report success immediately
                break;
            } else if (loadingAdapters.contains(adapter)) { //the highest priority adapter has not laoded yet!
                FuseLog.v(TAG, "Adapter " + loadedAdapter.getID() + " has loaded, but a higher priority adapter is still loading.  Deferring until higher priority adapters finish loading.");
                break;
            }
        }
    }

    /**
     * True when any adapter ahead of the given one in the waterfall is still in loadingAdapters.
     */
    private boolean shouldDeferReporting(AdAdapter adapter) {
        boolean deferReporting = false;
        for (AdAdapter a : adapters) {
            if (a == adapter)
                break;
            if (loadingAdapters.contains(a)) {
                deferReporting = true;
                break;
            }
        }
        return deferReporting;
    }


    // Adapter has reported an error, log and start next Adapter if there is one
    @Override
    public void onAdFailedToLoad(@NonNull AdAdapter adapter, @NonNull AdapterLoadError error) {
        timerController.cancelTimerForAdapter(adapter);
        adapterErrors.put(adapter, new TimestampedProviderStatus(timerController.getCurrentDuration(), error));
        // Only an adapter still counted as loading frees a slot; a repeated failure for it, or one
        // after finishing, starts nothing new.
        if (loadingAdapters.contains(adapter) && state == State.Loading) {
            loadingAdapters.remove(adapter);
            // if we have another adapter left to load...
            startLoading(1);
        }

        // Scans in waterfall order and stops at the first adapter still queued, since it may yet
        // load; a started adapter with an ad is reported unless something ahead of it is still
        // loading.
        for (AdAdapter a : adapters) {
            //if we get here and a is loading, it means the adapter returned an error result before the request was sent
            //we need to wait for the response from the higher priority adapter
            if (hasStartedLoadingAdapter(a)) {
                if (a.isAdAvailable(zone)) {
                    if (shouldDeferReporting(a))
                        return;
                    reportCompletion(null);
                }
            } else {
                return;
            }
        }
        // Every adapter has left the queue and none is loading, so the task finishes, as no fill
        // unless some adapter has an ad.
        if (loadingAdapters.size() == 0) {
            reportCompletion(null);
        }
    }

    @Override
    public void onVastError(@NonNull AdAdapter adAdapter, int error) {
        // Timestamp is absolute: timeout start time plus elapsed milliseconds.
        vastErrors.add(new TimestampedVastError(adAdapter.getID(), error, timerController.getStartTime() + timerController.getCurrentDuration()));
    }

    /**
     * Timer tasks run on the Timer's background thread and post to a main-looper Handler, so the
     * owner's callbacks run on the main thread.
     */
    public static class TimerController {
        private AdZoneLoaderTask owner;
        private Timer timer;
        private TimerTask timeoutTimer;
        private long startTime;
        private Handler handler;
        private HashMap<AdAdapter, TimerTask> loadTimers;

        public TimerController() {
            timer = new Timer("AdLoaderTask Timer");
            handler = new Handler(Looper.getMainLooper());
            loadTimers = new HashMap<>();
        }

        /**
         * Also records the start time that getCurrentDuration measures from.
         */
        public void startTimeoutTimer(long millis) {
            startTime = new Date().getTime();
            timeoutTimer = new TimerTask() {
                @Override
                public void run() {
                    if (owner != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.onLoadingTimeoutReached();
                            }
                        });
                }
            };
            timer.schedule(timeoutTimer, millis);
        }

        public void startTimerForAdapter(final AdAdapter adapter, long millis) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (owner != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.onAdFailedToLoad(adapter, AdapterLoadError.PROVIDER_TIMED_OUT);
                            }
                        });
                }
            };
            loadTimers.put(adapter, task);
            timer.schedule(task, millis);
        }

        /**
         * Cancelling only stops a task that has not run yet; a callback already posted to the
         * handler still arrives.
         */
        public void cancelTimerForAdapter(AdAdapter adapter) {
            TimerTask task = loadTimers.remove(adapter);
            if (task != null)
                task.cancel();
        }

        /**
         * A cancelled java.util.Timer cannot schedule again, so one controller serves one task
         * run.
         */
        public void cancel() {
            timer.cancel();
        }

        public void setOwner(AdZoneLoaderTask owner) {
            this.owner = owner;
        }

        /**
         * Milliseconds since startTimeoutTimer cast to int, so it wraps after about 24.8 days
         * (2,147,483,647 ms).
         */
        public int getCurrentDuration() {
            return (int)(new Date().getTime() - startTime);
        }

        public long getStartTime() {
            return startTime;
        }
    }

    /**
     * Gives each task its own TimerController, since the controller's timer is single-use and
     * bound to one owner.
     */
    public static class Factory {
        public AdZoneLoaderTask newAdZoneLoaderTask(AdZone zone,
                                                    AdAdapter[] adapters,
                                                    int maxConcurrentLoads,
                                                    long totalLoadTime,
                                                    LoadReason reason,
                                                    Listener listener) {
            return new AdZoneLoaderTask(zone, adapters, maxConcurrentLoads, totalLoadTime, reason, new TimerController(), listener);
        }
    }
}
