package com.peltabex.mediation.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.data.Offer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Represents an ad display.
 */
public class AdDisplayOutcome {

    @NonNull
    public final ArrayList<Event> events;
    @Nullable
    private final AdAdapter adAdapter;
    @Nullable
    private final Offer offer;
    private final long startTime;

    /**
     * Sets up an AdDisplayOutcome based on a start time and some events.
     */
    public AdDisplayOutcome(long startTime, @NonNull AdDisplayOutcome.Event... events) {
        this(startTime, null, null, events);
    }

    /**
     * Sets up an AdDisplayOutcome based on an info in an ad adapter, Offer object, and some events.
     */
    public AdDisplayOutcome(long startTime,
                            @Nullable final Offer offer,
                            @Nullable final AdAdapter adAdapter,
                            @NonNull AdDisplayOutcome.Event... events) {
        // Copies the varargs into a new list that this outcome owns.
        ArrayList<Event> eventArrayList = new ArrayList<>();
        Collections.addAll(eventArrayList, events);
        this.events = eventArrayList;
        this.adAdapter = adAdapter;
        this.offer = offer;
        this.startTime = startTime;
    }

    public AdDisplayOutcome(long startTime,
                            @Nullable final Offer offer,
                            @Nullable final AdAdapter adAdapter,
                            @NonNull ArrayList<Event> events) {
        this.adAdapter = adAdapter;
        // The list is stored as given, not copied, so later changes by the caller show up in this
        // outcome and in its equality.
        this.events = events;
        this.offer = offer;
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdDisplayOutcome that = (AdDisplayOutcome) o;

        // Equality and hashCode use only the event list. Start time, offer and adapter are
        // ignored.
        return events.equals(that.events);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("AdDisplayOutcome{");
        result.append("events=[");

        for (Event e : events) {
            result.append("\t").append(e.toString()).append(",\n");
        }
        result.append("]}");

        return result.toString();
    }

    /**
     * Finds the first occurrence of the given event and returns it.
     */
    @Nullable
    private Event findEvent(@NonNull String eventName) {
        return findEvent(eventName, 0);
    }

    /**
     * Finds the nth occurrence of the given event and returns it.
     * @param eventName The name of the event, ie "ad_clicked"
     * @param occurrence The occurrence of the event to find, this is zero based, so if you are looking for the first, use 0
     * @return The {@link Event} represented in the outcome, or null if not found.
     */
    @Nullable
    private Event findEvent(@NonNull String eventName, int occurrence) {
        // index counts only events with the matching name, so occurrence is a position among those
        // events. A negative occurrence never matches and yields null.
        int index = 0;
        for (Event e : events) {
            if (e.event.equals(eventName)) {
                if (index == occurrence) {
                    return e;
                } else {
                    index++;
                }
            }
        }
        return null;
    }

    /**
     * Gets the time, as a long, that an event of the specified name first occurred.
     *
     * @param eventName The name of the event, ie "ad_clicked"
     * @return The time that the event occured,
     * or null
     */
    @Nullable
    public Long getEventTimestamp(@NonNull final String eventName) {
        return getEventTimestamp(eventName, 0);
    }

    /**
     * Gets the time, as a long, that an event of the specified name occurred.
     *
     * @param eventName The name of the event, ie "ad_clicked"
     * @param occurrence The occurrence of the event to find, this is zero based, so if you are looking for the first, use 0
     * @return The time that the event occurred,
     * or null
     */
    @Nullable
    public Long getEventTimestamp(@NonNull final String eventName, int occurrence) {
        Event e = findEvent(eventName, occurrence);
        // The float time is cast to long, dropping any fraction, so 12.9 becomes 12.
        return e == null ? null : (long) e.time;
    }

