/*
 * Unlike the SDK banner, this view starts gone and ignores its placement and size.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner (an ad service is not rebuilt): a view that shows nothing and
 * takes no room; loading answers "no ad" through the listener's onError.
 */
public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // Hidden from the start, so the banner takes no layout room.
        setVisibility(GONE);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(this, new AdError());
            }
        });
    }

    /** Drops the listener, so an answer still on its way reaches no one. */
    public void destroy() {
        adListener = null;
    }
}
