// Stand-in for Google Mobile Ads' AdError: the real SDK is not served; the app only passes it along.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + message + ")";
    }
}
