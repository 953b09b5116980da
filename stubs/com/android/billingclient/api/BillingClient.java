// Stand-in for the Google Play Billing Library: there is no Play Store here, so the user is never
// a payer. Setup succeeds, queries find no products and no purchases, a purchase flow ends as
// cancelled, and acknowledging always succeeds. Every answer is posted on the main looper.
// Tests (and only tests) may give other answers through the public static ...ForTest methods.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // ---- Test hooks: never called by app code. ----

    private static List<ProductDetails> productsForTest = Collections.emptyList();
    private static List<Purchase> purchasesForTest = Collections.emptyList();
    private static boolean flowResultSetForTest;
    private static int flowResponseCodeForTest;
    private static List<Purchase> flowPurchasesForTest;

    /** Products every later product query finds (as given, whatever was asked for). */
    public static synchronized void setProductsForTest(List<ProductDetails> products) {
        productsForTest = new ArrayList<>(products);
    }

    /** Purchases every later purchase query finds. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        purchasesForTest = new ArrayList<>(purchases);
    }

    /** How every later purchase flow ends: the code and purchases given to the PurchasesUpdatedListener. */
    public static synchronized void setFlowResultForTest(int responseCode, List<Purchase> purchases) {
        flowResultSetForTest = true;
        flowResponseCodeForTest = responseCode;
        flowPurchasesForTest = purchases == null ? null : new ArrayList<>(purchases);
    }

    /** Back to the unpaid answers: no products, no purchases, flows cancelled. */
    public static synchronized void resetForTest() {
        productsForTest = Collections.emptyList();
        purchasesForTest = Collections.emptyList();
        flowResultSetForTest = false;
        flowResponseCodeForTest = 0;
        flowPurchasesForTest = null;
    }

    // ---- The client. ----

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the library uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, and flow results are then dropped; the library's
         * build() throws when no purchases-updated listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok("Billing stand-in ready"));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(productsForTest);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(ok("Billing stand-in: " + found.size() + " products"), found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(purchasesForTest);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(ok("Billing stand-in: " + found.size() + " purchases"), found);
            }
        });
    }

    /** The flow "opens" (OK is returned); how it ends goes to the PurchasesUpdatedListener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (flowResultSetForTest) {
                result = new BillingResult(flowResponseCodeForTest, "Billing stand-in: flow result set by test");
                purchases = flowPurchasesForTest == null ? null : new ArrayList<>(flowPurchasesForTest);
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "Billing stand-in: nothing bought");
                purchases = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return ok("Billing stand-in: flow launched");
    }

    /** Marks every known purchase with the given token acknowledged, then reports OK. */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final List<Purchase> known = new ArrayList<>();
        synchronized (BillingClient.class) {
            known.addAll(purchasesForTest);
            if (flowPurchasesForTest != null) {
                known.addAll(flowPurchasesForTest);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : known) {
                    if (purchase != null && params.purchaseToken != null
                            && params.purchaseToken.equals(purchase.getPurchaseToken())) {
                        purchase.markAcknowledged();
                    }
                }
                listener.onAcknowledgePurchaseResponse(ok("Billing stand-in: acknowledged"));
            }
        });
    }

    private static BillingResult ok(String debugMessage) {
        return new BillingResult(BillingResponseCode.OK, debugMessage);
    }
}
