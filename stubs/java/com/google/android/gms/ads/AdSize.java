// Stand-in for Google Mobile Ads' AdSize: the real SDK is not served; it only records the size asked for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** An anchored banner as wide as asked and a standard 50 dp tall. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The height here is always 50; the SDK works out an adaptive banner's height from the
        // device.
        return new AdSize(widthDp, 50);
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp;
    }
}
