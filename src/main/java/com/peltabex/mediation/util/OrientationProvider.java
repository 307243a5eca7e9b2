/*
 * Reports screen orientation by comparing the width and height in pixels of the application's
 * display metrics, which are read afresh on each call.
 */
package com.peltabex.mediation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class OrientationProvider {

    public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private final Context context;

    public OrientationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    private DisplayMetrics getDisplayMetrics(){
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }

    public boolean isLandscape() {
        final DisplayMetrics metrics = getDisplayMetrics();
        // Only a strictly wider screen counts as landscape, so a square 1080x1080 screen is
        // portrait here and in the two methods below.
        return metrics.widthPixels > metrics.heightPixels;
    }

    public boolean isPortrait() {
        final DisplayMetrics metrics = getDisplayMetrics();
        return metrics.heightPixels >= metrics.widthPixels;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public int getOrientation() {
        final DisplayMetrics metrics = getDisplayMetrics();
        // Maps the result onto the ActivityInfo orientation constants held in PORTRAIT and
        // LANDSCAPE.
        return metrics.heightPixels >= metrics.widthPixels ? PORTRAIT : LANDSCAPE;
    }
}
