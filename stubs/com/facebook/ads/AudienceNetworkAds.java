/*
 * Stand-in for Facebook Audience Network (no registry serves it). No ad ever loads: every load
 * ends in onError, so the app keeps its own cross-promotion view.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, unlike the real call, which starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
