/*
 * Labels a load's cause with a fixed priority: Show 2, Preload 1, Other 0.
 */
package com.peltabex.mediation.ads.loading;

public enum LoadReason {
    Preload(1), Show(2), Other(0);

    private final int priority;

    LoadReason(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
