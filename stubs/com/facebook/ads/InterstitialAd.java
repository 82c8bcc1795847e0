/*
 * Stand-in for Facebook Audience Network (no registry serves it). No ad ever loads: every load
 * ends in onError, so the app keeps its own cross-promotion view.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadConfig.Builder<>();
    }

    /**
     * Every load fails here; the real ad loads when there is fill.
     */
    public void loadAd(LoadConfig<InterstitialAdListener> config) {
        config.failLoad(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public boolean show() {
        return false;
    }
}
