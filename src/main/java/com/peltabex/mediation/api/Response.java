/*
 * Holds one parsed server reply as a value object: the constructor stores every field as given,
 * and callers read them directly. equals and hashCode use the same eighteen fields, so responses
 * that match on those are interchangeable as map keys. friends, errors, friendActionErrors,
 * serverResponseTime, the autoload and auto-fetch settings, vastExpiryDays, requestDuration and
 * requestActions play no part in equality and are left out of toString. requestDuration and
 * requestActions are filled in after construction through their setters.
 */
package com.peltabex.mediation.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.caching.VastCacheConfig;
import com.peltabex.mediation.data.APIVersion;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Message;
import com.peltabex.mediation.data.VerifiedPurchase;
import com.peltabex.mediation.login.Account;
import com.peltabex.mediation.login.FriendActionError;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class which represents the Server response
 */
public class Response {

	/**
	 * The session ID.
	 */
	@Nullable
	public final String sessionID;

	/**
	 * The welcome message.
	 */
	@Nullable
	public final String welcomeMessage;

	/**
	 * The latest API Version.
	 */
	@Nullable
	public final APIVersion latestVersion;

    /**
     * The server clock time.
     */
    public final long serverTime;
	
	/**
	 * The messages.
	 */
	@NonNull
	public final Message [] messages;
	
	/**
	 * The game configs
	 */
	@Nullable
	public final HashMap<String, String> gameConfig;
	
	/**
	 * The user account.
	 */
	public final Account userAccount;
	
	/**
	 * The ad zones.
	 */
	@NonNull
	public final AdZone [] adZones;
	
	/**
	 * The ad adapter configs.
	 */
	@NonNull
	public final AdAdapterConfig [] adAdapterConfigs;
	
	/**
	 * The ad adapter parameters.
	 */
	@NonNull
	public final AdAdapterParameters [] adAdapterParameters;

    /**
     * The global provider timeout.
     */
    public final Integer globalProviderTimeout;

    /**
     * The DNS Entries
     */
    @Nullable
    public final HashMap<String, String> dnsEntries;

    /**
     * Map of action ID to whether or not it is enabled.
     */
    @Nullable
    public final HashMap<Integer, Boolean> actions;

    /**
     * The custom game data.
     */
    @Nullable
    public final HashMap<String, String> gameData;

    /**
     * real time actions.
     */
    @Nullable
    public final ActionType[] rtaActions;
    
    /**
     * The server response time
     */
    @Nullable
    public final Float serverResponseTime;

    /**
     * Errors by action type.
     */
    @Nullable
    public HashMap<ActionType, FuseError> errors;

    /**
     * The list of friends.
     */
    @Nullable
    public ArrayList<Player> friends;

    /**
     * Mutable and public like errors and friends, so it can be reassigned after construction; it
     * takes no part in equality.
     */
    public FriendActionError[] friendActionErrors;

    /**
     * The delay before the SDK does another fetch ads
     */
    @Nullable
    public final Integer autoFetchAdsDelay;

    /**
     * autoload on start
     */
    @Nullable
    public final Boolean autoloadOnStart;

    /**
     * autoload on ad close
     */
    @Nullable
    public final Boolean autoloadOnAdClose;

    /**
     * expire time
     */
    @Nullable
    public final Integer vastExpiryDays;

    /**
     * The purchase verification response.
     */
    @Nullable
    public final VerifiedPurchase.VerificationResponse purchaseVerification;

    /**
     * VAST Cache object.
     */
    @Nullable
    public final VastCacheConfig vastCacheConfig;

    /**
     * VAST priority list.
     */
    @Nullable
    public final int [] vastPriorityList;

    /**
     * Starts at 0 and changes only through setRequestDuration, since the constructor does not take
     * it.
     */
    public long requestDuration;
    /**
     * Null until setRequestActions is called; the list reference is stored, so later changes to
     * the caller's list show here.
     */
    public List<Action> requestActions;

