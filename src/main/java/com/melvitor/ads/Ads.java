/*
 * Routes ad requests between two providers, AdsGoogle and AdsUnity. init records which providers
 * it started in two static flags, and isAvail and showZone read those flags, trying providers in
 * the order set by AppDefs.ADS_PROVIDERS_ORDER. init must therefore run first, or both flags stay
 * false and no ad is reported or shown. Lifecycle calls go only to AdsGoogle.
 */
package com.melvitor.ads;

import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;

public class Ads {
    /**
     * Set only by init and never cleared; a provider whose flag is false is skipped by isAvail and
     * showZone.
     */
    static boolean use_admob, use_unity;
    public enum Use{
        None,
        AdMob,
        AdUnity,
        AdMobAndUnity
    }
    public enum Order{
        UnityAds_First,
        AdMob_First,
    }

    /**
     * Use.None matches no branch, so no provider is initialised and both flags keep their current
     * values.
     */
    public static void init(MainActivity activity, Use use) {
        if( use == Use.AdMob ) {
            AdsGoogle.init(activity);
            use_admob = true;
        }else if( use == Use.AdUnity ) {
            AdsUnity.init(activity);
            use_unity = true;
        }else if( use == Use.AdMobAndUnity ) {
            AdsGoogle.init(activity);
            use_admob = true;
            AdsUnity.init(activity);
            use_unity  = true;
        } 
    }

    /**
     * Returns true if the first provider in order has an ad, otherwise asks the second; zone is
     * passed only to AdsUnity. An order value other than these two returns false.
     */
    public static boolean isAvail(MainActivity activity, int adZoneType, int zone) {
       
        if( AppDefs.ADS_PROVIDERS_ORDER == Order.UnityAds_First ) {
            if( use_unity && AdsUnity.isAvail(adZoneType, zone) == true) {
                return( true );
            }if( use_admob && AdsGoogle.isAvail(activity, adZoneType) == true) {
                return( true );
            }            
        }else if( AppDefs.ADS_PROVIDERS_ORDER == Order.AdMob_First ) {
            if( use_admob && AdsGoogle.isAvail(activity,adZoneType) == true) {
                return( true );
            }if( use_unity && AdsUnity.isAvail(adZoneType, zone) == true) {
                return( true );
            }            
        }
        
        return(false);
    }

    /**
     * Shows from at most one provider, the first in order that reports an ad; if neither has one,
     * nothing happens.
     */
    public static void showZone(MainActivity activity, int adZoneType, int zone) {

        if( AppDefs.ADS_PROVIDERS_ORDER == Order.UnityAds_First ) {
            if( use_unity && AdsUnity.isAvail(adZoneType,zone) == true) {
                AdsUnity.showZone(activity,adZoneType,zone);
            }else if( use_admob && AdsGoogle.isAvail(activity,adZoneType) == true) {
                AdsGoogle.showZone(activity,adZoneType);
            }            
        }else if( AppDefs.ADS_PROVIDERS_ORDER == Order.AdMob_First ) {
            if( use_admob && AdsGoogle.isAvail(activity,adZoneType) == true) {
                AdsGoogle.showZone(activity,adZoneType);
            }else if( use_unity && AdsUnity.isAvail(adZoneType, zone) == true) {
                AdsUnity.showZone(activity,adZoneType,zone);
            }            
        }
        
    }

    /**
     * Forwarded to AdsGoogle whatever use_admob holds, as are onResume and onDestroy.
     */
    public static void onPause(MainActivity activity) {
        AdsGoogle.onPause(activity);         
    }

    public static void onResume(MainActivity activity) {
        AdsGoogle.onResume(activity);          
    }    
    
    public static void onDestroy(MainActivity activity) {
        AdsGoogle.onDestroy(activity);         
    }    
}
