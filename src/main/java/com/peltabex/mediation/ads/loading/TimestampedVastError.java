/*
 * Holds an adapter id, a VAST error code and a timestamp in public mutable fields; equals and
 * hashCode both use all three fields, so two records match only when every field matches.
 */
package com.peltabex.mediation.ads.loading;

public class TimestampedVastError {
    public int adapterId; //the id of the adapter that fetched the vast that errored
    public int vastError; //the vast error
    public long timestamp; //the requestTime + current duration when the vast error occured

    public TimestampedVastError(int adapterId, int vastError, long timestamp) {
        this.adapterId = adapterId;
        this.vastError = vastError;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimestampedVastError{");
        sb.append("adapterId=").append(adapterId);
        sb.append(", vastError=").append(vastError);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same runtime class, so an instance of a subclass never equals a
        // plain TimestampedVastError.
        if (o == null || getClass() != o.getClass()) return false;

        TimestampedVastError that = (TimestampedVastError) o;

        if (adapterId != that.adapterId) return false;
        if (vastError != that.vastError) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = adapterId;
        result = 31 * result + vastError;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, the same
        // value Long.hashCode gives.
        result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
        return result;
    }


}
