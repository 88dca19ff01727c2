/*
 * Robolectric tests that run the whole game through GameHarness and check its ads end to end. They
 * cover the config fetched at start and the images it downloads; house icon, full-screen, banner
 * and native ads with their ordering, store links and click reports; the interstitial shown before
 * the pause dialog; rewarded-video results handed to the game frame; the level-end report and rate
 * prompt; and lifecycle and orientation handling. Most tests first call awaitConfig, because the
 * config and its downloads run alongside the frames. Reports are checked against entries added to
 * AdServer.reports after each action.
 */
package com.dradezo.jungle.marble.blast2;

import static com.dradezo.jungle.marble.blast2.GameHarness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import adserver.AdServer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.ads.AdConfig;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.ui.AdIconGroup;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.ExitDialog;
import com.dradezo.common.ui.FullScreenAd;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.Gameplay;
import com.dradezo.jungle.marble.blast2.gameplay.LoadingScreen;
import com.dradezo.jungle.marble.blast2.gameplay.MainMenuScreen;
import com.dradezo.jungle.marble.blast2.hud.PauseDialog;
import com.dradezo.jungle.marble.blast2.hud.WinDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ads.BannerAdController;
import com.syrivo.common.ads.NativeAdController;
import com.syrivo.common.ads.RewardedVideoAdController;
import com.syrivo.common.ui.LoadingDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public final class AdsTest {
    /**
     * The three app ids the served config names. APPS is the order every ad list must hold once
     * the config is read, and the tests refer to the apps only through these constants.
     */
    private static final String VICTO = "com.victo.mario.adventure.classic";
    private static final String EGYPT = "marble.egyptian.quest";
    private static final String COOK = "cooking.crush.cooking.talent";
    private static final String[] APPS = {VICTO, EGYPT, COOK};

    /**
     * Built anew at the start of every test, so no game state carries over between tests; the
     * helpers below read it.
     */
    private GameHarness game;

    @Test
    public void configIsStoredAndNewOrChangedImagesDownloaded() throws Exception {
        game = new GameHarness();
        awaitConfig();
        Preferences prefs = prefs();
        assertEquals("true", prefs.getString("showInGameFullAd", null));
        assertEquals("true", prefs.getString("iconAdSort", null));
        // Stored lists are '#'-separated entries, each an app with a number after a colon. COOK's
        // number differs between the icon and native lists, so each ad type keeps its own list.
        assertEquals(VICTO + ":2#" + EGYPT + ":1#" + COOK + ":2", prefs.getString("iconAdListNew", null));
        assertEquals(VICTO + ":2#" + EGYPT + ":1#" + COOK + ":1", prefs.getString("nativeAdListNew", null));
        for (String[] list : new String[][] {AdImageLoader.iconAdList, AdImageLoader.fullAdList,
                AdImageLoader.bannerAdList, AdImageLoader.nativeAdList}) {
            assertArrayEquals(APPS, list);
        }
        // The changed app's images come from the server, the unchanged ones stay as shipped.
        for (AdType type : AdType.values()) {
            // Checked for every AdType, so all four kinds of VICTO's image must have been fetched,
            // while EGYPT's must still match the asset shipped in the source tree byte for byte.
            assertArrayEquals(bytes("stubs/adserver/files", VICTO, type), local(VICTO, type));
            assertArrayEquals(bytes("src/main/assets/adimages", EGYPT, type), local(EGYPT, type));
        }

        // A server that fails leaves the built-in lists and the shipped images.
        AdServer.failing = true;
        // Clearing the settings and rebuilding the built-in lists returns both to their state
        // before any config, so the run below starts from scratch.
        prefs.clear();
        prefs.flush();
        AdImageLoader.initAdLists();
        // The loader is a Thread with a non-public no-argument constructor, so it is built by
        // reflection. Calling run instead of start does its work on this thread, so its results
        // are in place once the call returns.
        Constructor<?> loader = Class.forName("com.dradezo.common.ads.AdConfigLoader").getDeclaredConstructor();
        loader.setAccessible(true);
        ((Thread) loader.newInstance()).run();
        // With the server failing, the stored lists come from the built-in AdConfig strings:
        // pluginListV2 for icons and pluginListV1 for banners. The server-only showInGameFullAd
        // key stays unset.
        assertEquals(AdConfig.pluginListV2, prefs.getString("iconAdListNew", null));
        assertEquals(AdConfig.pluginListV1, prefs.getString("bannerAdListNew", null));
        assertNull(prefs.getString("showInGameFullAd", null));
        // VICTO's _iver is 1 here, against 2 after a served config, and its icon image is the
        // shipped one, so nothing was downloaded.
        assertEquals(1, prefs.getInteger(VICTO + "_iver"));
        assertArrayEquals(APPS, AdImageLoader.iconAdList);
        assertArrayEquals(bytes("src/main/assets/adimages", VICTO, AdType.iconAd), local(VICTO, AdType.iconAd));
    }

    @Test
    public void iconAdsShowLeastShownFirstLeaveOutInstalledAppsAndReportClicks() {
        game = new GameHarness();
        awaitConfig();
        // Registering EGYPT with the shadow package manager makes it count as installed, so every
        // icon list below must leave it out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = EGYPT;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = EGYPT;
        shadowOf(game.activity.getPackageManager()).installPackage(installed);
        // Five recorded showings put VICTO behind COOK, which has none, giving the expected menu
        // order of COOK then VICTO.
        prefs().putInteger(VICTO + "_showTimes_iconad", 5);
        prefs().flush();
        game.waitFor(MainMenuScreen.class, 20);

        AdIconGroup icons = find(game.stage().getRoot(), AdIconGroup.class);
        assertEquals(Arrays.asList(COOK, VICTO), ids(icons));
        int reports = AdServer.reports.size();
        // The tap must start the store page, checked through the next started activity, and send a
        // report whose pos names where the icon sat: main for the menu.
        game.tap(icons.getChildren().get(0));
        assertStorePage(COOK);
        awaitReport(reports, "&ad=" + COOK + "&adType=iconAd&pos=main");

        // The win dialog's icons take taps too; a win up to level 3 asks for no rating.
        toLevel(1);
        win();
        game.until("win dialog", WinDialog.instance::isVisible, 10);
        // Level 1 is not above 3, so no rate prompt may have appeared by the time the win dialog
        // is up.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        icons = (AdIconGroup) field(WinDialog.instance, WinDialog.class, "resultPanel");
        assertEquals(2, icons.getChildren().size);
        assertFalse(ids(icons).contains(EGYPT));
        // The menu's showings have changed the counts, so the test takes whichever app comes first
        // instead of naming one, and checks its report with pos gamepass.
        String tapped = ids(icons).get(0);
        reports = AdServer.reports.size();
        game.tap(icons.getChildren().get(0));
        assertStorePage(tapped);
        awaitReport(reports, "&ad=" + tapped + "&adType=iconAd&pos=gamepass");
    }

    @Test
    public void dialogWaitsForInterstitialOrHouseFullAd() {
        game = new GameHarness();
        awaitConfig();
        toLevel(1);
        // With an interstitial loaded the pause dialog opens when it closes, and the next one loads.
        game.back();
        // Right after back the dialog is still hidden: the loaded interstitial shows first, and
        // the dialog waits for it to close.
        assertFalse(PauseDialog.instance.isVisible());
        game.until("pause dialog after the interstitial", PauseDialog.instance::isVisible, 10);
        // Showing used up the interstitial, so the test waits until another has loaded before the
        // no-fill part begins.
        game.until("next interstitial", MarbleGame.instance::isInterstitialLoaded, 10);
        game.back();
        // Used up with no fill behind it: the house full ad holds the dialog until closed.
        MobileAds.noFill = true;
        MarbleGame.instance.showInterstitial("", null);
        game.until("interstitial used up", () -> !MarbleGame.instance.isInterstitialLoaded(), 10);
        game.back();
        FullScreenAd ad = awaitFullAd();
        assertFalse(PauseDialog.instance.isVisible());
        // The tap at (30, 690) closes the house ad, and closing it is what lets the pause dialog
        // open.
        game.tap(30, 690);
        assertFalse(ad.hasParent());
        assertTrue(PauseDialog.instance.isVisible());
        // A click on the ad reports it, opens its store page and lets the dialog open too.
        game.back();
        game.back();
        ad = awaitFullAd();
        int reports = AdServer.reports.size();
        // A tap at the centre of the 1280x720 stage lands on the ad image. The dialog opens at
        // once, and the store page opened is the one for the image's id.
        game.tap(640, 360);
        assertTrue(PauseDialog.instance.isVisible());
        assertStorePage((String) field(field(ad, FullScreenAd.class, "adImage"), ButtonActor.class, "id"));
        awaitReport(reports, "&adType=fullAd&pos=PauseDialog");
    }

    @Test
    public void dialogOpensAtOnceForBuyerOrWithNoFullAdCached() {
        game = new GameHarness();
        awaitConfig();
        toLevel(1);
        MobileAds.noFill = true;
        MarbleGame.instance.showInterstitial("", null);
        game.until("interstitial used up", () -> !MarbleGame.instance.isInterstitialLoaded(), 10);
        // A buyer skips the full ad, so the dialog must be visible straight after back with no
        // waiting.
        prefs().putBoolean("isBuyer", true);
        prefs().flush();
        game.back();
        assertTrue(PauseDialog.instance.isVisible());
        game.back();
        prefs().putBoolean("isBuyer", false);
        prefs().flush();
        for (String app : APPS) {
            // Deleting every cached full-ad image leaves no house ad to show; assertTrue also
            // proves each file existed.
            assertTrue(new File(AdImageLoader.getAdPath(app, AdType.fullAd)).delete());
        }
        game.back();
        game.until("pause dialog", PauseDialog.instance::isVisible, 5);
        // The dialog still opens, checked with until because it may take frames, and no
        // FullScreenAd is anywhere in the stage.
        assertNull(find(game.stage().getRoot(), FullScreenAd.class));
    }

    @Test
    public void exitDialogShowsFullAdThatReportsAndOpensStore() {
        game = new GameHarness();
        awaitConfig();
        game.waitFor(MainMenuScreen.class, 20);
        game.back();
        // On the main menu, back opens the exit dialog. Its ad is the child ButtonActor whose id
        // is one of APPS, and the last such child if there are several.
        ExitDialog dialog = find(game.stage().getRoot(), ExitDialog.class);
        assertTrue(dialog.isVisible());
        ButtonActor ad = null;
        for (Actor actor : dialog.getChildren()) {
            if (actor instanceof ButtonActor && Arrays.asList(APPS).contains(((ButtonActor) actor).getId())) {
                ad = (ButtonActor) actor;
            }
        }
        int reports = AdServer.reports.size();
        game.tap(ad);
        assertStorePage(ad.getId());
        awaitReport(reports, "&ad=" + ad.getId() + "&adType=fullAd&pos=exit");
    }

    @Test
    public void bannerFollowsScreensAndFallsBackToHouseBanners() {
        game = new GameHarness();
        awaitConfig();
        BannerAdController banner = (BannerAdController) field(game.activity, BillingGameActivity.class, "bannerAd");
        View wrapper = (View) field(banner, BannerAdController.class, "adWrapper");
        View house = (View) field(banner, BannerAdController.class, "houseAdView");
        game.waitFor(MainMenuScreen.class, 20);
        // On the menu the banner wrapper is shown and the house banner is not attached, because
        // the network banner is in use.
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertNull(house.getParent());
        game.waitSeconds(0.2);
        // After 0.2 s of frames refreshTimer is above zero, showing that the banner's refresh
        // countdown runs with the game.
        assertTrue((Float) field(banner, BannerAdController.class, "refreshTimer") > 0);

        // The network banner fails: a house banner, least shown first, takes its place.
        MobileAds.noFill = true;
        ((AdView) field(banner, BannerAdController.class, "adView")).loadAd(new AdRequest.Builder().build());
        game.frame();
        assertSame(field(banner, BannerAdController.class, "container"), house.getParent());
        assertEquals(View.VISIBLE, house.getVisibility());
        // currentImagePath holds the app id, as the assertion shows. VICTO comes first as the
        // least shown banner.
        assertEquals(VICTO, field(banner, BannerAdController.class, "currentImagePath"));
        // 30 s on: the next least shown whose banner image is cached.
        assertTrue(new File(AdImageLoader.getAdPath(EGYPT, AdType.bannerAd)).delete());
        // updateBanner(30) moves the banner on by 30 s. EGYPT is next by show count, but its
        // banner file was just deleted, so COOK is picked.
        game.activity.updateBanner(30);
        assertEquals(COOK, field(banner, BannerAdController.class, "currentImagePath"));
        assertEquals(View.VISIBLE, house.getVisibility());
        int reports = AdServer.reports.size();
        // A click on the house view's screen element must open COOK's page and report it with pos
        // NoAdPos.
        house.findViewById(com.facebook.R.id.screen).performClick();
        assertStorePage(COOK);
        awaitReport(reports, "&ad=" + COOK + "&adType=bannerAd&pos=NoAdPos");

        toLevel(1);
        // Inside a level, both the wrapper and the house banner are hidden.
        assertEquals(View.GONE, wrapper.getVisibility());
        assertEquals(View.GONE, house.getVisibility());
        // An update while hidden leaves the current house banner unchanged.
        game.activity.updateBanner(30);
        assertEquals(COOK, field(banner, BannerAdController.class, "currentImagePath"));
    }

    @Test
    public void nativeSlotShowsNetworkAdOrHouseImage() {
        game = new GameHarness();
        NativeAdController ads = (NativeAdController) field(game.activity, BillingGameActivity.class, "nativeAd");
        RelativeLayout slot = (RelativeLayout) field(ads, NativeAdController.class, "adContainer");
        View house = (View) field(ads, NativeAdController.class, "nativeView");
        // Before the config arrives, the native slot already shows a network install ad as its
        // first child.
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof NativeAppInstallAdView);
        awaitConfig();

        // Nothing loaded: the house image covers the slot while a request runs; the least shown
        // whose native image is cached.
        assertTrue(new File(AdImageLoader.getAdPath(VICTO, AdType.nativeAd)).delete());
        assertTrue(new File(AdImageLoader.getAdPath(EGYPT, AdType.nativeAd)).delete());
        // Hiding sets the slot to GONE; the next show then starts a fresh request, which fails
        // because noFill is set.
        MarbleGame.instance.hideNativeAd();
        assertEquals(View.GONE, slot.getVisibility());
        MobileAds.noFill = true;
        MarbleGame.instance.showNativeAd();
        game.frame();
        // After one frame the house view sits in parentLayout and shows COOK, the only app whose
        // native image is still cached.
        assertSame(field(ads, NativeAdController.class, "parentLayout"), house.getParent());
        assertEquals(View.VISIBLE, house.getVisibility());
        String shown = (String) field(ads, NativeAdController.class, "currentImagePath");
        assertEquals(COOK, shown);
        int reports = AdServer.reports.size();
        house.findViewById(com.facebook.R.id.screen).performClick();
        assertStorePage(shown);
        awaitReport(reports, "&ad=" + shown + "&adType=nativeAd&pos=NoAdPos");

        MarbleGame.instance.hideNativeAd();
        MobileAds.noFill = false;
        MarbleGame.instance.showNativeAd();
        // With fill restored, the house view is still attached straight after showNativeAd. It is
        // removed only on the next frame, when the content ad takes the slot.
        assertNotNull(house.getParent());
        game.frame();
        assertNull(house.getParent());
        assertTrue(slot.getChildAt(0) instanceof NativeContentAdView);
    }

    @Test
    public void rewardedVideoReportsOnTheGameFrame() {
        game = new GameHarness();
        // A rewarded video is already loaded once the harness has started, without waiting for
        // awaitConfig.
        assertTrue(MarbleGame.instance.isVideoLoaded());
        RewardedVideoAdController video = (RewardedVideoAdController) field(game.activity, BillingGameActivity.class, "videoAd");
        LoadingDialog loading = (LoadingDialog) field(video, RewardedVideoAdController.class, "loadingDialog");
        List<Object> results = new ArrayList<>();
        MarbleGame.instance.showRewardedVideo("revive", result -> {
            // The callback searches its own stack for onDrawFrame to tell whether it runs inside
            // the game's render call or directly on the main looper.
            boolean inFrame = Arrays.stream(new Throwable().getStackTrace()).anyMatch(e -> e.getMethodName().equals("onDrawFrame"));
            results.add(result + (inFrame ? " in frame" : " off frame"));
        });
        assertTrue(loading.isShowing());
        // The video plays on the main looper; its results wait for the game's next frame.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper plays the video and dismisses the loading dialog, but the result
        // is held back until the next game frame.
        assertTrue(results.isEmpty());
        assertFalse(loading.isShowing());
        game.frame();
        // Exactly one result, true, is delivered inside the frame, and afterwards another video is
        // loaded.
        assertEquals(Arrays.asList("true in frame"), results);
        assertTrue(MarbleGame.instance.isVideoLoaded());
    }

    @Test
    public void finishedLevelAboveThreePingsAndPromptsRateOnce() {
        game = new GameHarness();
        awaitConfig();
        toLevel(4);
        int reports = AdServer.reports.size();
        win();
        // The level-end report's query ends with the level, the combo counts and the score. A win
        // on level 4, which is above 3, also brings up the rate prompt.
        awaitReport(reports, "?app=APP_ID&wd=1&lv=4&comboTimes=0&maxCobom=0&score=0");
        game.until("rate prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        game.frame();
        assertStorePage(game.activity.getPackageName());
        // Accepting the prompt opens the game's own store page and stores isRate in the setting
        // shared preferences; the second win below must raise no new prompt.
        assertTrue(game.activity.getSharedPreferences("setting", 0).getBoolean("isRate", false));

        game.tap((Actor) field(WinDialog.instance, WinDialog.class, "retryButton"));
        assertFalse(WinDialog.instance.isVisible());
        win();
        game.until("second win", WinDialog.instance::isVisible, 10);
        game.waitSeconds(0.5);
        // Half a second after the second win, the latest alert is still the first prompt, so no
        // new one was created.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lifecycleReachesAdsAndKeepsLandscape() {
        game = new GameHarness();
        RewardedVideoAdController video = (RewardedVideoAdController) field(game.activity, BillingGameActivity.class, "videoAd");
        RewardedVideoAd real = (RewardedVideoAd) field(video, RewardedVideoAdController.class, "rewardedVideoAd");
        List<String> calls = new ArrayList<>();
        // The controller's RewardedVideoAd is replaced with a proxy that records each method name
        // and forwards the call to the real object, so the activity's calls can be observed
        // without changing them.
        GameHarness.set(video, RewardedVideoAdController.class, "rewardedVideoAd", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RewardedVideoAd.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(real, args);
                }));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(game.activity);
        instrumentation.callActivityOnResume(game.activity);
        // Pausing and resuming the activity must reach the video ad as exactly pause then resume,
        // with no other call in between.
        assertEquals(Arrays.asList("pause", "resume"), calls);
        awaitConfig();
        game.waitFor(MainMenuScreen.class, 20);
        assertTrue(game.screen() instanceof MainMenuScreen);

        game.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        game.activity.onConfigurationChanged(new Configuration(game.activity.getResources().getConfiguration()));
        // A request for portrait followed by a configuration change ends with landscape requested
        // again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.activity.getRequestedOrientation());

        AdImageLoader measures = AdImageLoader.create(game.activity);
        // These are the measures of the activity under the default test configuration.
        assertEquals(2, measures.getScreenSizeClass());
        assertEquals(160, measures.getHalfScreenWidth());
        assertEquals(48, measures.getActionButtonMinHeight());
        assertTrue(measures.needsOverflowMenu());
        assertTrue(measures.isActionBarEmbedTabs());
        assertEquals(0, measures.getActionModeHeight());
        assertFalse(measures.isLegacyTarget());
        // The same measures for a 640x360 dp landscape xhdpi screen, where the action button
        // height doubles from 48 to 96.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        measures = AdImageLoader.create(RuntimeEnvironment.getApplication());
        assertEquals(5, measures.getScreenSizeClass());
        assertEquals(640, measures.getHalfScreenWidth());
        assertEquals(96, measures.getActionButtonMinHeight());
    }

    private Preferences prefs() {
        return MarbleGame.instance.getSettings();
    }

    /** Waits, holding the frames, until the start's config is stored and its downloads are done. */
    private void awaitConfig() {
        // 30_000_000_000 ns is a 30 s limit, checked on every 20 ms poll.
        long end = System.nanoTime() + 30_000_000_000L;
        // Polling ends when VICTO's _iver, _fver, _bver and _nver settings all read 2.
        while (!(prefs().getInteger(VICTO + "_iver") == 2 && prefs().getInteger(VICTO + "_fver") == 2
                && prefs().getInteger(VICTO + "_bver") == 2 && prefs().getInteger(VICTO + "_nver") == 2)) {
            assertTrue("config and downloads", System.nanoTime() < end);
            sleep();
        }
    }

    private void toLevel(int level) {
        MarbleGame.instance.setScreen(new LoadingScreen(1, level));
        game.waitFor(GameScreen.class, 20);
        // The level counts as running once Gameplay's slideTask is set, and tests act on it only
        // after that.
        game.until("level rolling", () -> field(game.gameplay(), Gameplay.class, "slideTask") != null, 20);
    }

    /** The level's end as the chains report it: every chain drops, then finishes. */
    private void win() {
        Gameplay play = game.gameplay();
        for (int i = 0; i < game.chains().length; i++) {
            play.onFallStep();
        }
        for (int i = 0; i < game.chains().length; i++) {
            play.finishLevel();
        }
    }

    private FullScreenAd awaitFullAd() {
        game.until("full ad", () -> find(game.stage().getRoot(), FullScreenAd.class) != null, 5);
        return find(game.stage().getRoot(), FullScreenAd.class);
    }

    private void awaitReport(int from, String query) {
        // Only reports added after index from are scanned. A match must be an /api/cps request
        // whose text ends with the expected query.
        game.until("report " + query, () -> AdServer.reports.subList(from, AdServer.reports.size()).stream()
                .anyMatch(r -> r.startsWith("/api/cps?") && r.endsWith(query)), 10);
    }

    private void assertStorePage(String app) {
        // getNextStartedActivity hands out each started intent once, so every call checks the next
        // launch in order.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    /**
     * Every child must be a ButtonActor; the ids come back in child order.
     */
    private static List<String> ids(Group group) {
        List<String> ids = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            ids.add(((ButtonActor) actor).getId());
        }
        return ids;
    }

    /**
     * Searches depth-first in child order, checking each actor before its children, and returns
     * the first actor of the type or null when none matches.
     */
    private static <T> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            T found = actor instanceof Group ? find((Group) actor, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads a reference copy from a directory relative to the working directory, under the file
     * name AdImageLoader gives for the app and type.
     */
    private static byte[] bytes(String dir, String app, AdType type) throws Exception {
        return Files.readAllBytes(new File(dir, AdImageLoader.getAdFileName(app, type)).toPath());
    }

    /**
     * Reads the copy the game keeps on the device, at the path AdImageLoader gives for the app and
     * type.
     */
    private static byte[] local(String app, AdType type) throws Exception {
        return Files.readAllBytes(new File(AdImageLoader.getAdPath(app, type)).toPath());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the calling wait loop and the test runner still
            // see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
