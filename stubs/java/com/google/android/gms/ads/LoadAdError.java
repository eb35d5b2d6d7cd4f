// Stand-in for Google Mobile Ads' LoadAdError: the real SDK is not served; the stand-in never fails a load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError(String message) {
        super(message);
    }
}
