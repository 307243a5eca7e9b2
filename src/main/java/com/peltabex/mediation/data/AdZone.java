/*
 * Holds one ad zone's settings: an id, a lower-cased name, a provider waterfall built from an
 * ordered id array, a frequency and an enabled flag. It also has three public slots for a reward
 * and two offers, which can be set after construction. createFromValues builds a zone from a map
 * of string values, and map indexes an array of zones by name. equals and hashCode cover every
 * field, including the settable slots, so changing one after the zone is stored in a hash-based
 * collection changes its hash.
 */
package com.peltabex.mediation.data;

import com.peltabex.mediation.util.HashMapCaster;

import java.util.HashMap;

public class AdZone {

    public final int id;
    public final String name;
    public final Waterfall waterfall;
    public final int frequency;

    public Reward rewardedObject;
    public Offer IAPOfferObject;
    public Offer virtualGoodsOfferObject;

    private final boolean enabled;

    public AdZone(int id, String name, int[] orderedProviders, int freq, boolean enabled) {
        this.id = id;
        // Lower-casing here means every key produced by map is lower case. A null name stays null.
        this.name = name != null ? name.toLowerCase() : null;
        this.waterfall = new Waterfall(orderedProviders);
        this.frequency = freq;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "AdZone: " + id + ": " + name + ": " + waterfall.toString();
    }

    public static HashMap<String, AdZone> map(AdZone[] array) {
        HashMap<String, AdZone> adZoneHashMap = new HashMap<String, AdZone>(array.length);
        for (AdZone adZone : array) {
            // A later zone with the same name replaces an earlier one. Zones with a null name
            // share HashMap's single null key.
            adZoneHashMap.put(adZone.name, adZone);
        }
        return adZoneHashMap;
    }

    public static AdZone createFromValues(HashMap<String, String> values) {
        HashMapCaster hashMapCaster = new HashMapCaster(values);
        int id = hashMapCaster.getInt("id");
        String name = hashMapCaster.get("name");
        // "w" carries the ordered provider ids that become the waterfall.
        int[] providers = hashMapCaster.getIntArray("w");
        int frequency = hashMapCaster.getInt("freq");
        return new AdZone(id, name, providers, frequency, hashMapCaster.getBool("enabled"));
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdZone adZone = (AdZone) o;

        if (id != adZone.id) return false;
        if (frequency != adZone.frequency) return false;
        if (enabled != adZone.enabled) return false;
        if (name != null ? !name.equals(adZone.name) : adZone.name != null) return false;
        if (!waterfall.equals(adZone.waterfall)) return false;
        if (rewardedObject != null ? !rewardedObject.equals(adZone.rewardedObject) : adZone.rewardedObject != null)
            return false;
        if (IAPOfferObject != null ? !IAPOfferObject.equals(adZone.IAPOfferObject) : adZone.IAPOfferObject != null)
            return false;
        // The negated ternary returns true only when both virtual goods offers are null or equal.
        return !(virtualGoodsOfferObject != null ? !virtualGoodsOfferObject.equals(adZone.virtualGoodsOfferObject) : adZone.virtualGoodsOfferObject != null);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + waterfall.hashCode();
        result = 31 * result + (rewardedObject != null ? rewardedObject.hashCode() : 0);
        result = 31 * result + (IAPOfferObject != null ? IAPOfferObject.hashCode() : 0);
        result = 31 * result + (virtualGoodsOfferObject != null ? virtualGoodsOfferObject.hashCode() : 0);
        result = 31 * result + frequency;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

}
