/*
 * Checks how BillingGameActivity reacts to purchase updates, and how the game behaves on a device
 * without the billing service. The first test boots with the service bound and replaces the
 * activity's private skus list by reflection. It then marks two items owned in BillingServiceStub
 * and broadcasts the update action; only items both owned and configured may be consumed. The
 * second test boots without the service and expects a debug log, no receiver for updates, and a
 * game that still reaches the main menu.
 */
package com.dradezo.jungle.marble.blast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.BillingServiceStub;
import com.dradezo.jungle.marble.blast2.gameplay.MainMenuScreen;
import com.syrivo.common.activity.BillingGameActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class BillingTest {
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    @Test
    public void purchasesUpdateConsumesOwnedConfiguredProducts() throws Exception {
        GameHarness game = new GameHarness();
        // One bound connection shows that boot found and bound the billing service, which the rest
        // of the test relies on.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        Field skus = BillingGameActivity.class.getDeclaredField("skus");
        skus.setAccessible(true);
        // Replaces the configured product list after boot, so update handling reads these two ids
        // rather than the ones it started with.
        skus.set(game.activity, new String[] {"coins_100", "no_ads"});
        BillingServiceStub.addOwned("coins_100");
        // The owned item missing from skus must be left alone, and "no_ads" is configured but not
        // owned, so neither may be consumed.
        BillingServiceStub.addOwned("other_app_item");
        // The consumed list may already hold entries, so only entries past this count are
        // compared.
        int consumed = BillingServiceStub.getConsumed().size();

        game.activity.sendBroadcast(new Intent(UPDATED));
        // The broadcast is delivered on the main looper, which frame() idles; without this frame
        // nothing would be consumed yet.
        game.frame();
        List<String> now = BillingServiceStub.getConsumed();
        // Example: with 2 entries before and coins_100 consumed, the sublist from index 2 is
        // exactly [coins_100].
        assertEquals(Arrays.asList("coins_100"), now.subList(consumed, now.size()));
    }

    @Test
    public void withoutBillingServiceSetupFailsAndGamePlaysOn() {
        GameHarness game = new GameHarness(false);
        assertTrue(ShadowLog.getLogsForTag("BillingHelper").stream()
                .anyMatch(log -> log.type == Log.DEBUG && log.msg.contains("Billing service unavailable on device")));
        // No receiver for the update action means setup stopped before registering for purchase
        // updates.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(UPDATED)));
        game.waitFor(MainMenuScreen.class, 20);
        assertTrue(game.screen() instanceof MainMenuScreen);
    }
}
