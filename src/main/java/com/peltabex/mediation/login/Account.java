/*
 * Holds the result of an account or friend request: account identity, alias, type, error and
 * friends list. Each of the three constructors fills the fields its request kind supplies and sets
 * the rest to empty strings, AccountType.NONE or an empty list, so no field is left null for
 * equals, hashCode and toString to dereference.
 */
package com.peltabex.mediation.login;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.HashSet;

public class Account {

    @NonNull
    public String accountId;
    @NonNull
    public String alias;
    @NonNull
    public String fuseId;
    @NonNull
    public AccountType accountType;
    @NonNull
    public FuseError errorCode;
    @NonNull
    public ArrayList<Player> friends;
    /**
     * Set to a non-empty value only through the single-friend constructor; the other constructors
     * leave it empty.
     */
    @NonNull
    public String friendActionFuseId;

    public Account(@NonNull String accountId, @NonNull String fuseId, @NonNull AccountType accountType, @NonNull FuseError errorCode) {
        this.accountId = accountId;
        this.fuseId = fuseId;
        this.accountType = accountType;
        this.errorCode = errorCode;
        alias = "";
        friends = new ArrayList<Player>();
        friendActionFuseId = "";
    }

    /**
     * The fuseId argument lands in friendActionFuseId, while the fuseId field stays empty.
     */
    public Account(@NonNull String fuseId, @NonNull FuseError errorCode) {
        this.friendActionFuseId = fuseId;
        this.errorCode = errorCode;
        this.accountId = "";
        this.alias = "";
        this.fuseId = "";
        this.accountType = AccountType.NONE;
        friends = new ArrayList<Player>();
    }

    /**
     * Keeps the caller's list reference as given rather than copying it.
     */
    public Account(@NonNull ArrayList<Player> friends, @NonNull FuseError errorCode) {
        this.friends = friends;
        this.errorCode = errorCode;
        this.accountId = "";
        this.fuseId = "";
        this.accountType = AccountType.NONE;
        this.alias = "";
        this.friendActionFuseId = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        if (!accountId.equals(account.accountId)) return false;
        if (!alias.equals(account.alias)) return false;
        if (!fuseId.equals(account.fuseId)) return false;
        // Types are compared by their numeric value, matching how hashCode and toString use
        // value().
        if (accountType.value() != account.accountType.value()) return false;
        // Mutual containsAll ignores order and duplicates: friends [a, a, b] equal [b, a].
        if (!(friends.containsAll(account.friends) && account.friends.containsAll(friends)))
            return false;
        if (!friendActionFuseId.equals(account.friendActionFuseId)) return false;
        // errorCode is compared by reference.
        return errorCode == account.errorCode;

    }

    @Override
    public int hashCode() {
        int result = accountId.hashCode();
        result = 31 * result + alias.hashCode();
        result = 31 * result + fuseId.hashCode();
        result = 31 * result + accountType.value();
        result = 31 * result + errorCode.value;
        // Hashing a HashSet copy drops order and duplicates, so lists equal under the containsAll
        // test above give the same contribution.
        result = 31 * result + new HashSet<Player>(friends).hashCode();
        result = 31 * result + friendActionFuseId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Account{" +
                "accountId='" + accountId + '\'' +
                ", alias='" + alias + '\'' +
                ", fuseId='" + fuseId + '\'' +
                ", accountType=" + accountType.value() +
                ", errorCode=" + errorCode.value +
                ", friends=" + friends.toString() +
                ", friendActionFuseId=" + friendActionFuseId +
                '}';
    }

    public void setAlias(@NonNull String alias) {
        this.alias = alias;
    }
}
