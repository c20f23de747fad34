package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (see AdView): an ad request with no targeting.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
