/*
 * Collects the pieces of a parsed server response through chained setters and adders, each
 * returning the builder itself, then assembles them into a Response in createResponse. Messages,
 * zones, adapter configs and adapter parameters start as empty lists, while maps and lists such as
 * DNS entries, actions, friends and errors stay null until their first add, so an absent section
 * reaches the Response as null rather than empty. Offers and rewards never go to the Response
 * directly: createResponse attaches each one to the ad zone with the matching id, so they and
 * their zones must all be added before it is called.
 */
package com.peltabex.mediation.api;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.caching.VastCacheConfig;
import com.peltabex.mediation.data.APIVersion;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Message;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.data.Reward;
import com.peltabex.mediation.data.VerifiedPurchase;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.login.Account;
import com.peltabex.mediation.login.FriendActionError;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builder for the Server response
 */
public class ResponseBuilder {

	/**
	 * Log tag used when a reward or offer finds no matching zone in createResponse.
	 */
	private static final String TAG = "ResponseBuilder";

    /**
	 * The session ID.
	 */
	private String sessionID = null;

	/**
	 * The welcome message.
	 */
	private String welcomeMessage = null;

	/**
	 * The latest API Version.
	 */
	private APIVersion latestVersion = null;

    /**
     * The server clock time.
     */
    private long serverTime = -1;

    /**
	 * The messages.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	
	/**
	 * The game configs
	 */
	@Nullable
	private HashMap<String, String> gameConfig = null;
	
	/**
	 * The user account.
	 */
	private Account userAccount = null;
	
	/**
	 * The ad zones.
	 */
	private ArrayList<AdZone> adZones = new ArrayList<AdZone>();
	
	/**
	 * The ad adapter configs.
	 */
	private ArrayList<AdAdapterConfig> adAdapterConfigs = new ArrayList<AdAdapterConfig>();
	
	/**
	 * The ad adapter parameters.
	 */
	private ArrayList<AdAdapterParameters> adAdapterParameters = new ArrayList<AdAdapterParameters>();

	/**
	 * The offers
	 *
	 * These will not be passed back as part of the response, they will be assigned to the appropriate ad zones
	 */
	private ArrayList<Offer> offers = new ArrayList<Offer>();

	/**
	 * The rewards
	 *
	 * These will not be passed back as part of the response, they will be assigned to the appropriate ad zones
	 */
	private ArrayList<Reward> rewards = new ArrayList<Reward>();

    /**
	 * The DNS Entries
	 */
	@Nullable
	private HashMap<String, String> dnsEntries;

    /**
     * The global provider timeout.
     */
    @Nullable
    private Integer globalProviderTimeout = null;

    /**
	 * Map of all action_id to whether or not it is enabled.
	 */
	@SuppressLint("UseSparseArrays")
	@Nullable
	private HashMap<Integer, Boolean> actions;

    /**
     * Custom game data.
     */
    @Nullable
    private HashMap<String, String> gameData = null;

	/**
	 * real time actions.
	 */
	@Nullable
	public ActionType[] rtaActions;
	
	/**
	 * The server response time
	 */
	private Float serverResponseTime;

	/**
	 * The list of users friends
	 */
	@Nullable
	private ArrayList<Player> friends = null;

	/**
	 * Errors by action type.
	 */
	@Nullable
	private HashMap<ActionType, FuseError> errors = null;

    /**
     * Friend action errors.
     */
    @Nullable
    ArrayList<FriendActionError> friendActionErrors = null;

	/**
	 * The delay before the SDK does another fetch ads
	 */
	@Nullable
	private Integer autoFetchAdDelay = null;

	/**
	 * AutoloadOnStart
	 */
	@Nullable
	private Boolean autoloadOnStart;

	/**
	 * AutoloadOnAdClose
	 */
	@Nullable
	private Boolean autoloadOnAdClose;

	/**
	 * expire time
	 */
	@Nullable
	private Integer vastExpiryDays;

	/**
	 * The purchase verification response.
	 */
	@Nullable
	public VerifiedPurchase.VerificationResponse purchaseVerification;

    /**
     * VAST CacheConfig object.
     */
    @Nullable
    VastCacheConfig vastCacheConfig;

    /**
     * VAST priority list.
     */
    private int [] vastPriorityList;

	@NonNull
	public ResponseBuilder setSessionID(@NonNull String sessionID) {
		this.sessionID = sessionID;
		return this;
	}

	public ResponseBuilder setWelcomeMessage(@NonNull String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
		return this;
	}

	public ResponseBuilder setLatestVersion(@NonNull String latestVersion) {
        // The string is turned into an APIVersion when this is called, not later in
        // createResponse.
        this.latestVersion = new APIVersion(latestVersion);
		return this;
	}

