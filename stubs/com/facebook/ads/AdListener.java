/*
 * Listener for the ad stubs' load results.
 */
package com.facebook.ads;

/** Stand-in for the ad SDK's listener (an ad service is not rebuilt); only onError is ever called. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