	/**
	 * Assigns each argument to its field without copying, so the arrays and maps stay shared with
	 * the caller. Changing one of them afterwards also changes this response and its hashCode. The
	 * NonNull arrays are not checked here.
	 */
	public Response(@Nullable String sessionID, @Nullable String welcomeMessage, @Nullable APIVersion latestVersion, long serverTime,
			@NonNull Message[] messages, @Nullable HashMap<String, String> gameConfig, Account userAccount,
			@NonNull AdZone[] adZones, @NonNull AdAdapterConfig[] adAdapterConfigs, @NonNull AdAdapterParameters[] adAdapterParameters, @Nullable HashMap<String, String> dnsEntries,
			@Nullable HashMap<Integer, Boolean> actions, @Nullable HashMap<String, String> gameData, @Nullable Integer globalProviderTimeout, @Nullable ActionType[] rtaActions,
			@Nullable ArrayList<Player> friends, @Nullable HashMap<ActionType, FuseError> errors, FriendActionError[] friendActionErrors,
			@Nullable Float serverResponseTime, @Nullable Integer autoFetchAdsDelay, @Nullable Boolean autoloadOnStart, @Nullable Boolean autoloadOnAdClose,
            @Nullable Integer vastExpiryDays, @Nullable VerifiedPurchase.VerificationResponse purchaseVerification, @Nullable VastCacheConfig vastCacheConfig,
            @Nullable int[] vastPriorityList) {
		this.sessionID = sessionID;
		this.welcomeMessage = welcomeMessage;
		this.latestVersion = latestVersion;
		this.serverTime = serverTime;
		this.messages = messages;
		this.gameConfig = gameConfig;
		this.userAccount = userAccount;
		this.adZones = adZones;
		this.adAdapterConfigs = adAdapterConfigs;
		this.adAdapterParameters = adAdapterParameters;
		this.dnsEntries = dnsEntries;
		this.actions = actions;
		this.gameData = gameData;
		this.globalProviderTimeout = globalProviderTimeout;
		this.rtaActions = rtaActions;
		this.friends = friends;
		this.errors = errors;
		this.friendActionErrors = friendActionErrors;
		this.serverResponseTime = serverResponseTime;
		this.autoFetchAdsDelay = autoFetchAdsDelay;
		this.autoloadOnStart = autoloadOnStart;
		this.autoloadOnAdClose = autoloadOnAdClose;
		this.vastExpiryDays = vastExpiryDays;
		this.purchaseVerification = purchaseVerification;
		this.vastCacheConfig = vastCacheConfig;
		this.vastPriorityList = vastPriorityList;
	}

