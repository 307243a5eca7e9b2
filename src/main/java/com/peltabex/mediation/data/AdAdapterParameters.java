/*
 * Bundles an adapter id with three string maps: values, beacons and end card. Value equality
 * covers all four parts. The factory method takes the id from the values map itself.
 */
package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.HashMap;

public class AdAdapterParameters {
    public final int id;

    @NonNull
    public final HashMap<String, String> values;
    @NonNull
    public final HashMap<String, String> beacons;
    @NonNull
    public final HashMap<String, String> endCard;

    /**
     * The maps are stored by reference, not copied. Later changes to a caller's map show up here
     * and change equals and hashCode results.
     */
    public AdAdapterParameters(int id,
                               @NonNull HashMap<String, String> values,
                               @Nullable HashMap<String, String> beacons,
                               @Nullable HashMap<String, String> endCard) {
        this.id = id;
        this.values = values;
        // Null beacons or end card maps become empty maps. This lets equals and hashCode
        // dereference them without null checks failing.
        this.beacons = beacons != null ? beacons : new HashMap<String, String>();
        this.endCard = endCard != null ? endCard : new HashMap<String, String>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdAdapterParameters that = (AdAdapterParameters) o;

        if (id != that.id) return false;
        // Equality compares map contents, not map identity. The values map is relied on to be
        // non-null here, as its annotation states.
        if (!values.equals(that.values)) return false;
        if (!beacons.equals(that.beacons)) return false;
        return endCard.equals(that.endCard);

    }

    @Override
    public int hashCode() {
        // Combines the id and the hash of each map using the usual 31-multiplier scheme. It stays
        // consistent with equals over the same four parts.
        int result = id;
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (beacons != null ? beacons.hashCode() : 0);
        result = 31 * result + (endCard != null ? endCard.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AdAdapterParameters{" +
                "id=" + id +
                ", values=" + values +
                ", beacons=" + beacons +
                ", endCard=" + endCard +
                '}';
    }

    public static AdAdapterParameters createFromValues(HashMap<String, String> adapterParamValues,
                                                       HashMap<String, String> beacons,
                                                       HashMap<String, String> endcard) {
        HashMapCaster caster = new HashMapCaster(adapterParamValues);
        // The id is read through HashMapCaster from the "t" entry of the same values map that is
        // then stored.
        return new AdAdapterParameters(caster.getInt("t"), adapterParamValues, beacons, endcard);
    }
}
