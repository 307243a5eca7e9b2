/*
 * Holds ad zones waiting to load in one list per LoadReason and hands them out from the
 * highest-priority non-empty list first. add drops a zone from every list below the highest one
 * holding it, and pop returns the zone with the reason of its list.
 */
package com.peltabex.mediation.ads.loading;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.AdZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class PrioritizedLoadReasonQueue {

    /**
     * Sorts higher priority first; Arrays.sort on objects is stable, so equal priorities keep
     * declaration order.
     */
    public static class LoadReasonComparator implements Comparator<LoadReason> {
        public int compare(LoadReason r1, LoadReason r2) {
            return r2.getPriority() - r1.getPriority();
        }
    }

    public static class QueuedZone {
        public final AdZone adZone;
        public final LoadReason loadReason;

        public QueuedZone(AdZone adZone, LoadReason loadReason) {
            this.adZone = adZone;
            this.loadReason = loadReason;
        }
    }

    /**
     * mQueues is set by its field initializer before this body runs, despite being declared below.
     */
    public PrioritizedLoadReasonQueue() {
        prioritySortedReasons = LoadReason.values().clone();
        Arrays.sort(prioritySortedReasons, new LoadReasonComparator());

        for(LoadReason r : LoadReason.values()) {
            mQueues.put(r, new ArrayList<AdZone>());
        }
    }

    /**
     * Walks reasons high to low: with Z queued under a low reason L, add(Z, H) puts Z at the front
     * of H and then removes it from L; add(Z, L) while Z sits in H leaves it only in H.
     */
    public void add(@NonNull AdZone zone, @NonNull LoadReason loadReason) {
        boolean alreadyQueued = false;
        for(LoadReason r : prioritySortedReasons) {
            ArrayList<AdZone> rQueue = mQueues.get(r);

            // If already queued, but just need to remove dupes
            if(alreadyQueued) {
                rQueue.remove(zone);
                continue;
            }

            // If loadReason matches current r, make sure its first in the queue
            if(r == loadReason) {
                rQueue.remove(zone);
                rQueue.add(0,zone);
            }

            // If the zone is in the queue, we want to remove dupes for other queues
            alreadyQueued = rQueue.contains(zone);
        }
    }

    @Nullable
    public QueuedZone pop() {
        for(LoadReason r : prioritySortedReasons) {
            ArrayList<AdZone> rQueue = mQueues.get(r);
            if(!rQueue.isEmpty()) {
                AdZone adZone = rQueue.remove(0);
                return new QueuedZone(adZone, r);
            }
        }
        return null;
    }

    @NonNull
    private final HashMap<LoadReason, ArrayList<AdZone>> mQueues = new HashMap<>(LoadReason.values().length);
    private final LoadReason[] prioritySortedReasons;

}
