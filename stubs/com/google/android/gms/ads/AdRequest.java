/*
 * Stand-in for the ad request of the Google Mobile Ads SDK (Play services), which no registry
 * serves. Ads are a service this project does not rebuild: the request carries nothing.
 * Caller: BoostResultFragment (new AdRequest.Builder().build()).
 */
package com.google.android.gms.ads;

/**
 * A request for one ad. It has no options, since no ad is ever loaded.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        /**
         * Returns a new request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
