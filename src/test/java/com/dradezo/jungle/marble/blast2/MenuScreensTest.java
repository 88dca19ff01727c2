/*
 * Robolectric tests that start the game in a GameHarness and play it as a user would: taps on
 * actors found by id, the back key, drags, and frame stepping until a screen of the expected type
 * is up and settled. Checks read private fields through GameHarness.field and the "setting"
 * SharedPreferences where values are persisted. Each test gets its menu through menu(), and
 * open(), settle() and drag() build on one another in that order. SoundManager's static flag, the
 * LevelManager singleton and the preferences outlive a harness, and several tests depend on that:
 * a second menu in the same test sees what the first one saved.
 */
package com.dradezo.jungle.marble.blast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.PagedScrollPane;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LevelSelectScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LoadingScreen;
import com.dradezo.jungle.marble.blast2.gameplay.MainMenuScreen;
import com.dradezo.jungle.marble.blast2.gameplay.SplashScreen;
import com.dradezo.jungle.marble.blast2.gameplay.WorldSelectScreen;
import com.dradezo.jungle.marble.blast2.hud.BallSelector;
import com.dradezo.jungle.marble.blast2.level.Level;
import com.dradezo.jungle.marble.blast2.level.LevelManager;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ads.BannerAdController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class MenuScreensTest {
    @Test
    public void splashFadesInTheLogoAndOpensTheMenuAfterTwoSeconds() {
        // The clock starts before the harness exists, so the elapsed time checked at the end
        // covers the splash screen's whole life.
        long start = System.nanoTime();
        GameHarness game = new GameHarness();
        Image logo = (Image) GameHarness.field(game.screen(), SplashScreen.class, "logo");
        // An alpha below one half just after start shows that the logo begins almost transparent
        // and fades in.
        assertTrue(logo.getColor().a < 0.5f);
        game.until("condition", () -> logo.getColor().a == 1, 10);
        // The logo is fully opaque while the splash is still up, so the switch to the menu comes
        // only after the fade has finished.
        assertTrue(game.screen() instanceof SplashScreen);
        game.waitFor(MainMenuScreen.class, 10);
        assertTrue(game.screen() instanceof MainMenuScreen);
        // Scene2d counts at most real time, so the menu cannot come before 2 s.
        assertTrue(System.nanoTime() - start > 1.9e9);
    }

    @Test
    public void menuRatesTogglesSoundAndShowsAHouseAdFromTheSecondMenuOn() {
        GameHarness game = menu();
        assertFalse(game.describe().contains("FullScreenAd"));
        game.tap(find(game, "rate"));
        assertEquals("market://details?id=marble.temple.quest.legend", shadowOf(game.activity).getNextStartedActivity().getDataString());
        // The rate tap must also record isRate, besides opening the store page.
        assertTrue(prefs().getBoolean("isRate", false));
        game.tap(find(game, "btnSound"));
        assertFalse(SoundManager.isEnabled());
        assertFalse(prefs().getBoolean("SoundOn", true));
        game.tap(find(game, "btnSound"));
        assertTrue(SoundManager.isEnabled());
        assertTrue(prefs().getBoolean("SoundOn", false));
        // The third tap leaves sound off, and the second menu below must read that state back from
        // the preferences.
        game.tap(find(game, "btnSound"));
        open(game, "start", WorldSelectScreen.class);

        SoundManager.enabled = true; // as in a new process
        GameHarness again = menu();
        // With the static flag forced on, sound can only be off here because the saved SoundOn
        // false was loaded.
        assertFalse(SoundManager.isEnabled());
        // assertSame compares by identity, which works because both regions come from the one
        // TextureManager instance.
        assertSame(region("soundon"), GameHarness.field(find(again, "btnSound"), ButtonActor.class, "region"));
        // Two menus have opened so far, which gives adCount 2; the house ad appears at the second,
        // not the first.
        assertEquals(2, prefs().getInt("adCount", 0));
        assertTrue(again.describe().contains("[FullScreenAd]"));
    }

    @Test
    public void backKeyOpensTheExitDialogWithCancelMoreAndExit() {
        GameHarness game = menu();
        // The banner view is reached through two private fields: the activity's bannerAd, then
        // that controller's adWrapper.
        View banner = (View) GameHarness.field(GameHarness.field(game.activity, BillingGameActivity.class, "bannerAd"), BannerAdController.class, "adWrapper");
        game.back();
        assertTrue(game.describe().contains("[ExitDialog]"));
        assertEquals(View.GONE, banner.getVisibility());
        game.tap(find(game, "cancel"));
        assertFalse(game.describe().contains("[ExitDialog]"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A second back press reopens the dialog so that its "more" button can be tapped.
        game.back();
        game.tap(find(game, "more"));
        assertEquals("market://search?q=pub:Example+Publisher", shadowOf(game.activity).getNextStartedActivity().getDataString());
        game.tap(find(game, "exit"));
        // Exit clears the TextureManager singleton, which is seen as a null static field.
        assertNull(GameHarness.field(null, TextureManager.class, "instance"));
        // The main looper's pending work is run before the check, so that any finishing queued
        // there by the exit path has happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void worldTwoTakesNoTouchUntilEveryLevelOfWorldOneIsCompleted() {
        GameHarness game = menu();
        open(game, "start", WorldSelectScreen.class);
        game.tap(find(game, "world2btn"));
        assertTrue(game.screen() instanceof WorldSelectScreen);
        // Levels 1 to 29 of world 1 are completed, which leaves world 1 exactly one level short.
        for (int n = 1; n < 30; n++) {
            LevelManager.getInstance().getLevel(1, n).setCompleted(true);
        }
        // World select is left and reopened so that the new screen reads the changed level state.
        open(game, "backBtn", MainMenuScreen.class);
        open(game, "start", WorldSelectScreen.class);
        assertEquals(Touchable.disabled, find(game, "world2btn").getTouchable());
        LevelManager.getInstance().getLevel(1, 30).setCompleted(true);
        // The back key on world select leads to the main menu, and the next start builds a screen
        // that sees level 30 completed.
        game.back();
        assertTrue(game.screen() instanceof MainMenuScreen);
        open(game, "start", WorldSelectScreen.class);
        open(game, "world2btn", LevelSelectScreen.class);
        assertEquals(2, GameHarness.field(game.screen(), LevelSelectScreen.class, "world"));
        // Level 1 of world 2 takes touch even though nothing in world 2 has been completed.
        assertEquals(Touchable.enabled, find(game, "1").getTouchable());
    }

    @Test
    public void worldTitleFollowsThePageAndTheSoundButtonSavesSound() {
        GameHarness game = menu();
        open(game, "start", WorldSelectScreen.class);
        drag(game, 1100, 0); // past the end of the scroll range
        game.until("condition", () -> title(game) == region("noworldtitle"), 10);
        // A drag back to the right by one page width moves from the empty page past the last world
        // to world 2, and the title follows.
        drag(game, 400, 800);
        game.until("condition", () -> title(game) == region("world2title"), 10);
        game.tap(find(game, "btnSound"));
        assertFalse(SoundManager.isEnabled());
        assertFalse(prefs().getBoolean("SoundOn", true));
    }

    @Test
    public void levelSelectShowsThirtyLevelsOnThreePagesWithDots() {
        // These values are written before the harness starts so that the level state loads with
        // them: level 1 completed with three stars, and level 2 unlocked.
        prefs().edit().putBoolean("w1_completed_1", true).putInt("w1_star_1", 3).putBoolean("w1_lock_2", false).commit();
        GameHarness game = menu();
        open(game, "start", WorldSelectScreen.class);
        open(game, "world1btn", LevelSelectScreen.class);
        Table pages = (Table) ((PagedScrollPane) GameHarness.field(game.screen(), LevelSelectScreen.class, "pager")).getActor();
        assertEquals(3, pages.getChildren().size);
        for (int p = 0; p < 3; p++) {
            Group page = (Group) pages.getChild(p);
            assertEquals(10, page.getChildren().size);
            for (int i = 0; i < 10; i++) {
                // Ids run from "1" to "30" in page order; for example, page 2, child 9 gives
                // 2*10+9+1 = "30".
                assertEquals("" + (p * 10 + i + 1), ((Identifiable) page.getChild(i)).getId());
            }
        }
        BallSelector[] dots = (BallSelector[]) GameHarness.field(game.screen(), LevelSelectScreen.class, "pageDots");
        // selected() skips null slots, so this string covers only the dots that exist.
        assertEquals("true false false", selected(dots));
        // A leftward drag of 400 moves to the second page; the rightward drag after it returns to
        // the first.
        drag(game, 900, 500);
        game.until("condition", () -> selected(dots).equals("false true false"), 10);
        drag(game, 300, 700);
        game.until("condition", () -> selected(dots).equals("true false false"), 10);

        // Level 3 is still locked, so tapping it must leave level select open.
        game.tap(find(game, "3"));
        assertTrue(game.screen() instanceof LevelSelectScreen);
        // The completed level 1 draws its three-star region first and then its number, and nothing
        // else through Batch.draw.
        assertEquals(Arrays.asList(region("star3"), region("levelnumber1")), drawn(find(game, "1")));
        open(game, "backBtn", WorldSelectScreen.class);
        open(game, "world1btn", LevelSelectScreen.class);
        // Back from level select goes straight to the main menu and skips world select.
        game.back();
        assertTrue(game.screen() instanceof MainMenuScreen);
    }

    @Test
    public void tappedLevelOpensTheLoadingScreenAndThenThatLevel() {
        // Level 2 is unlocked so that the tap below starts a game.
        prefs().edit().putBoolean("w1_lock_2", false).commit();
        GameHarness game = menu();
        open(game, "start", WorldSelectScreen.class);
        open(game, "world1btn", LevelSelectScreen.class);
        game.tap(find(game, "2"));
        assertTrue(game.screen() instanceof LoadingScreen);
        game.waitFor(GameScreen.class, 20);
        // The harness description names the running level as world-level, here world 1 level 2.
        assertTrue(game.describe().startsWith("screen GameScreen level 1-2"));
    }

    @Test
    public void progressSurvivesANewActivity() {
        // This first menu loads LevelManager, so the level changes below act on its singleton.
        menu();
        LevelManager levels = LevelManager.getInstance();
        for (int n = 1; n <= 30; n++) {
            levels.getLevel(1, n).setCompleted(true);
        }
        levels.getLevel(1, 1).setScore(2);
        levels.unlockLevel(1, 1);
        // The saved state must bring back: world 1 fully completed, level 1 at score 2, level 2
        // open and level 3 still locked.
        LevelManager.saveProgress();
        for (int n = 1; n <= 30; n++) { // a new process starts with fresh levels
            Level level = levels.getLevel(1, n);
            level.setCompleted(false);
            level.setScore(0);
            level.setLocked(true);
        }
        // The second harness loads the progress that was saved, not the reset values in memory.
        GameHarness game = menu();
        game.tap(find(game, "adclose")); // the second menu's house ad
        open(game, "start", WorldSelectScreen.class);
        // World 2 opens only because all 30 completions were restored.
        assertEquals(Touchable.enabled, find(game, "world2btn").getTouchable());
        open(game, "world1btn", LevelSelectScreen.class);
        // The restored score of 2 shows as the star2 region.
        assertEquals(Arrays.asList(region("star2"), region("levelnumber1")), drawn(find(game, "1")));
        assertEquals(Touchable.enabled, find(game, "2").getTouchable());
        assertEquals(Touchable.disabled, find(game, "3").getTouchable());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
    }

    private static GameHarness menu() {
        GameHarness game = new GameHarness();
        // Startup passes through the splash and loading screens first, so this wait is longer than
        // a single transition.
        game.waitFor(MainMenuScreen.class, 20);
        assertTrue(game.screen() instanceof MainMenuScreen);
        settle(game);
        return game;
    }

    /** Taps the actor with the id, then plays frames until a settled screen of the type is up. */
    private static void open(GameHarness game, String id, Class<? extends Screen> type) {
        game.tap(find(game, id));
        game.waitFor(type, 20);
        assertTrue(type.isInstance(game.screen()));
        settle(game);
    }

    /** Lays the new screen out and runs its stage's pending actions. */
    private static void settle(GameHarness game) {
        game.frame();
        game.frame();
        // Waits until the root has no actions left, such as fades or moves, so that taps land
        // where the actors finally rest.
        game.until("condition", () -> game.stage().getRoot().getActions().isEmpty(), 10);
    }

    /** A steady drag along y 650, held at its end before release. */
    private static void drag(GameHarness game, float fromX, float toX) {
        game.touch(MotionEvent.ACTION_DOWN, fromX, 650);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps; for example, 1100 to 0 gives x = 990, 880, …, 0, with 30 ms between
            // moves.
            game.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 650);
            game.waitSeconds(0.03);
        }
        // The pointer stays still for 0.2 s before release, so the release comes after the
        // movement has stopped.
        game.waitSeconds(0.2);
        game.touch(MotionEvent.ACTION_UP, toX, 650);
    }

    /** The visible actor of the current stage with the id. */
    private static Actor find(GameHarness game, String id) {
        Actor actor = find(game.stage().getRoot(), id);
        // The id is the failure message, so a missing actor names itself.
        assertNotNull(id, actor);
        return actor;
    }

    /**
     * Depth-first search in child order that returns the first match; an invisible actor cuts off
     * its whole subtree, so buttons of hidden dialogs are never found.
     */
    private static Actor find(Actor actor, String id) {
        if (!actor.isVisible()) {
            return null;
        }
        if (actor instanceof Identifiable && id.equals(((Identifiable) actor).getId())) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object title(GameHarness game) {
        return GameHarness.field(game.screen(), WorldSelectScreen.class, "titleRegion");
    }

    private static String selected(BallSelector[] dots) {
        StringBuilder text = new StringBuilder();
        for (BallSelector dot : dots) {
            if (dot != null) {
                // Joins the private selected flags with single spaces, for example "true false
                // false".
                text.append(text.length() > 0 ? " " : "").append(GameHarness.field(dot, BallSelector.class, "selected"));
            }
        }
        return text.toString();
    }

    private static TextureRegion region(String name) {
        return TextureManager.getInstance().findRegion(name);
    }

    /** The regions the actor draws. */
    private static List<Object> drawn(Actor actor) {
        List<Object> regions = new ArrayList<>();
        // A proxy Batch records the first argument of every draw overload, which is the region or
        // texture, and answers null to every other call.
        actor.draw((Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class}, (proxy, method, args) -> {
            if (method.getName().equals("draw")) {
                regions.add(args[0]);
            }
            return null;
        }), 1);
        return regions;
    }
}
