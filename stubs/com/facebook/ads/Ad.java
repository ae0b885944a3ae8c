package com.facebook.ads;

/** Stand-in for the ad SDK's ad type (an ad service is not rebuilt): what listeners are told about. */
public interface Ad {
}
