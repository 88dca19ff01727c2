/*
 * Map from sku to purchase, filled through the package-private field by BillingHelper in the same
 * package; callers only look items up by sku.
 */
package com.syrivo.common.billing;

import java.util.HashMap;

/**
 * The items the user owns, by sku.
 */
public final class BillingInventory {
    final HashMap<String, BillingPurchase> purchases = new HashMap<>();

    /** The owned purchase of sku, or null. */
    public final BillingPurchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }
}
