// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: only the
// members that com.melvitor.ads.AdsGoogle uses.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
