/*
 * Stand-in for Google Play Billing (no registry serves it). It connects at once and answers
 * unpaid: no purchases and no products, unless a test sets them with its own call. Every billing
 * flow ends unpaid (USER_CANCELED).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
