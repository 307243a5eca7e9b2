/*
 * Sends friend operations for an account to the API and reports each outcome through the matching
 * FuseSDKListener callback. Every list or friend-action method first checks its inputs, reporting
 * FuseError.INVALID_REQUEST at once without touching the API when the account or id is null, then
 * builds an Action.ActionListener whose completed and failed branches map the Response or request
 * error to that callback. The only shared state is mFriends, filled when a friends-list fetch
 * succeeds and read back as a copy. The two notification methods send without any callback.
 */
package com.peltabex.mediation.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.Action;
import com.peltabex.mediation.api.ActionType;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;

public class FriendsListManager {

    @NonNull
    private final API mApi;
    /**
     * Receives every outcome, including input errors detected before a request.
     */
    @NonNull
    private final FuseSDKListener mListener;
    /**
     * Cached friends list; null until updateFriendsList succeeds or setFriends is called.
     */
    @Nullable
    private ArrayList<Player> mFriends;

    public FriendsListManager(@NonNull API api, @NonNull FuseSDKListener listener) {
        mApi = api;
        mListener = listener;
    }

    /**
     * Fetches the account's friends and, on success, caches them and reports the list through
     * friendsListUpdated; every other path ends in friendsListError.
     */
    public void updateFriendsList(@Nullable Account account) {

        // A null account is rejected synchronously, before any request is made.
        if (account == null) {
            mListener.friendsListError(FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                // An error keyed to GET_FRIENDS_LIST takes priority even if a list also came back;
                // errors under other keys are ignored here.
                if (result.errors != null && result.errors.containsKey(ActionType.GET_FRIENDS_LIST)) {
                    mListener.friendsListError(result.errors.get(ActionType.GET_FRIENDS_LIST));
                } else if (result.friends == null) {
                    mListener.friendsListError(FuseError.SERVER_ERROR);
                } else {
                    // Caching first and then reading through getFriendsList hands the listener a
                    // copy, so its changes do not alter the cache.
                    manager.setFriends(result.friends);
                    mListener.friendsListUpdated(manager.getFriendsList());
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                // Request-level failure, reported with the error passed to this branch.
                mListener.friendsListError(error);
            }
        };

        // The API receives the account id and the numeric value of its type, not the enum.
        mApi.getUpdatedFriendsList(account.accountId, account.accountType.value(), actionListener);

    }

    @Nullable
    public ArrayList<Player> getFriendsList() {
        // Returns a fresh list so callers cannot change the cache's contents; the Player objects
        // themselves are shared.
        return mFriends != null ? new ArrayList<Player>(mFriends) : null;
    }

    /**
     * Stores the given reference without copying and accepts null, which makes getFriendsList
     * return null again.
     */
    public void setFriends(ArrayList<Player> friends) {
        mFriends = friends;
    }

    public void addFriend(@Nullable Account account, @NonNull final String friendID) {

        // friendID may still be null despite the annotation; it is passed to the callback as is.
        if (account == null || friendID == null) {
            mListener.friendAdded(friendID, FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                // No friend-action error list means the add succeeded.
                if (result.friendActionErrors == null) {
                    mListener.friendAdded(friendID, FuseError.NONE);
                } else {
                    // The first entry whose fuseId equals friendID supplies the error; with
                    // entries for A and B and friendID B, B's error is reported and the loop
                    // returns.
                    for (FriendActionError f : result.friendActionErrors) {
                        if (f.fuseId.equals(friendID)) {
                            mListener.friendAdded(friendID, f.error);
                            return;
                        }
                    }
                    // Errors present only for other ids still count as success for this friend.
                    mListener.friendAdded(friendID, FuseError.NONE);
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                // Request failure is passed through unchanged.
                mListener.friendAdded(friendID, error);
            }
        };

        mApi.addFriend(account.accountId, account.accountType.value(), friendID, actionListener);
    }

    /**
     * Same flow as addFriend, reported through friendRemoved.
     */
    public void removeFriend(@Nullable Account account, @NonNull final String friendID) {

        if (account == null || friendID == null) {
            mListener.friendRemoved(friendID, FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                // A null error list, or one without an entry for friendID, yields FuseError.NONE.
                if (result.friendActionErrors == null) {
                    mListener.friendRemoved(friendID, FuseError.NONE);
                } else {
                    for (FriendActionError f : result.friendActionErrors) {
                        if (f.fuseId.equals(friendID)) {
                            mListener.friendRemoved(friendID, f.error);
                            return;
                        }
                    }
                    mListener.friendRemoved(friendID, FuseError.NONE);
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                mListener.friendRemoved(friendID, error);
            }
        };

        mApi.removeFriend(account.accountId, account.accountType.value(), friendID, actionListener);
    }

    /**
     * Same flow as addFriend, reported through friendAccepted.
     */
    public void acceptFriend(@Nullable Account account, @NonNull final String friendID) {

        if (account == null || friendID == null) {
            mListener.friendAccepted(friendID, FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                if (result.friendActionErrors == null) {
                    mListener.friendAccepted(friendID, FuseError.NONE);
                } else {
                    for (FriendActionError f : result.friendActionErrors) {
                        if (f.fuseId.equals(friendID)) {
                            mListener.friendAccepted(friendID, f.error);
                            return;
                        }
                    }
                    mListener.friendAccepted(friendID, FuseError.NONE);
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                mListener.friendAccepted(friendID, error);
            }
        };

        mApi.acceptFriend(account.accountId, account.accountType.value(), friendID, actionListener);
    }

    /**
     * Same flow as addFriend, reported through friendRejected.
     */
    public void rejectFriend(@Nullable Account account, @NonNull final String friendID) {

        if (account == null || friendID == null) {
            mListener.friendRejected(friendID, FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                if (result.friendActionErrors == null) {
                    mListener.friendRejected(friendID, FuseError.NONE);
                } else {
                    for (FriendActionError f : result.friendActionErrors) {
                        if (f.fuseId.equals(friendID)) {
                            mListener.friendRejected(friendID, f.error);
                            return;
                        }
                    }
                    mListener.friendRejected(friendID, FuseError.NONE);
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                mListener.friendRejected(friendID, error);
            }
        };

        mApi.rejectFriend(account.accountId, account.accountType.value(), friendID, actionListener);
    }

    /**
     * Same flow as addFriend, reported through friendsMigrated; fuseID is both sent to the API and
     * matched against each error's fuseId.
     */
    public void migrateFriends(@Nullable Account account, @NonNull final String fuseID) {

        if (account == null || fuseID == null) {
            mListener.friendsMigrated(fuseID, FuseError.INVALID_REQUEST);
            return;
        }

        Action.ActionListener<FriendsListManager> actionListener = new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager manager, Response result) {
                if (result.friendActionErrors == null) {
                    mListener.friendsMigrated(fuseID, FuseError.NONE);
                } else {
                    for (FriendActionError f : result.friendActionErrors) {
                        if (f.fuseId.equals(fuseID)) {
                            mListener.friendsMigrated(fuseID, f.error);
                            return;
                        }
                    }
                    mListener.friendsMigrated(fuseID, FuseError.NONE);
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager manager, @NonNull FuseError error) {
                mListener.friendsMigrated(fuseID, error);
            }
        };

        mApi.migrateFriends(account.accountId, account.accountType.value(), fuseID, actionListener);

    }

    /**
     * No callback is passed or called here: the API gets a null listener and invalid input returns
     * silently, so this method reports neither success nor failure.
     */
    public void sendNotificationToFriend(@Nullable Account account, @NonNull String fuseID, @NonNull String msg) {

        if (account == null || fuseID == null || msg == null) {
            return;
        }

        mApi.sendPushNotificationToFriend(account.accountId, account.accountType.value(), fuseID, msg, null);
    }

    /**
     * Same as sendNotificationToFriend but addressed to every friend of the account.
     */
    public void sendNotificationToAllFriends(@Nullable Account account, @NonNull String msg) {

        if (account == null || msg == null) {
            return;
        }

        mApi.sendPushNotificationToAllFriends(account.accountId, account.accountType.value(), msg, null);
    }
}
