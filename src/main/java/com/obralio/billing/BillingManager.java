/*
 * Wraps a BillingClient for one Activity: the constructor builds the client with itself as
 * purchase listener and connects at once, reporting success or failure through BillingListener.
 * Public requests for SKU details, purchase queries and the purchase flow go through runWhenReady,
 * which runs them at once while connected and otherwise reconnects first. Purchase query results
 * and purchase flow updates both end in onPurchasesUpdated. It copies the list into the shared
 * purchases field and passes it to the listener with pendingRequestCode, the code stored by the
 * latest queryPurchases or launchPurchaseFlow call.
 */
package com.obralio.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks to the owner. onPurchasesQueried receives the internal purchases list itself,
     * which is cleared and refilled on the next OK update.
     */
    public interface BillingListener {
        void onSetupSucceeded();
        void onSetupFailed();
        void onPurchasesQueried(List<Purchase> purchases, int requestCode);
    }

    private final Activity activity;
    private BillingListener listener;

    private BillingClient billingClient;

    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * True only between an OK setup result and the next failed setup or disconnect; runWhenReady
     * checks it to decide whether to reconnect.
     */
    private boolean connected;

    /**
     * Written by queryPurchases and launchPurchaseFlow before their work runs; if two calls
     * overlap, the later code is the one passed to onPurchasesQueried for both results.
     */
    private int pendingRequestCode;

    public BillingManager(final Activity activity, BillingListener listener) {
        Log.e("BillingManager", "Initializing BillingManager");

        this.activity = activity;
        this.listener = listener;
        this.billingClient = BillingClient.newBuilder(this.activity)
                .setListener(this)
                .build();

        // The setup callback runs for both OK and failed results, so connected is already set when
        // it runs and decides which listener method fires.
        startSetup(new Runnable() {
            @Override
            public void run() {
                Log.e("BillingManager", "Setup successful.");

                if (connected) {
                    BillingManager.this.listener.onSetupSucceeded();
                } else {
                    BillingManager.this.listener.onSetupFailed();
                }
            }
        });
    }

    public void querySkuDetails(final String skuType, final List<String> SKUList, final SkuDetailsResponseListener skuDetailsResponseListener) {
        // skuType and SKUList go into the params builder, and the response goes straight to the
        // caller's listener rather than through onPurchasesUpdated.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(SKUList).a(skuType);
                if (billingClient != null) {
                    billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                }
            }
        });
    }

    public void queryPurchases(final String skuType, int requestCode) {
        // Stored before runWhenReady so the code is in place even when the query waits for a
        // reconnect.
        pendingRequestCode = requestCode;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchaseResult = billingClient.a(skuType);
                onQueryPurchasesFinished(purchaseResult);
            }
        });
    }

    /**
     * Forwards the list from result.b() as an OK update, so queried and newly bought purchases
     * share one path; when the client is null or result.a() is not OK, nothing reaches the
     * listener.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Quit if the billing client is gone or the result code is bad
        if (billingClient == null || result.a() != BillingResponse.OK) {
            Log.e("BillingManager", "Billing client was null or result code (" + result.a()
                    + ") was bad - quitting");
            return;
        }

        Log.e("BillingManager", "onQueryPurchasesFinished");
        onPurchasesUpdated(BillingResponse.OK, result.b());
    }

    /**
     * Called by the billing client after a purchase flow and by onQueryPurchasesFinished; only OK
     * reaches the listener, while USER_CANCELED and other codes are only logged.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> list) {
        if (responseCode == BillingResponse.OK) {
            Log.e("BillingManager", "onPurchasesUpdated() - response code okay");

            // Cleared before adding so the list holds only the latest result instead of piling up
            // earlier ones.
            purchases.clear();
            purchases.addAll(list);

            listener.onPurchasesQueried(purchases, pendingRequestCode);
        } else if (responseCode == BillingResponse.USER_CANCELED) {
            Log.e("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.e("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * oldSkuId goes to the builder alongside skuId; the outcome arrives later through
     * onPurchasesUpdated, reported with this requestCode.
     */
    public void launchPurchaseFlow(final String skuId, final String oldSkuId, int requestCode) {
        pendingRequestCode = requestCode;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams
                        .newBuilder()
                        .a(skuId)
                        .b(oldSkuId)
                        .build();

                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * Each call starts a new connection attempt; onSetupComplete runs on both OK and failure, and
     * a later disconnect only clears connected without retrying.
     */
    private void startSetup(final Runnable onSetupComplete) {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.e("BillingManager", "onBillingSetupFinished. billingResponseCode: " + billingResponseCode);

                if (billingResponseCode == BillingResponse.OK) {
                    connected = true;
                    if (onSetupComplete != null) {
                        onSetupComplete.run();
                    }


                } else {
                    connected = false;
                    if (onSetupComplete != null) {
                        onSetupComplete.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("BillingManager", "onBillingServiceDisconnected");
                connected = false;
            }
        });
    }

    /**
     * While disconnected, the runnable is handed to startSetup, so it runs once setup finishes,
     * whichever result setup gets.
     */
    private void runWhenReady(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startSetup(runnable);
        }
    }
}
