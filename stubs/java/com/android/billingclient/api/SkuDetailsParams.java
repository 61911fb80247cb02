// Stand-in for the Play Billing library's SkuDetailsParams: the skus and sku type of a product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub BillingClient picks products by these skus alone and ignores the sku type, which Play
 * Billing uses to query products of that type.
 */
public class SkuDetailsParams {

    public static final class Builder {
        private final List<String> skus = new ArrayList<>();
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            this.skus.clear();
            if (skus != null) {
                this.skus.addAll(skus);
            }
            return this;
        }

        /** Sets the sku type. */
        public Builder a(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skus), skuType);
        }
    }

    final List<String> skus;
    final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
