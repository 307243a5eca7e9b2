/*
 * Immutable record of one friend action's error: the friend's fuse id, an action id and the
 * FuseError. FriendsListManager scans a Response's list of these and reports the error of the
 * first entry whose fuseId matches the requested friend.
 */
package com.peltabex.mediation.login;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;

public class FriendActionError {
    @NonNull
    public final String fuseId;
    @NonNull
    public final String actionId;
    @NonNull
    public final FuseError error;

    public FriendActionError(@NonNull String fuseId, @NonNull String actionId, @NonNull FuseError error) {
        this.fuseId = fuseId;
        this.actionId = actionId;
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendActionError that = (FriendActionError) o;

        if (!fuseId.equals(that.fuseId)) return false;
        // actionId takes part in equality and hashing even though FriendsListManager matches on
        // fuseId alone.
        if (!actionId.equals(that.actionId)) return false;
        return error == that.error;
    }

    @Override
    public int hashCode() {
        int result = fuseId.hashCode();
        result = 31 * result + actionId.hashCode();
        result = 31 * result + error.hashCode();
        return result;
    }
}
