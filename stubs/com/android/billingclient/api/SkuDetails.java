/*
 * Stand-in for Google Play Billing (no registry serves it). It connects at once and answers
 * unpaid: no purchases and no products, unless a test sets them with its own call. Every billing
 * flow ends unpaid (USER_CANCELED).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    /**
     * Takes fields directly, unlike Play Billing, which parses them from JSON.
     */
    public SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