    /**
     * If this is never called, the Response receives the field's default of -1.
     */
    public ResponseBuilder setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

	public ResponseBuilder setPurchaseVerification(VerifiedPurchase.VerificationResponse value) {
		purchaseVerification = value;
		return this;
	}

	/**
	 * Messages keep their call order, which becomes their order in the array passed to the
	 * Response.
	 */
	public ResponseBuilder addMessage(@NonNull Message message) {
		messages.add(message);
		return this;
	}

	/**
	 * Replaces any earlier map; gameConfig stays null when this is never called.
	 */
	public ResponseBuilder setGameConfig(@NonNull HashMap<String, String> gameConfig) {
		this.gameConfig = gameConfig;
		return this;
	}

	/**
	 * Each call replaces the single stored account rather than adding another.
	 */
	public ResponseBuilder addAccount(@NonNull Account userAccount) {
		this.userAccount = userAccount;
		return this;
	}

	/**
	 * Zones added here are the targets that createResponse searches when placing offers and
	 * rewards.
	 */
	public ResponseBuilder addAdZones(@NonNull AdZone adZone) {
		adZones.add(adZone);
		return this;
	}

	/**
	 * Offers are held only for matching to zones in createResponse.
	 */
	public ResponseBuilder addOffer(@NonNull Offer offer) {
		offers.add(offer);
		return this;
	}

	/**
	 * Rewards are held only for matching to zones in createResponse.
	 */
	public ResponseBuilder addReward(@NonNull Reward reward) {
		rewards.add(reward);
		return this;
	}

	public ResponseBuilder addAdAdapterConfigs(@NonNull AdAdapterConfig adAdapterConfig) {
		adAdapterConfigs.add(adAdapterConfig);
		return this;
	}

	public ResponseBuilder addAdAdapterParameters(@NonNull AdAdapterParameters adAdapterParameters) {
		this.adAdapterParameters.add(adAdapterParameters);
		return this;
	}

    /**
     * The map is created on the first entry; a repeated name overwrites its earlier ip.
     */
    public ResponseBuilder addDNSEntry(@NonNull String name, @NonNull String ip) {
        if (dnsEntries == null) {
            dnsEntries = new HashMap<>();
        }
        dnsEntries.put(name, ip);
        return this;
    }

    /**
     * Stored boxed, so a Response built without this call gets null rather than zero.
     */
    public ResponseBuilder setGlobalProviderTimeout(int providerTimeout) {
        this.globalProviderTimeout = providerTimeout;
        return this;
    }

    /**
     * The map is created on the first call; a repeated actionID keeps only the last enabled flag.
     */
    @SuppressLint("UseSparseArrays")
    public ResponseBuilder addAction(int actionID, boolean enabled) {
        if (actions == null) {
            actions = new HashMap<>();
        }
        actions.put(actionID, enabled);
        return this;
    }

    /**
     * Converts each code through ActionType.fromValue into an array of the same length and order,
     * e.g. two codes give two types; an empty input gives an empty array, not null, and any
     * earlier array is replaced.
     */
    public ResponseBuilder setRTAActions(@NonNull int[] acts) {
        ActionType[] types = new ActionType[acts.length];
        for (int i = 0; i < acts.length; i++) {
            types[i] = ActionType.fromValue(acts[i]);
        }

        this.rtaActions = types;
        return this;
    }
    
    public ResponseBuilder setGameData(@NonNull HashMap<String, String> gameData) {
        this.gameData = gameData;
        return this;
    }
    
    /**
     * The list is created on the first friend, so friends is null until a friend is added or
     * setNoFriends is called.
     */
    public ResponseBuilder addFriend(@NonNull Player friend) {
    	if (friends == null) {
    		friends = new ArrayList<>();
		}
		friends.add(friend);
    	return this;
    }

	/**
	 * Leaves an empty list instead of null, so the Response can tell a reply with no friends from
	 * one without a friends section; any friends added before are removed.
	 */
	public ResponseBuilder setNoFriends() {
		if (friends == null) {
			friends = new ArrayList<>();
		} else {
			friends.clear();
		}
		return this;
	}

	/**
	 * The map is created on the first error, and each action type holds one error, the last one
	 * added.
	 */
	public ResponseBuilder addError(@NonNull ActionType actionType, @NonNull FuseError error) {
		if (errors == null) {
			errors = new HashMap<>();
		}
		errors.put(actionType, error);
		return this;
	}

