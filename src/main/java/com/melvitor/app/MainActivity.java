package com.melvitor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvitor.ads.Ads;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    public Context getContext() {
        return this;
    }

    // In the shipped game this is the engine's native callback. The engine is not part of
    // this project, so this plain Java body stands in for it and logs the two values.
    public static void nativeAdShown(int adZoneType, int zone) {
        Log.d(TAG, "nativeAdShown(" + adZoneType + ", " + zone + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ads.init(this, Ads.Use.AdMobAndUnity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ads.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ads.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Ads.onDestroy(this);
        super.onDestroy();
    }
}
