// Stand-in for Google Mobile Ads' AdListener: the real SDK is not served; every method is a no-op
// so that subclasses may call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
