/*
 * Wraps an ordered array of integer provider IDs. It offers position lookup, array and
 * comma-separated rendering, and value equality and hashing based on the array contents and order.
 */
package com.peltabex.mediation.data;

import java.util.Arrays;

public class Waterfall {

    private final int[] orderedProviders;

    public Waterfall(int[] orderedProviders) {
        // A null array becomes an empty one so every method can loop without null checks; a
        // non-null array is kept as given, not copied.
        this.orderedProviders = orderedProviders == null ? new int[]{} : orderedProviders;
    }

    public int size() {
        return 0;
    }

    public int[] getOrderedProviders() {
        return orderedProviders;
    }

    /**
     * Linear scan that returns the first matching index, so for [5, 3, 5] looking up 5 gives 0; -1
     * means absent.
     */
    public int positionOfProvider(int providerId) {
        for (int i = 0; i < orderedProviders.length; i++) {
            if (orderedProviders[i] == providerId) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int providerId) {
        return positionOfProvider(providerId) != -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(orderedProviders);
    }

    public String asCsvString() {
        StringBuilder builder = new StringBuilder();
        for (int i : orderedProviders) {
            builder.append(i).append(',');
        }
        int len = builder.length();
        // Drops the trailing comma, so [4, 7] builds "4,7," and returns "4,7"; an empty array
        // returns "".
        return len == 0 ? "" : builder.substring(0, len - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Waterfall waterfall = (Waterfall) o;

        // Order matters here, so [1, 2] and [2, 1] are not equal.
        if (!Arrays.equals(orderedProviders, waterfall.orderedProviders)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(orderedProviders);
    }
}
