package com.peltabex.mediation.gameconfig;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.GameDataListener;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.Action;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.login.Account;
import com.peltabex.mediation.login.AccountType;
import com.peltabex.mediation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends game-data reads and writes through the API and reports each result to the listener, tagged
 * with the request id that the call returned.
 */
public class GameDataManager {

    @NonNull
    private final API mApi;
    @NonNull
    private final GameDataListener mListener;
    /**
     * Starts at 0 and advances only for accepted requests, so accepted ids run 0, 1, 2 and so on.
     * The value -1 always means rejected input.
     */
    private int gameDataRequestId;

    public GameDataManager(@NonNull API api, @NonNull GameDataListener listener) {
        mApi = api;
        mListener = listener;
        gameDataRequestId = 0;
    }

    /**
     * Request a set of key value pairs of game data.
     *
     * @param account    The account to be used
     * @param friendID   The friend ID
     * @param header     The category or string prefix or null
     * @param itemKeys   an array of keys to get the values for or null
     * @return The ID of the request that can be used by the developer to match the responses, or -1 on bad input.
     */
    public int getGameData(@Nullable final Account account, @Nullable String friendID, @Nullable String header, @Nullable ArrayList<String> itemKeys) {
        final int requestId;
        // A non-empty friendID takes precedence. The account is then ignored and the request is
        // typed as FUSE_USER.
        final boolean friendMode = friendID != null && friendID.length() > 0;

        // Without a friend, the account id must be non-empty and not "0". The error is reported to
        // the listener before the method returns -1.
        if (!friendMode && (account == null || account.accountId.length() == 0 || account.accountId.equals("0"))) {
            requestId = -1;
            mListener.gameDataError(FuseError.BAD_DATA, requestId);
        } else {
            requestId = gameDataRequestId;
            gameDataRequestId++;
            AccountType accountType =  (friendMode)?AccountType.FUSE_USER:account.accountType;
            final String accountId =  (friendMode)?friendID:account.accountId;
            String headerOrEmpty = (header != null) ? header : "";
            // A null key list is sent as an empty string. Otherwise the keys are comma-joined, so
            // ["a","b"] becomes "a,b".
            String itemKeysString = (itemKeys != null) ? StringUtil.join(itemKeys, ",") : "";
            // The API hands this manager back as object, and the callbacks reach the listener
            // through it.
            mApi.getGameData(requestId, accountId, accountType.value(), friendMode, headerOrEmpty, itemKeysString, new Action.ActionListener<GameDataManager>(this) {
                @Override
                public void onActionRequestCompleted(GameDataManager object, Response response) {
                    // A completed response without gameData is still reported as SERVER_ERROR.
                    if (response.gameData != null) {
                        object.mListener.gameDataReceived(accountId, response.gameData, requestId);
                    } else {
                        object.mListener.gameDataError(FuseError.SERVER_ERROR, requestId);
                    }
                }

                @Override
                public void onActionRequestFailed(GameDataManager object, @NonNull FuseError error) {
                    object.mListener.gameDataError(error, requestId);
                }
            });
        }
        return requestId;
    }

    /**
     * Set a list of key value pairs of game data.
     *
     * @param account The account to be used.
     * @param friendID The friend ID, or null to set the account's own data
     * @return The ID of the request that can be used by the developer to match the responses, or -1 on bad input.
     */
    public int setGameData(@Nullable final Account account, @Nullable String friendID, @Nullable String header, @NonNull HashMap<String, String> itemMap) {
        final int requestId;
        // The payload is built before the account check, so a JSON failure returns -1 without
        // consuming a request id.
        final JSONArray dataPayload = new JSONArray();
        try {
            for (Map.Entry<String, String> mapEntry : itemMap.entrySet()) {
                JSONObject jo = new JSONObject();
                String key = mapEntry.getKey();
                String value = mapEntry.getValue();
                // Entries with an empty key or a null value are skipped without any error. If
                // every entry is skipped, an empty array is still sent.
                if (StringUtil.isNullOrEmpty(key) || value == null) {
                    continue;
                }
                jo.put("k",key);
                jo.put("v",value);
                // Every entry is sent with "b" set to "0".
                jo.put("b","0");
                dataPayload.put(jo);
            }
        } catch (JSONException e) {
            requestId = -1;
            mListener.gameDataError(FuseError.BAD_DATA, requestId);
            return requestId;
        }

        final boolean friendMode = friendID != null && friendID.length() > 0;
        if (!friendMode && (account == null || account.accountId.length() == 0 || account.accountId.equals("0"))) {
            requestId = -1;
            mListener.gameDataError(FuseError.BAD_DATA, requestId);
        } else {
            requestId = gameDataRequestId;
            gameDataRequestId++;
            AccountType accountType =  (friendMode)?AccountType.FUSE_USER:account.accountType;
            String accountId =  (friendMode)?friendID:account.accountId;
            String headerOrEmpty = (header != null) ? header : "";
            mApi.sendGameData(requestId, accountId, accountType.value(), friendMode, headerOrEmpty, dataPayload, new Action.ActionListener<GameDataManager>(this) {
                @Override
                public void onActionRequestCompleted(GameDataManager object, Response response) {
                    // Any completed response counts as acknowledged; its contents are not
                    // inspected.
                    object.mListener.gameDataSetAcknowledged(requestId);
                }

                @Override
                public void onActionRequestFailed(GameDataManager object, @NonNull FuseError error) {
                    object.mListener.gameDataError(error, requestId);
                }
            });
        }
        return requestId;
    }
}
