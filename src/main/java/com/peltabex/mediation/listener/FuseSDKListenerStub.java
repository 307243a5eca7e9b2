/*
 * Implements FuseSDKListener with an empty body for every callback, so an instance can be
 * registered to receive session, account, friend, purchase, ad, offer, time and push-token events
 * and ignore them all; a subclass overrides only the callbacks it needs and keeps the no-op
 * behaviour for the rest.
 */
package com.peltabex.mediation.listener;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.IAPOfferInfo;
import com.peltabex.mediation.RewardedInfo;
import com.peltabex.mediation.VGOfferInfo;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.Date;

public class FuseSDKListenerStub implements FuseSDKListener {

    // Session
    public void sessionStartReceived() {

    }

    /**
     * Login failures are dropped here too; a subclass that does not override this method never
     * sees the FuseError.
     */
    public void sessionLoginError(FuseError error) {

    }

    public void gameConfigurationReceived() {

    }

    public void accountLoginComplete(int type, String accountId) {

    }

    public void accountLoginError(String accountId, FuseError error) {

    }

    public void notificationAction(String action) {
    }

    public void notificationWillClose() {
    }

    // Friends
    public void friendAdded(String fuseId, FuseError error) {
    }

    public void friendRemoved(String fuseId, FuseError error) {
    }

    public void friendAccepted(String fuseId, FuseError error) {

    }

    public void friendRejected(String fuseId, FuseError error) {

    }

    public void friendsMigrated(String fuseId, FuseError migrateFriendsError) {
    }

    public void friendsListUpdated(ArrayList<Player> friendList) {
    }

    /**
     * FriendsListManager calls this with INVALID_REQUEST, SERVER_ERROR, a per-action error or a
     * request failure; this stub discards each of them.
     */
    public void friendsListError(FuseError error) {
    }

    public void purchaseVerification(int verified, String transactionId, String originalTransactionID) {

    }

    public void adAvailabilityResponse(boolean available, String adZone, int error) {

    }

    public void adWillClose() {

    }

    public void adFailedToDisplay() {

    }

    public void adDidShow(int networkID, int mediaType) {

    }

    public void adDeclined() {

    }

    public void rewardedAdCompleteWithObject(RewardedInfo rewardInfo) {

    }

    public void IAPOfferAcceptedWithObject(IAPOfferInfo offer) {

    }

    public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offer) {

    }

    public void timeUpdated(Date time) {

    }

    public void didReceiveGCMRegistrationToken(String newRegistrationID) {

    }


    @Override
    public void handleAdClickWithUrl(@NonNull String url) {

    }
}
