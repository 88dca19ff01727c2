/*
 * Parses one purchase-data JSON string in the constructor, keeping productId as sku and
 * purchaseToken as token. A missing key or malformed JSON throws JSONException, so a half-built
 * purchase never exists.
 */
package com.syrivo.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the service's purchase data: its sku and the token that consumes it.
 */
public final class BillingPurchase {
    final String sku;
    final String token;

    BillingPurchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.sku = data.getString("productId");
        this.token = data.getString("purchaseToken");
    }

    @Override
    public final String toString() {
        return "BillingPurchase(sku " + this.sku + ", token " + this.token + ")";
    }
}
