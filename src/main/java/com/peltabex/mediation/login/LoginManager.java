/*
 * Starts account logins and keeps the account from the last successful one. Each public login
 * method checks its inputs and reports any null one to the listener as BAD_DATA. Otherwise it
 * calls login, which sends a registration request through the API with a callback. On success the
 * callback stores the returned Account and notifies the listener; on any failure it reports an
 * error and keeps the stored account. The getters read the stored account, so they return null
 * until a login has succeeded.
 */
package com.peltabex.mediation.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.Action;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.player.Gender;

public class LoginManager {

    @NonNull
    private final API mApi;
    @NonNull
    private final FuseSDKListener mListener;
    /**
     * Null until the first successful login, then replaced by each later one; nothing in this
     * class clears it.
     */
    private Account mLoggedInAccount = null;

    public LoginManager(@NonNull API api, @NonNull FuseSDKListener listener) {
        mApi = api;
        mListener = listener;
    }

    @Nullable
    public String getLoggedInFuseID() {
        return mLoggedInAccount != null ? mLoggedInAccount.fuseId : null;
    }

    @Nullable
    public String getOriginalAccountID() {
        return mLoggedInAccount != null ? mLoggedInAccount.accountId : null;
    }

    @Nullable
    public AccountType getOriginalAccountType() {
        return mLoggedInAccount != null ? mLoggedInAccount.accountType : null;
    }

    @Nullable
    public String getOriginalAccountAlias() {
        return mLoggedInAccount != null ? mLoggedInAccount.alias : null;
    }

    public void loginWithFacebook(@Nullable String fbID, @Nullable String alias, @Nullable String fbToken) {

        // Any null input is reported with a null account id, and no request is sent.
        if (fbID == null || alias == null || fbToken == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(fbID, alias, Gender.UNKNOWN, fbToken, AccountType.FUSE_FACEBOOK);
    }

    public void loginWithTwitter(@Nullable String twitterID, @Nullable String alias) {

        if (twitterID == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // Twitter, Fuse and email logins send an empty token.
        login(twitterID, alias, Gender.UNKNOWN, "", AccountType.FUSE_TWITTER);
    }

    public void loginWithFuse(@Nullable String fuseID, @Nullable String alias) {

        if (fuseID == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(fuseID, alias, Gender.UNKNOWN, "", AccountType.FUSE_USER);
    }

    public void loginWithEmail(@Nullable String email, @Nullable String alias) {

        if (email == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(email, alias, Gender.UNKNOWN, "", AccountType.FUSE_EMAIL);
    }

    public void loginWithDevice(@Nullable String alias) {

        if (alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // A device login sends an empty id and token, so only the alias and account type reach the
        // server.
        login("", alias, Gender.UNKNOWN, "", AccountType.FUSE_DEVICE_ID);
    }

    public void loginWithGooglePlay(@Nullable String token, @Nullable String alias) {

        if (token == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // Here the token goes in the token slot and the id is empty, unlike the Facebook path,
        // which sends both.
        login("", alias, Gender.UNKNOWN, token, AccountType.FUSE_GOOGLE_PLAY);
    }

    /**
     * Every public login method funnels here, and each passes Gender.UNKNOWN.
     */
    void login(@NonNull String id, @NonNull final String alias, @NonNull Gender gender, @NonNull String token, @NonNull AccountType type) {

        // The callback is built with this manager, which comes back as the manager argument of
        // both callbacks.
        Action.ActionListener<LoginManager> listener = new Action.ActionListener<LoginManager>(this) {
            @Override
            public void onActionRequestCompleted(LoginManager manager, Response response) {
                Account result = response.userAccount;
                // A response with no account is reported as SERVER_ERROR.
                if (result == null) {
                    mListener.accountLoginError(null, FuseError.SERVER_ERROR);
                } else if (result.errorCode == FuseError.NONE) {
                    // The alias given to login is applied before the account is stored, so
                    // getOriginalAccountAlias returns the caller's alias.
                    result.setAlias(alias);
                    manager.setLoggedInAccount(result);
                    mListener.accountLoginComplete(result.accountType.value(), result.accountId);
                } else {
                    // A server error code is forwarded with the returned account id, and the
                    // stored account stays unchanged.
                    mListener.accountLoginError(result.accountId, result.errorCode);
                }
            }

            @Override
            public void onActionRequestFailed(LoginManager manager, @NonNull FuseError error) {
                // A failed request leaves the stored account unchanged.
                mListener.accountLoginError(null, error);
            }
        };

        // The account type and gender are sent as their value() forms.
        mApi.registerLoginID(id, type.value(), alias, gender.value(), token, listener);
    }

    /**
     * It is public, so code outside this class can set the account without a request or listener
     * call.
     */
    public void setLoggedInAccount(@NonNull Account loggedInAccount) {
        mLoggedInAccount = loggedInAccount;
    }

    @Nullable
    public Account getAccount() {
        return mLoggedInAccount;
    }
}
