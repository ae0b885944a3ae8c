/*
 * AdView ignores this size.
 */
package com.facebook.ads;

/** Stand-in for the ad SDK's banner sizes (an ad service is not rebuilt). */
public enum AdSize {
    BANNER_HEIGHT_50
}