    /**
     * Returns the number of times an event with a given name occurred.
     * @param eventName The name of the event, ie "ad_clicked"
     * @return The number of times the event occurred
     */
    public int getEventCount(@NonNull final String eventName) {
        int count = 0;
        for (Event e : events) {
            if (e.event.equals(eventName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gets the context of the nth instance of a given event
     * @param eventName The name of the event, ie "ad_clicked"
     * @param occurrence The occurrence of the event to find, this is zero based, so if you are looking for the first of an event, use 0
     * @return The context associated or -1 if not found or no context was supplied
     */
    public int getEventContext(String eventName, int occurrence) {
        Event e = findEvent(eventName, occurrence);
        // A stored context of -1 cannot be told apart from a missing event or a missing context.
        if (e == null || e.context == null) {
            return -1;
        }
        return e.context;
    }

    private boolean hasEvent(@NonNull final String eventName) {
        return findEvent(eventName) != null;
    }

    @Override
    public int hashCode() {
        return events.hashCode();
    }

    /**
     * Returns whether the ad was actually shown.
     */
    public boolean didShowAd() {
        // A rejected pre-roll counts as not shown, even though no failure event is recorded for
        // it.
        return !hasEvent("ad_failed_to_display") && !hasEvent("preroll_rejected");
    }

    /**
     * Returns whether the ad was aborted
     */
    public boolean didAbortAd() {
        return hasEvent("ad_aborted");
    }

    /**
     * Returns whether a reward was earned. This means that the ad didn't fail to display and the reward earned
     * event occurred.
     */
    public boolean didEarnReward() {
        return !hasEvent("ad_failed_to_display") && hasEvent("reward_earned");
    }

    /**
     * Returns whether the ad was viewed through to its end.
     */
    public boolean didCompleteAd() {
        // The ad counts as complete when nothing failed and it either reported completion or was
        // never skipped. An outcome with neither event therefore counts as complete.
        return !hasEvent("ad_failed_to_display")
                && (hasEvent("ad_completed") || !hasEvent("ad_skipped"));
    }

    public boolean didClickAd() {
        return hasEvent("ad_clicked");
    }

    /**
     * Returns the ID of the adapter that was displayed.
     */
    @Nullable
    public Integer getAdapterId() {
        return adAdapter == null ? null : adAdapter.getID();
    }

    /**
     * Returns the media type of the adapter that was displayed.
     */
    @Nullable
    public Integer getAdapterMediaType() {
        return adAdapter == null ? null : adAdapter.getMediaType();
    }

    /**
     * Returns the ID of the asset that was displayed.
     */
    @Nullable
    public Integer getAssetId() {
        return adAdapter != null ? adAdapter.getCampaignId() : null;
    }

    /**
     * Returns the ID of the active campaign that was displayed.
     */
    @Nullable
    Integer getCampaignId() {
        return adAdapter != null ? adAdapter.getCampaignId() : null;
    }

    /**
     * Returns an enum corresponding to the first error that happened in this display, or null if none occurred.
     */
    @Nullable
    public AdDisplayError getError() {
        // Only the first failure event is consulted, and its error may itself be null.
        Event failure = findEvent("ad_failed_to_display");
        return failure != null ? failure.error : null;
    }

    /**
     * Returns the Offer object for the offer that was displayed, or null if none was displayed.
     */
    @Nullable
    public Offer getOffer() {
        return offer;
    }

    /**
     * Returns the start time of the ad display.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns whether this was a video ad.
     */
    public boolean wasVideoAd() {
        return adAdapter != null && adAdapter.isVideo();
    }

    public static class Event {
        /**
         * The time at which the event occurred.
         */
        public final float time;
        /**
         * The event type, e.g. ad_completed or ad_failed_to_display.
         */
        @NonNull
        public final String event;
        /**
         * An enum corresponding to the event type if it is an error, or null.
         */
        @Nullable
        public final AdDisplayError error;

        @Nullable
        public final Integer context;

        public Event(float time, @NonNull final String event) {
            this(time, event, null, null);
        }

        public Event(float time, @NonNull final String event, @Nullable AdDisplayError error) {
            this(time, event, error, null);
        }

        public Event(float time, @NonNull final String event, @Nullable AdDisplayError error, @Nullable Integer context) {
            this.time = time;
            this.event = event;
            this.error = error;
            this.context = context;
        }

        @Override
        public String toString() {
            // Error and context are left out of the text.
            final StringBuffer sb = new StringBuffer("Event{");
            sb.append("time=").append(time);
            sb.append(", event='").append(event).append('\'');
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Event event1 = (Event) o;

            // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike
            // ==. Error and context are not part of equality, so events differing only in those
            // are equal.
            return Float.compare(event1.time, time) == 0 && event.equals(event1.event);

        }

        @Override
        public int hashCode() {
            // -0.0f compares equal to +0.0f here, so both hash to 0. They are unequal under
            // equals, which only costs a hash collision.
            int result = (time != +0.0f ? Float.floatToIntBits(time) : 0);
            result = 31 * result + event.hashCode();
            return result;
        }
    }
}
