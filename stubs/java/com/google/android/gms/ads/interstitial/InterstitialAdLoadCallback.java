// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: the real SDK is not served; both
// methods are no-ops so that subclasses may call super.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
