/*
 * Stand-in for Google Play Billing (no registry serves it). It connects at once and answers
 * unpaid: no purchases and no products, unless a test sets them with its own call. Every billing
 * flow ends unpaid (USER_CANCELED).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /**
         * The SKU and type are ignored here, unlike Play Billing, which buys the SKU given.
         */
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
