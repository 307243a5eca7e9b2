/*
 * Describes a message dialog: title, body, three button labels, an action string and the rules for
 * when it appears. createFromValues turns a map of string values into a Message. It returns null
 * unless the id is non-negative and all six strings are non-empty, so instances from that path
 * honour the @NonNull fields. getShownCountKey and getSkippedCountKey give per-id names under
 * which callers can keep counters. shouldBeShown takes those counter values and decides whether to
 * display the message now.
 */
package com.peltabex.mediation.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.util.HashMapCaster;
import com.peltabex.mediation.util.StringUtil;

import java.util.HashMap;

public class Message {
    public final int id;
    @NonNull
    public final String title;
    @NonNull
    public final String body;
    @NonNull
    public final String cancelTitle;
    @NonNull
    public final String action;
    @NonNull
    public final String actionTitle;
    @NonNull
    public final String okTitle;
    public final boolean sticky;
    /**
     * Number of skips that must accumulate before the message may appear; shouldBeShown compares
     * it with the skipped count.
     */
    public final int showOnView;
    public final boolean isUrl;
    public final boolean mandatory;
    public final boolean upgrade;
    /**
     * Upper bound on shows; once the shown count reaches it, only a sticky message is still shown.
     */
    public final int maxViews;


    public Message(int id, boolean sticky, int showOnView, boolean isUrl, boolean mandatory, boolean upgrade, int maxViews, @NonNull String title, @NonNull String body, @NonNull String cancelTitle, @NonNull String action, @NonNull String actionTitle, @NonNull String okTitle) {
        this.id = id;
        this.sticky = sticky;
        this.showOnView = showOnView;
        this.isUrl = isUrl;
        this.mandatory = mandatory;
        this.upgrade = upgrade;
        this.maxViews = maxViews;
        this.title = title;
        this.body = body;
        this.cancelTitle = cancelTitle;
        this.action = action;
        this.actionTitle = actionTitle;
        this.okTitle = okTitle;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Message{");
        sb.append("id=").append(id);
        sb.append(", sticky=").append(sticky);
        sb.append(", showOnView=").append(showOnView);
        sb.append(", isUrl=").append(isUrl);
        sb.append(", mandatory=").append(mandatory);
        sb.append(", upgrade=").append(upgrade);
        sb.append(", maxViews=").append(maxViews);
        sb.append(", title='").append(title).append('\'');
        sb.append(", body='").append(body).append('\'');
        sb.append(", cancelTitle='").append(cancelTitle).append('\'');
        sb.append(", action='").append(action).append('\'');
        sb.append(", actionTitle='").append(actionTitle).append('\'');
        sb.append(", okTitle='").append(okTitle).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getID() {
        return id;
    }

    /**
     * For id 7 this yields "MESSAGE_SHOWN_COUNT_7", so two messages with the same id would share
     * one counter.
     */
    public String getShownCountKey() {
        return "MESSAGE_SHOWN_COUNT_" + id;
    }

    public String getSkippedCountKey() {
        return "MESSAGE_SKIPPED_COUNT_" + id;
    }

    @Nullable
    public static Message createFromValues(HashMap<String, String> values) {
        HashMapCaster caster = new HashMapCaster(values);

        // The -1 fallback means that when no id is read, the id < 0 check below rejects the
        // message.
        int id = caster.getInt("id", -1);
        String title = caster.get("title");
        String body = caster.get("body");
        String cancelTitle = caster.get("cancel_title");
        String action = caster.get("action");
        String actionTitle = caster.get("action_title");
        String okTitle = caster.get("ok_title");

        // Required fields are validated before the optional ones are read; any failure yields null
        // instead of a partly filled instance.
        if (id < 0 || StringUtil.isNullOrEmpty(title) || StringUtil.isNullOrEmpty(body)
            || StringUtil.isNullOrEmpty(cancelTitle)
            || StringUtil.isNullOrEmpty(action) || StringUtil.isNullOrEmpty(actionTitle)
            || StringUtil.isNullOrEmpty(okTitle)) {
            return null;
        }

        // The optional flags and counts are not validated; showOnView and maxViews go straight
        // into shouldBeShown.
        boolean sticky = caster.getBool("sticky");
        int showOnView = caster.getInt("show_on_view");
        boolean isUrl = caster.getBool("is_url");
        boolean mandatory = caster.getBool("mandatory");
        boolean upgrade = caster.getBool("upgrade");
        int maxViews = caster.getInt("max_views");

        return new Message(id, sticky, showOnView, isUrl, mandatory, upgrade, maxViews,
            title, body, cancelTitle, action, actionTitle, okTitle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // The string fields are dereferenced without null checks, relying on the @NonNull
        // contract; a null string passed to the constructor would make equals and hashCode throw.
        return id == message.id
            && sticky == message.sticky
            && showOnView == message.showOnView
            && isUrl == message.isUrl
            && mandatory == message.mandatory
            && upgrade == message.upgrade
            && maxViews == message.maxViews
            && title.equals(message.title)
            && body.equals(message.body)
            && cancelTitle.equals(message.cancelTitle)
            && action.equals(message.action)
            && actionTitle.equals(message.actionTitle)
            && okTitle.equals(message.okTitle);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (sticky ? 1 : 0);
        result = 31 * result + showOnView;
        result = 31 * result + (isUrl ? 1 : 0);
        result = 31 * result + (mandatory ? 1 : 0);
        result = 31 * result + (upgrade ? 1 : 0);
        result = 31 * result + maxViews;
        result = 31 * result + title.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + cancelTitle.hashCode();
        result = 31 * result + action.hashCode();
        result = 31 * result + actionTitle.hashCode();
        result = 31 * result + okTitle.hashCode();
        return result;
    }

    /**
     * With sticky false, showOnView 3 and maxViews 2: skipped 2 gives false, skipped 3 with shown
     * 1 gives true, skipped 3 with shown 2 gives false. Sticky returns true whatever the counts.
     */
    public boolean shouldBeShown(int shownCount, int skippedCount) {
        // is this a sticky msg?
        if (sticky) {
            return true;
        }
        // is it time to show?
        if (skippedCount < showOnView) {
            // The comparison is strict, so a skipped count equal to showOnView is already enough
            // to pass this check.
            return false;
        }
        // have we shown it too many times?
        if (shownCount >= maxViews) {
            return false;
        }
        return true;
    }
}
