// Stand-in for the Google Play Billing Library: a purchase of one or more products. The constructor
// is public so tests can make the purchases a query or a purchase flow should report.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    private boolean acknowledged;

    public Purchase(List<String> products, int purchaseState, String purchaseToken, String orderId,
                    boolean acknowledged) {
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    synchronized void markAcknowledged() {
        acknowledged = true;
    }

    /** Purchase states. */
    public static final class PurchaseState {
        /**
         * Only PURCHASED is defined here, whereas the Play Billing Library's PurchaseState also
         * has PENDING and UNSPECIFIED_STATE.
         */
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
