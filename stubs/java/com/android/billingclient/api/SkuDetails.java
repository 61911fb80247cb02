// Stand-in for the Play Billing library's SkuDetails: a product's sku and price text.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The sku. */
    public String a() {
        return sku;
    }

    /** The formatted price. */
    public String c() {
        return price;
    }
}
