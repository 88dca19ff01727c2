// Stand-in for Google Play's in-app billing service (package com.android.vending). It owns nothing,
// so it answers unpaid; only a test's own addOwned call gives it an item, which a consume removes.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Owned skus live in static lists, so every instance shares them. Unlike Play, which lists an
 * in-app sku at most once, a sku added twice is listed twice.
 */
public final class BillingServiceStub extends Service {
    private static final List<String> owned = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();

    /** Tests only: the service now owns one unconsumed sku (its purchase token is "token-" + sku). */
    public static synchronized void addOwned(String sku) {
        owned.add(sku);
    }

    /** The skus consumed so far, oldest first. */
    public static synchronized List<String> getConsumed() {
        return new ArrayList<>(consumed);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is BILLING_RESPONSE_RESULT_OK, 3 BILLING_UNAVAILABLE.
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            synchronized (BillingServiceStub.class) {
                skus.addAll(owned);
            }
            for (String sku : skus) {
                // Holds only productId and purchaseToken, where Play's purchase data also carries
                // orderId, packageName, purchaseTime and purchaseState.
                data.add("{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseToken\":" + JSONObject.quote("token-" + sku) + "}");
                // Nothing here signs: the signatures are empty.
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            String sku = purchaseToken.startsWith("token-") ? purchaseToken.substring(6) : "";
            synchronized (BillingServiceStub.class) {
                // 8 is ITEM_NOT_OWNED.
                if (!owned.remove(sku)) {
                    return 8;
                }
                consumed.add(sku);
            }
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
