/*
 * Boots GameActivity through GameHarness and checks the state after the first frame. MarbleGame
 * must be the libGDX listener and have a host, and the splash screen must be up. A banner and a
 * native ad view must sit somewhere in the content layout, and a receiver for purchase updates
 * must be registered. contains walks the view tree to find a view of a given class.
 */
package com.dradezo.jungle.marble.blast2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.dradezo.common.MarbleGame;
import com.dradezo.jungle.marble.blast2.gameplay.SplashScreen;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class GameActivityTest {
    @Test
    public void startsWithSplashAdsAndBilling() {
        GameHarness game = new GameHarness();
        assertSame(MarbleGame.instance, game.activity.getApplicationListener());
        assertNotNull(MarbleGame.instance.getHost());
        assertTrue(game.screen() instanceof SplashScreen);
        // android.R.id.content is the root the activity's views are added to, so any ad view
        // created at start lies under it.
        ViewGroup layout = (ViewGroup) game.activity.findViewById(android.R.id.content);
        assertTrue(contains(layout, AdView.class));
        assertTrue(contains(layout, NativeAdView.class));
        // Billing setup answered success and registered for purchase updates.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED")));
    }

    /**
     * Depth-first search: it checks the view itself, then each child in order, and returns at the
     * first match; isInstance also matches subclasses, and a leaf of another type yields false.
     */
    private static boolean contains(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
