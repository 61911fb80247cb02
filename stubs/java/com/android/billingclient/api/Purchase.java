// Stand-in for the Play Billing library's Purchase: one purchased sku, and the result of a query.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        /** The response code. */
        public int a() {
            return responseCode;
        }

        /** The purchases (never null). */
        public List<Purchase> b() {
            return purchases;
        }
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    /** The purchased sku. */
    public String a() {
        return sku;
    }
}
