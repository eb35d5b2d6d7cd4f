// Stand-in for Google Mobile Ads' AdRequest: the real SDK is not served; a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty ad request. */
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
