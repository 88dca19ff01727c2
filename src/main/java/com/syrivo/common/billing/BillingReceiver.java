/*
 * BroadcastReceiver that ignores the intent's contents and calls the callback given at
 * construction on every broadcast it receives. Which broadcasts arrive depends on the filter it is
 * registered with.
 */
package com.syrivo.common.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's purchases-updated broadcast and tells its callback.
 */
public final class BillingReceiver extends BroadcastReceiver {
    public interface Callback {
        void onPurchasesUpdated();
    }

    private Callback callback;

    public BillingReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.callback.onPurchasesUpdated();
    }
}
