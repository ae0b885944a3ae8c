/*
 * Adds display callbacks that the stubs never call.
 */
package com.facebook.ads;

/** Stand-in for the ad SDK's interstitial listener (an ad service is not rebuilt). */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
