/*
 * Stand-in for Facebook Audience Network (no registry serves it). No ad ever loads: every load
 * ends in onError, so the app keeps its own cross-promotion view.
 */
package com.facebook.ads;

public class AdError {
    AdError() {
    }
}
