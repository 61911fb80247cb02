// Stand-in for the Play Billing library's BillingFlowParams: the sku and sku type of a purchase flow.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class Builder {
        private String sku;
        private String skuType;

        private Builder() {
        }

        /** Sets the sku to buy. */
        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        /** Sets the sku type. */
        public Builder b(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }

    final String sku;
    final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
