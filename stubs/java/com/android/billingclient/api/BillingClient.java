// Stand-in for the Play Billing library's BillingClient: a plain client that answers as for an
// unpaid user (no purchases, no products). Only a test's own call to the test hooks below adds a
// product or a purchase. Every asynchronous answer is posted to the main looper, never given
// inside the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Response codes. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Test-only state: sku -> price text, and the skus of the purchases. Empty unless a test adds.
    private static final Map<String, String> testProducts = new LinkedHashMap<>();
    private static final List<String> testPurchases = new ArrayList<>();

    /** Test only: makes querySkuDetailsAsync report a product with this sku and price text. */
    public static synchronized void addTestProduct(String sku, String price) {
        testProducts.put(sku, price);
    }

    /** Test only: makes the client report a purchase of this sku (queries and purchase flows). */
    public static synchronized void addTestPurchase(String sku) {
        testPurchases.add(sku);
    }

    /** Test only: removes every product and purchase added by the hooks above. */
    public static synchronized void clearTest() {
        testProducts.clear();
        testPurchases.clear();
    }

    private static synchronized List<SkuDetails> productsFor(List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (Map.Entry<String, String> product : testProducts.entrySet()) {
            if (skus.contains(product.getKey())) {
                result.add(new SkuDetails(product.getKey(), product.getValue()));
            }
        }
        return result;
    }

    private static synchronized List<Purchase> purchases() {
        List<Purchase> result = new ArrayList<>();
        for (String sku : testPurchases) {
            result.add(new Purchase(sku));
        }
        return result;
    }

    private static synchronized boolean isPurchased(String sku) {
        return sku != null && testPurchases.contains(sku);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = productsFor(params.skus);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /** Queries the purchases of one sku type; answers at once. */
    public Purchase.PurchasesResult a(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.sku;
        final boolean purchased = isPurchased(sku);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (purchased) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(new Purchase(sku));
                    listener.onPurchasesUpdated(BillingResponse.OK, list);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }
}
