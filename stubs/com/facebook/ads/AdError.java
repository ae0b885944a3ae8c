package com.facebook.ads;

/** Stand-in for the ad SDK's error (an ad service is not rebuilt): the "no ad" answer of every load. */
public class AdError {
}