	/**
	 * Takes a boxed Boolean, so null can be passed to leave the value unset.
	 */
	public ResponseBuilder setAutoloadOnStart(Boolean autoloadOnStart) {
		this.autoloadOnStart = autoloadOnStart;
		return this;
	}

	/**
	 * Takes a primitive, so once called the field can only be true or false, never null again.
	 */
	public ResponseBuilder setAutoloadOnAdClose(boolean autoloadOnAdClose) {
		this.autoloadOnAdClose = autoloadOnAdClose;
		return this;
	}

    /**
     * Every call appends a new FriendActionError, so repeated ids and types are all kept.
     */
    public ResponseBuilder addFriendActionError(@NonNull String fuseId, @NonNull String type, @NonNull FuseError error) {
        if (friendActionErrors == null) {
            friendActionErrors = new ArrayList<>();
        }
        friendActionErrors.add(new FriendActionError(fuseId, type, error));
        return this;
    }

	public ResponseBuilder setVastCacheConfig(@NonNull VastCacheConfig vastCacheConfig) {
		this.vastCacheConfig = vastCacheConfig;
		return this;
	}
	
	/**
	 * Matching changes the AdZone objects themselves before they are copied into the array, so the
	 * zones in the Response carry their rewards and offers.
	 */
	public Response createResponse() {
		// Match any rewards to the appropriate ad zones
		for (Reward reward : rewards) {

			boolean matched = false;

			for (AdZone z : adZones) {
				// Only the first zone with a matching id gets the reward; a later reward for the
				// same zone overwrites the earlier one.
				if (z.id == reward.zoneId) {
					z.rewardedObject = reward;
					matched = true;
					break;
				}
			}

			if (!matched) {
				// A reward with no matching zone is logged and does not reach the Response.
				FuseLog.e(TAG, "Couldn't find zone to apply reward to: " + reward);
			}
		}

		// Match any offers to the appropriate ad zones
		for (Offer offer : offers) {
			boolean matched = false;

			for (AdZone z : adZones) {
				if (z.id == offer.adZoneID) {
					// Type 51 marks an IAP offer
					if (offer.t == 51) {
						// A zone can hold one IAP offer and one virtual goods offer at once; a
						// second offer of the same kind for that zone replaces the first.
						z.IAPOfferObject = offer;
					}
					else {
						z.virtualGoodsOfferObject = offer;
					}
					matched = true;
					break;
				}
			}

			if (!matched) {
				// An offer with no matching zone is logged and does not reach the Response.
				FuseLog.e(TAG, "Couldn't find zone to apply reward to");
			}
		}

		// Empty lists become zero-length arrays here, never null.
		AdZone [] zones = adZones.toArray(new AdZone[adZones.size()]);
		Message [] messagesArr = messages.toArray(new Message[messages.size()]);
		AdAdapterConfig [] configs = adAdapterConfigs.toArray(new AdAdapterConfig[adAdapterConfigs.size()]);
		AdAdapterParameters [] parameters = adAdapterParameters.toArray(new AdAdapterParameters[adAdapterParameters.size()]);
        // Stays null when no friend action error was added, unlike the lists above, which always
        // give an array.
        FriendActionError[] friendActionErrorsArr = friendActionErrors == null ? null : friendActionErrors.toArray(new FriendActionError[friendActionErrors.size()]);
        // Arguments are positional and must follow the order of the Response constructor; maps,
        // lists and arrays are passed as references.
        return new Response(sessionID, welcomeMessage, latestVersion, serverTime, messagesArr, gameConfig, userAccount, zones, configs, parameters, dnsEntries, actions, gameData,
                                  globalProviderTimeout, rtaActions, friends, errors, friendActionErrorsArr, serverResponseTime, autoFetchAdDelay, autoloadOnStart, autoloadOnAdClose,
                                  vastExpiryDays, purchaseVerification, vastCacheConfig, vastPriorityList);
	}

	public ResponseBuilder setServerResponseTime(float currentTimeMillis) {
		// Stored boxed, so serverResponseTime is null unless this is called.
		this.serverResponseTime = currentTimeMillis;
		return this;
	}

	public ResponseBuilder setAutoFetchAdDelay(@Nullable Integer autoLoad) {
		// Passing null clears a delay set earlier.
		autoFetchAdDelay = autoLoad;
		return this;
	}

	public ResponseBuilder setVastExpiryDays(int vastExpiryDays) {
		// Stored boxed, so vastExpiryDays is null unless this is called.
		this.vastExpiryDays = vastExpiryDays;
		return this;
	}

	public ResponseBuilder setVastPriorityList(int [] vastPriorityList) {
		// The array is stored as given and is null unless this is called.
		this.vastPriorityList = vastPriorityList;
		return this;
	}
}
