/*
 * Wraps the bound in-app billing service. startSetup binds the service and checks in-app support;
 * queryInventoryAsync then reads owned items, and consumeAsync consumes one by its token. Each of
 * these turns the service's response code into a BillingResult. The service calls run
 * synchronously on the caller's thread, and answer posts every listener to the main looper, so
 * callers always hear back later. The required order is startSetup, a successful onSetup, then
 * queries or consumes; dispose unbinds and clears the service.
 */
package com.syrivo.common.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API 3). Service calls are made at once; every
 * listener hears its answer on the main looper.
 */
public final class BillingHelper {
    public interface SetupListener {
        void onSetup(BillingResult result);
    }

    public interface InventoryListener {
        void onInventory(BillingResult result, BillingInventory inventory);
    }

    public interface ConsumeListener {
        void onConsume(BillingPurchase purchase, BillingResult result);
    }

    /** No purchase flow is started here, so there is nothing to hear. */
    public interface PurchaseListener {
    }

    private static final int API_VERSION = 3;
    /** The service's response codes: OK, BILLING_UNAVAILABLE, ERROR. */
    private static final int OK = 0, UNAVAILABLE = 3, ERROR = 6;

    private Context context;
    /**
     * Listeners are posted through this handler, so they run on the main thread whichever thread
     * called the helper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection connection;
    /**
     * Set when the connection comes up and cleared on disconnect and in dispose. query and consume
     * use it directly, so before a successful setup or after dispose those calls end in an ERROR
     * result.
     */
    private IInAppBillingService service;
    private boolean debugLogging;

    /** The public key is not kept: purchases are verified by the activity. */
    public BillingHelper(Context context, String publicKey) {
        this.context = context;
    }

    public final void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    /** Binds the billing service; setup fails when the device has none or it lacks in-app billing. */
    public final void startSetup(final SetupListener listener) {
        // Setting the package makes the intent explicit and limits the bind to the store's own
        // service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // A null binder counts as UNAVAILABLE and a remote failure as ERROR, so once
                    // connected, onSetup always hears back.
                    response = service == null ? UNAVAILABLE : service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = ERROR;
                }
                BillingResult result = new BillingResult(response, response == OK ? "Setup successful" : "In-app billing not supported");
                answer(result, () -> listener.onSetup(result));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // When no service answers the intent, the helper reports UNAVAILABLE and returns without
        // keeping the connection, so dispose has nothing to unbind.
        if (this.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            BillingResult result = new BillingResult(UNAVAILABLE, "Billing service unavailable on device");
            answer(result, () -> listener.onSetup(result));
            return;
        }
        // The connection is stored before binding so dispose can unbind it; for a successful bind,
        // onSetup arrives later from onServiceConnected.
        this.connection = connection;
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            BillingResult result = new BillingResult(UNAVAILABLE, "Billing service could not be bound");
            answer(result, () -> listener.onSetup(result));
        }
    }

    /** Reads the owned in-app items into an inventory. */
    public final void queryInventoryAsync(final InventoryListener listener) {
        final BillingInventory inventory = new BillingInventory();
        BillingResult result;
        try {
            Bundle owned = this.service.getPurchases(API_VERSION, this.context.getPackageName(), "inapp", null);
            int response = owned.getInt("RESPONSE_CODE");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // A non-OK code or a missing list leaves the inventory empty, but the result still
            // carries the service's code.
            if (response == OK && data != null) {
                for (String json : data) {
                    BillingPurchase purchase = new BillingPurchase(json);
                    // Purchases are keyed by sku, so a second purchase of the same sku replaces
                    // the first. One bad JSON entry throws, and the listener then gets ERROR
                    // together with the items read before it.
                    inventory.purchases.put(purchase.sku, purchase);
                }
            }
            result = new BillingResult(response, "Inventory read");
        } catch (Exception e) {
            result = new BillingResult(ERROR, "Error reading inventory: " + e);
        }
        final BillingResult done = result;
        answer(done, () -> listener.onInventory(done, inventory));
    }

    public final void consumeAsync(final BillingPurchase purchase, final ConsumeListener listener) {
        BillingResult result;
        try {
            // The purchase's token names what to consume; the sku only appears in the message.
            int response = this.service.consumePurchase(API_VERSION, this.context.getPackageName(), purchase.token);
            result = new BillingResult(response, (response == OK ? "Consumed " : "Error consuming ") + purchase.sku);
        } catch (Exception e) {
            result = new BillingResult(ERROR, "Error consuming " + purchase.sku + ": " + e);
        }
        final BillingResult done = result;
        answer(done, () -> listener.onConsume(purchase, done));
    }

    /** No purchase flow is started here, so no activity result is the helper's. */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void dispose() {
        // Only a connection that startSetup stored gets unbound.
        if (this.connection != null) {
            this.context.unbindService(this.connection);
        }
        this.connection = null;
        this.service = null;
    }

    private void answer(BillingResult result, Runnable callback) {
        if (this.debugLogging) {
            Log.d("BillingHelper", result.toString());
        }
        // Because the callback is always posted, even from the main thread, a listener never runs
        // inside the call that started it.
        this.mainHandler.post(callback);
    }
}
