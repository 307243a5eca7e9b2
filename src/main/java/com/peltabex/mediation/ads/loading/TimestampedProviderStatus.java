/*
 * Pairs a duration with an adapter load error in two final public fields, set only by the
 * constructor.
 */
package com.peltabex.mediation.ads.loading;

import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.model.AdapterLoadError;

public class TimestampedProviderStatus {
    public TimestampedProviderStatus(int duration, @NonNull AdapterLoadError error) {
        this.duration = duration;
        this.error = error;
    }

    public final int duration;
    public final AdapterLoadError error;
}
