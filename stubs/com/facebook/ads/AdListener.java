/*
 * Stand-in for Facebook Audience Network (no registry serves it). No ad ever loads: every load
 * ends in onError, so the app keeps its own cross-promotion view.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