	/**
	 * Compares field by field and returns false at the first mismatch. The fields left out of
	 * hashCode are also left out here, which keeps equal objects' hash codes equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Matching on the exact class means an instance of any subclass is never equal to a plain
		// Response, even with identical fields.
		if (o == null || getClass() != o.getClass())
			return false;

		Response response = (Response) o;

		// The primitive long is compared first because it is the cheapest test and needs no null
		// check.
		if (serverTime != response.serverTime)
			return false;
		// Each nullable field uses the same pattern: two nulls match, and a null never matches a
		// non-null value.
		if (globalProviderTimeout != null ? !globalProviderTimeout.equals(response.globalProviderTimeout) : response.globalProviderTimeout != null)
			return false;
		if (sessionID != null ? !sessionID.equals(response.sessionID) : response.sessionID != null)
			return false;
		if (welcomeMessage != null ? !welcomeMessage.equals(response.welcomeMessage) : response.welcomeMessage != null)
			return false;
		if (latestVersion != null ? !latestVersion.equals(response.latestVersion) : response.latestVersion != null)
			return false;
		// Arrays.equals compares element by element with each element's equals and treats two null
		// arrays as equal. A null array and an empty array differ.
		if (!Arrays.equals(messages, response.messages))
			return false;
		if (gameConfig != null ? !gameConfig.equals(response.gameConfig) : response.gameConfig != null)
			return false;
		if (userAccount != null ? !userAccount.equals(response.userAccount) : response.userAccount != null)
			return false;
		if (!Arrays.equals(adZones, response.adZones))
			return false;
		if (!Arrays.equals(adAdapterConfigs, response.adAdapterConfigs))
			return false;
		if (!Arrays.equals(adAdapterParameters, response.adAdapterParameters))
			return false;
		if (dnsEntries != null ? !dnsEntries.equals(response.dnsEntries) : response.dnsEntries != null)
			return false;
		if (actions != null ? !actions.equals(response.actions) : response.actions != null)
			return false;
		if (gameData != null ? !gameData.equals(response.gameData) : response.gameData != null)
			return false;
		if (purchaseVerification != null ? !purchaseVerification.equals(response.purchaseVerification) : response.purchaseVerification != null)
			return false;
		if (vastCacheConfig != null ? !vastCacheConfig.equals(response.vastCacheConfig) : response.vastCacheConfig != null)
			return false;
		if (!Arrays.equals(vastPriorityList, response.vastPriorityList))
			return false;
		// Only rtaActions is left, so its result is the answer. It is the same element-wise array
		// test as above.
		return Arrays.equals(rtaActions, response.rtaActions);

	}

	/**
	 * Folds each field in with result = 31 * result + h, letting int overflow wrap. A null field
	 * adds 0: with null sessionID and welcomeMessage, result stays 0 after two steps. The field
	 * set matches equals, but the order differs, so moving a line changes the hash values
	 * produced.
	 */
	@Override
	public int hashCode() {
		int result = sessionID != null ? sessionID.hashCode() : 0;
		result = 31 * result + (welcomeMessage != null ? welcomeMessage.hashCode() : 0);
		result = 31 * result + (latestVersion != null ? latestVersion.hashCode() : 0);
		// Long.hashCode folds the high and low 32 bits together with XOR, so serverTime 5
		// contributes 5.
		result = 31 * result + Long.valueOf(serverTime).hashCode();
		result = 31 * result + Arrays.hashCode(messages);
		result = 31 * result + (gameConfig != null ? gameConfig.hashCode() : 0);
		result = 31 * result + (userAccount != null ? userAccount.hashCode() : 0);
		result = 31 * result + Arrays.hashCode(adZones);
		result = 31 * result + Arrays.hashCode(adAdapterConfigs);
		result = 31 * result + Arrays.hashCode(adAdapterParameters);
		// The Integer is unboxed, so its int value is used directly; a timeout of 30 adds 30 at
		// this step.
		result = 31 * result + (globalProviderTimeout != null ? globalProviderTimeout : 0);
		result = 31 * result + (dnsEntries != null ? dnsEntries.hashCode() : 0);
		result = 31 * result + (actions != null ? actions.hashCode() : 0);
		result = 31 * result + (gameData != null ? gameData.hashCode() : 0);
		result = 31 * result + (purchaseVerification != null ? purchaseVerification.hashCode() : 0);
		result = 31 * result + (vastCacheConfig != null ? vastCacheConfig.hashCode() : 0);
		// Arrays.hashCode gives 0 for a null array and hashes each element, so two equal arrays
		// always hash the same.
		result = 31 * result + Arrays.hashCode(rtaActions);
		result = 31 * result + Arrays.hashCode(vastPriorityList);
		return result;
	}


	/**
	 * Leaves out the same fields as equals, plus errors and friends, so two different-looking
	 * responses can print identically.
	 */
	@Override
    public String toString() {
        // The quotes around latestVersion are added even though it is an object, and a null value
        // prints as 'null' inside them.
        return "Response{" +
                "sessionID='" + sessionID + '\'' +
                ", welcomeMessage='" + welcomeMessage + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", serverTime=" + serverTime +
                ", messages=" + Arrays.toString(messages) +
                ", gameConfig=" + gameConfig +
                ", userAccount=" + userAccount +
                ", adZones=" + Arrays.toString(adZones) +
                ", adAdapterConfigs=" + Arrays.toString(adAdapterConfigs) +
                ", adAdapterParameters=" + Arrays.toString(adAdapterParameters) +
                ", globalProviderTimeout=" + globalProviderTimeout +
                ", dnsEntries=" + dnsEntries +
                ", actions=" + actions +
                ", gameData=" + gameData +
                ", rtaActions=" + Arrays.toString(rtaActions) +
                ", purchaseVerification=" + purchaseVerification +
                ", vastCacheConfig=" + vastCacheConfig +
                ", vastPriorityList=" + Arrays.toString(vastPriorityList) +
                '}';
    }

	/**
	 * Only a caller sets this, so the unit is whatever that caller measured. The value is not used
	 * in equals or hashCode.
	 */
	public void setRequestDuration(long requestDuration) {
		this.requestDuration = requestDuration;
	}

	/**
	 * Keeps the given list reference rather than a copy. The NonNull mark is not enforced here.
	 */
	public void setRequestActions(@NonNull List<Action> actions) {
		requestActions = actions;
	}
}
