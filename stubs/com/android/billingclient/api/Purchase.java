/*
 * Stand-in for Google Play Billing (no registry serves it). It connects at once and answers
 * unpaid: no purchases and no products, unless a test sets them with its own call. Every billing
 * flow ends unpaid (USER_CANCELED).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    /**
     * Takes only a SKU, unlike Play Billing, whose Purchase is built from purchase JSON and a
     * signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
