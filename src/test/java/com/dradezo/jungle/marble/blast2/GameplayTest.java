/*
 * Plays world 1 levels through GameHarness with real-time frames and touches, and checks the game
 * screen's rules. These cover roll-in and sliding speed, aiming and firing, matches and combos,
 * swapping and moving the shooter, two rails and colours leaving the shooter, plus winning,
 * pausing, losing and reviving, and two plain Utils rules. Each test boots its own harness and
 * waits with the local until(), which also closes house ads. Private state is read and set by
 * reflection. startAndFreeze sets the game's paused flag so shots land where aimed, and setting
 * moves to 0 stops new marbles from coming.
 */
package com.dradezo.jungle.marble.blast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Point;
import com.dradezo.common.Utils;
import com.dradezo.common.ui.AdStage;
import com.dradezo.jungle.marble.blast2.chain.MarbleChain;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.Gameplay;
import com.dradezo.jungle.marble.blast2.gameplay.LevelSelectScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LoadingScreen;
import com.dradezo.jungle.marble.blast2.gameplay.MainMenuScreen;
import com.dradezo.jungle.marble.blast2.hud.BallLauncher;
import com.dradezo.jungle.marble.blast2.hud.BallSprite;
import com.dradezo.jungle.marble.blast2.hud.ComboCounter;
import com.dradezo.jungle.marble.blast2.hud.FailScreen;
import com.dradezo.jungle.marble.blast2.hud.NumberDisplay;
import com.dradezo.jungle.marble.blast2.hud.PauseDialog;
import com.dradezo.jungle.marble.blast2.hud.ProgressSprite;
import com.dradezo.jungle.marble.blast2.hud.ReviveDialog;
import com.dradezo.jungle.marble.blast2.hud.ScoreActor;
import com.dradezo.jungle.marble.blast2.hud.SignedNumberActor;
import com.dradezo.jungle.marble.blast2.hud.WinDialog;
import com.dradezo.jungle.marble.blast2.level.Level;
import com.google.android.gms.ads.MobileAds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen's rules, played through GameActivity with frames and touches (world 1 levels). */
@RunWith(RobolectricTestRunner.class)
public final class GameplayTest {
    private GameHarness game;

    @Test
    public void levelShowsBothPositionsRollsInAndSlides() {
        Gameplay play = open(2); // two shooter positions, popNum 8, speed 60
        Level level = play.level;
        Point[] pos = level.getPos();
        // One-element arrays let the lambdas below update a value across frames.
        boolean[] sawSecond = {false};
        until("the chain starts", () -> {
            // Records whether the shooter ever showed at the second position while the chain
            // rolled in; it must end at the first.
            sawSecond[0] |= play.shooter.getX() == pos[1].x;
            return GameHarness.marbles(chain(0)) > 0;
        }, 10);
        assertTrue(sawSecond[0]);
        assertEquals(pos[0].x, play.shooter.getX(), 0);
        // A head index under 27 means the chain is still near the rail's start.
        assertTrue(marbles(0).first().getIndex() < 27); // rolled in from the rail's start

        int[] most = {0};
        until("the shooter comes alive", () -> {
            most[0] = Math.max(most[0], GameHarness.marbles(chain(0)));
            return play.shooter.isActive();
        }, 20);
        // The most marbles ever seen while rolling in equals popNum, so exactly popNum marbles
        // roll in before the shooter wakes.
        assertEquals(level.getPopNum(), most[0]);
        assertEquals(level.getPopNum(), GameHarness.marbles(chain(0)));

        // Sliding in the first quarter: two steps a tick; a new marble joins at the start.
        Set<Integer> steps = new HashSet<>();
        // peek() is the list's last marble; steps collects how far its index moved between checks.
        int[] tail = {marbles(0).peek().getIndex()};
        until("a marble joins", () -> {
            int now = marbles(0).peek().getIndex();
            steps.add(now - tail[0]);
            tail[0] = now;
            return GameHarness.marbles(chain(0)) > level.getPopNum();
        }, 10);
        assertFalse(steps.contains(1)); // a tick moves it 2 (or 0, then 3 while a new marble lines up)
        assertTrue(marbles(0).first().getIndex() < 27);
        game.frame();
        // The level label holds the level number and the score label the current score.
        assertEquals(level.getLevelNum(), GameHarness.field(field(play, "levelLabel"), ScoreActor.class, "score"));
        assertEquals(play.score, GameHarness.field(field(play, "scoreLabel"), NumberDisplay.class, "value"));
        // Marbles used are the level's total minus the moves still to come; for example, a total
        // of 40 with 31 left gives 9, which must exceed popNum 8 once a marble has joined. The
        // progress target is then 9 * 100 / 40 = 22 by integer division.
        int used = level.getNum() - moves();
        assertTrue(used > level.getPopNum());
        assertEquals(used * 100 / level.getNum(), GameHarness.field(field(play, "progressBar"), ProgressSprite.class, "target"));

        // With no marbles left to come nothing joins, though the start is clear.
        set("moves", 0);
        int count = GameHarness.marbles(chain(0));
        // Waits until the head has slid past index 40, so the start is clear; the count must not
        // grow meanwhile because no moves are left.
        until("the start clears", () -> marbles(0).first().getIndex() > 40, 10);
        assertEquals(count, GameHarness.marbles(chain(0)));

        // Past the first quarter (moved there to save time): one step a tick, at the level's speed.
        advance(0, path(0).size / 4);
        steps.clear();
        int start = tail[0] = marbles(0).peek().getIndex();
        long t0 = System.nanoTime();
        until("a single step", () -> {
            steps.add(marbles(0).peek().getIndex() - tail[0]);
            tail[0] = marbles(0).peek().getIndex();
            // Waits for at least one second and for a single-step move, so the rate is measured
            // over many ticks.
            return steps.contains(1) && System.nanoTime() - t0 > 1e9;
        }, 10);
        // Ticks are elapsed seconds divided by seconds per tick; for example, 1.2 s at 0.05 s a
        // tick gives 24 ticks, allowing 6 to 26 steps.
        double ticks = (System.nanoTime() - t0) / 1e9 / level.getSpeedSeconds();
        int moved = tail[0] - start;
        // The bounds are loose, at most two steps more than the ticks and at least a quarter of
        // them, to allow for frame timing.
        assertTrue(moved + " steps in " + ticks + " ticks", moved <= ticks + 2 && moved >= ticks / 4);
    }

    @Test
    public void touchAimsAndReleaseFiresTheCurrentBall() {
        Gameplay play = open(1); // pivot (640, 322); the chain rolls in along the top
        until("sliding", this::started, 30);
        // A touch aims the shooter (rotation 180 + the angle to the touch), the release fires.
        BallSprite current = ball("currentBall");
        BallSprite next = ball("nextBall");
        game.touch(MotionEvent.ACTION_DOWN, 740, 100);
        // Game y is up, so (740, 100) lies below and right of the pivot (640, 322): atan2(-222,
        // 100) is about -65.8, giving a rotation of about 114.2.
        assertEquals(180 + Math.toDegrees(Math.atan2(100 - 322, 740 - 640)), play.shooter.getRotation(), 0.01);
        game.touch(MotionEvent.ACTION_MOVE, 640, 100);
        // Straight below the pivot, atan2(-222, 0) is -90, so the rotation is 180 - 90 = 90.
        assertEquals(90, play.shooter.getRotation(), 0.01);
        game.touch(MotionEvent.ACTION_UP, 640, 100);
        assertTrue(flying().containsKey(current));
        assertSame(next, ball("currentBall")); // the next ball moves up
        // The promoted ball takes the current ball's place at x 40.
        assertEquals(40, next.getX(), 0);
        BallSprite drawn = ball("nextBall");
        assertNotSame(next, drawn);
        // The newly drawn next ball takes a colour that is on the rails.
        assertTrue(railColours().contains(drawn.getBallType()));
        float x = current.getX();
        until("the ball leaves the screen", () -> flying().isEmpty(), 5);
        assertEquals(x, current.getX(), 0.01); // straight down
        // Once it leaves the screen, the ball is removed from the stage and the miss shows -100.
        assertSame(null, current.getStage());
        assertTrue(shown(SignedNumberActor.class, "value", -100));

        // A ball of another colour landing between two marbles joins there; those ahead make room.
        startAndFreeze();
        // One colour on the rail and another for the shot, so nothing can pop and the count grows
        // by exactly one.
        marbles(0).forEach(m -> m.setBallType(0));
        BallSprite shot = ball("currentBall");
        shot.setBallType(1);
        int count = marbles(0).size;
        fireBetween(0, 3);
        // Waits until the ball is in the chain and its move into place has no actions left.
        until("the ball joins the chain", () -> marbles(0).contains(shot, true) && shot.getActions().isEmpty(), 5);
        game.frame();
        assertEquals(count + 1, marbles(0).size);
        // settled means the marbles ahead moved up to make room, leaving every neighbour 22 points
        // apart.
        assertTrue(settled(0));
    }

    @Test
    public void matchesScoreAndClosedGapsMakeCombos() {
        Gameplay play = open(1); // popNum 8, three colours
        startAndFreeze();
        // From the start: A C A A B B A C; a B shot between the Bs.
        int[] colours = {0, 2, 0, 0, 1, 1, 0, 2};
        for (int i = 0; i < 8; i++) {
            marbles(0).get(i).setBallType(colours[i]);
        }
        ball("currentBall").setBallType(1);
        fireBetween(0, 4);
        // B B B go (10 + 20 + 30); A A | A pull together and go as combo 2 (2 x 60); C | C are
        // only two, so the combo ends there (100 x 2 shown) and that gap closes too.
        boolean[] seen = new boolean[3];
        until("the combo", () -> {
            seen[0] |= play.score == 60;
            seen[1] |= shown(ComboCounter.class, "count", 2);
            seen[2] |= shown(SignedNumberActor.class, "value", 200);
            // Trace: after the B is inserted and B B B go, the row is A C A A | A C; the gap
            // closes and A A A go, leaving A C | C, which is size 3. The score is 60 + 120 = 180.
            return marbles(0).size == 3 && settled(0) && play.score == 180;
        }, 10);
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(0, marbles(0).get(0).getBallType());
        assertEquals(2, marbles(0).get(2).getBallType());
        // The longest combo was 2, and it counts as one big chain.
        assertEquals(2, chain(0).getMaxChain());
        assertEquals(1, chain(0).getBigChainCount());
    }

    @Test
    public void tapsSwapBallsMoveTheShooterOrSlideItOnShootType1() {
        Gameplay play = open(2); // positions (321, 247) and (801, 247): pivots (400, 322), (880, 322)
        until("the shooter comes alive", play.shooter::isActive, 30);
        ball("currentBall").setBallType(0);
        ball("nextBall").setBallType(1);
        // Tapping the first pivot, (321 + 79, 247 + 75) = (400, 322), swaps current and next
        // without firing.
        game.tap(400, 322);
        assertEquals(1, ball("currentBall").getBallType());
        assertEquals(0, ball("nextBall").getBallType());

        BallSprite current = ball("currentBall");
        // A tap near the second pivot moves the shooter to x 801 without firing, and the current
        // ball stays.
        game.tap(880, 370);
        until("the shooter at the other position", () -> play.shooter.getX() == 801 && play.inputEnabled, 3);
        assertTrue(flying().isEmpty());
        assertSame(current, ball("currentBall"));

        game.back(); // leave the level paused, as the pause menu does
        // Opens world 1 level 3 directly; its shooter keeps pointing down and slides sideways to
        // the tap.
        MarbleGame.instance.setScreen(new GameScreen(1, 3)); // shoot type 1
        Gameplay down = game.gameplay();
        until("the shooter comes alive", down.shooter::isActive, 30);
        assertEquals(90, down.shooter.getRotation(), 0);
        current = ball("currentBall");
        game.tap(300, 500);
        assertEquals(90, down.shooter.getRotation(), 0);
        // The shooter's x is the tap's x minus 79, the same pivot offset as 400 - 321.
        assertEquals(300 - 79, down.shooter.getX(), 0);
        assertTrue(flying().containsKey(current));
        float x = current.getX();
        float y = current.getY();
        game.frame();
        assertEquals(x, current.getX(), 0.01);
        // The fired ball keeps its x and loses y, so it travels straight down.
        assertTrue(current.getY() < y);
        // The shooter recoils and then returns to y 247.
        until("the shooter back from its recoil", () -> Math.abs(down.shooter.getY() - 247) < 0.01, 3);
    }

    @Test
    public void twoRailsRollSlideAndTakeShotsTheSecondFirst() {
        Gameplay play = open(4); // two rails, popNum 6
        until("the shooter comes alive", play.shooter::isActive, 30);
        assertEquals(6, marbles(0).size);
        assertEquals(6, marbles(1).size);
        int tail0 = marbles(0).peek().getIndex();
        int tail1 = marbles(1).peek().getIndex();
        until("both slide", () -> marbles(0).peek().getIndex() > tail0 && marbles(1).peek().getIndex() > tail1, 5);

        startAndFreeze();
        marbles(0).forEach(m -> m.setBallType(0));
        marbles(1).forEach(m -> m.setBallType(0));
        // Rail 1 first, then rail 0. The +22 turns a marble's lower-left corner into its centre,
        // as the curve test's 100 becoming 78 shows.
        for (int rail : new int[] {1, 0}) {
            BallSprite shot = ball("currentBall");
            shot.setBallType(1);
            BallSprite target = marbles(rail).get(3);
            game.tap(target.getX() + 22, target.getY() + 22);
            until("a shot joins rail " + rail, () -> marbles(rail).contains(shot, true), 5);
        }
        // Each rail went from 6 to 7, since one-colour rails with a shot of another colour cannot
        // pop.
        assertEquals(7, marbles(0).size);
        assertEquals(7, marbles(1).size);
        // A shot within reach of both chains at once (a marble of the first moved onto one of
        // the second, which the rails never bring so close) joins the second.
        BallSprite target = marbles(1).get(2);
        marbles(0).get(3).setPosition(target.getX(), target.getY());
        BallSprite shot = ball("currentBall");
        shot.setBallType(1);
        game.tap(target.getX() + 22, target.getY() + 22);
        // 7 + 7 plus the new shot makes 15, and the assert below shows the second rail took it (7
        // to 8).
        until("the shot joins", () -> marbles(0).size + marbles(1).size == 15, 5);
        assertEquals(8, marbles(1).size);
    }

    @Test
    public void coloursGoneFromRailsAndAirLeaveTheShooter() {
        Gameplay play = open(1);
        startAndFreeze();
        set("moves", 0);
        // Moves the chain 200 points on, with no more marbles coming.
        advance(0, 200); // on along the top, above the shooter, clear of the start when gaps pull back
        // From the start: C X X C C Y Y C (X = 0, Y = 1, C = 2), enabled as spawnMarble does.
        int[] colours = {2, 0, 0, 2, 2, 1, 1, 2};
        for (int i = 0; i < 8; i++) {
            marbles(0).get(i).setBallType(colours[i]);
            // Enabling each marble's colour makes the shooter know all three colours, as spawning
            // would.
            play.shooter.enableColor(colours[i]);
        }
        // A Y lands in Y Y while another Y flies down: Y leaves the rails, not the air.
        BallSprite first = ball("currentBall");
        first.setBallType(1);
        fireBetween(0, 5);
        // The first Y has left flyingMarbles, so it has reached the chain.
        until("the Y shot in reach", () -> !flying().containsKey(first), 5);
        BallSprite second = ball("currentBall");
        second.setBallType(1);
        // (640, 100) is straight below the pivot, so this Y stays in the air while the rail's Ys
        // go.
        game.tap(640, 100);
        until("the Ys gone", () -> !railColours().contains(1), 5);
        assertTrue(flying().containsKey(second));
        // Y stays available because one Y is still in flight.
        assertTrue(available(1));
        // C C | C pull together and go: C X X are left.
        until("C X X left", () -> marbles(0).size == 3 && settled(0) && flying().isEmpty(), 10);
        // An X lands in X X with nothing in the air: X leaves the shooter, its balls there replaced.
        ball("currentBall").setBallType(0);
        ball("nextBall").setBallType(0);
        // Fires between the two Xs at 1 and 2; X X X go and only C is left.
        fireBetween(0, 1);
        until("the Xs gone", () -> marbles(0).size == 1, 5);
        assertFalse(available(0));
        assertTrue(available(1) && available(2));
        // The shooter's balls of the lost colour have been redrawn in the remaining colours.
        assertTrue(ball("currentBall").getBallType() != 0 && ball("nextBall").getBallType() != 0);
    }

    @Test
    public void clearingTheLevelCountsToTheEndSavesStarsAndOffersMenuRetryNext() {
        game = new GameHarness();
        game.waitFor(MainMenuScreen.class, 30);
        MarbleGame.instance.setScreen(new LevelSelectScreen(1, 29));
        MarbleGame.instance.setScreen(new LoadingScreen(1, 29)); // as its level 29 button does
        game.waitFor(GameScreen.class, 10);
        Gameplay play = game.gameplay();
        int[] cleared = clearLevel();
        // The end count starts at the cursor and adds 10 for each 22-point marble width left,
        // using integer division. For example, 1000 points and cursor 600 give (1000 - 26 - 600) /
        // 22 = 17 steps, adding 170.
        int steps = (path(0).size - 26 - cleared[1]) / 22; // +10 for each marble's width to the end
        // starLeft reaching x 80 and the next button at full alpha mark the end of the win
        // animation.
        until("the stars flown in", () -> star("starLeft").getX() == 80 && ((Actor) win("nextButton")).getColor().a == 1, 10);
        assertEquals(cleared[0] + 10 * steps, play.score);
        assertFalse(star("starMiddle").isVisible());
        assertEquals(1, play.level.getScore()); // no combos: one star
        Preferences saved = MarbleGame.instance.getSettings();
        // Saved per world and level: stars and best score for level 29, and level 30 unlocked.
        assertEquals(1, saved.getInteger("w1_star_29", 0));
        assertEquals(play.score, saved.getInteger("w1_bs_29", 0));
        assertFalse(saved.getBoolean("w1_lock_30", true));
        assertFalse(play.shooter.isActive()); // no colours left to shoot

        game.tap((Actor) win("retryButton"));
        assertFalse(WinDialog.instance.isVisible());
        assertEquals(0, play.score);
        // Retry resets the score and starts the chain over from the rail's start.
        assertTrue(GameHarness.marbles(chain(0)) < 17);
        clearLevel();
        // Counted just before next, so an equal count afterwards means level 30 took no more
        // managed textures than level 29 released.
        int textures = Texture.getNumManagedTextures();
        game.tap((Actor) win("nextButton"));
        assertEquals(30, play.level.getLevelNum());
        assertEquals(textures, Texture.getNumManagedTextures()); // level 29's path image let go
        clearLevel();
        game.tap((Actor) win("menuButton"));
        assertTrue(game.screen() instanceof LevelSelectScreen);

        // Level 30 is the last of world 1, so its next button leads back to the level select.
        MarbleGame.instance.setScreen(new LoadingScreen(1, 30));
        game.waitFor(GameScreen.class, 10);
        clearLevel();
        game.tap((Actor) win("nextButton")); // no level 31
        assertSame(LevelSelectScreen.instance, game.screen());
    }

    @Test
    public void pauseStopsEveryTaskUntilResumed() {
        Gameplay play = open(1);
        until("the chain rolling in", () -> GameHarness.marbles(chain(0)) >= 3, 10);
        game.back();
        until("the pause dialog", () -> PauseDialog.instance.isVisible(), 10);
        BallSprite first = marbles(0).first();
        int index = first.getIndex();
        int count = marbles(0).size;
        // Half a second of frames while paused must leave both the head's index and the marble
        // count unchanged.
        game.waitSeconds(0.5);
        assertEquals(index, first.getIndex());
        assertEquals(count, marbles(0).size);
        game.back(); // back resumes too
        assertFalse(PauseDialog.instance.isVisible());
        until("rolling on", () -> first.getIndex() > index, 5);

        until("sliding", this::started, 30);
        // The on-screen pause button, read from GameScreen's private field.
        game.tap((Actor) GameHarness.field(GameScreen.instance, GameScreen.class, "pauseButton"));
        until("the pause dialog", () -> PauseDialog.instance.isVisible(), 10);
        BallSprite tail = marbles(0).peek();
        int at = tail.getIndex();
        game.waitSeconds(0.5);
        assertEquals(at, tail.getIndex());
        // The pause dialog's nextButton resumes play.
        game.tap((Actor) GameHarness.field(PauseDialog.instance, PauseDialog.class, "nextButton"));
        assertFalse(PauseDialog.instance.isVisible());
        until("sliding on", () -> tail.getIndex() > at, 5);

        game.back();
        until("the pause dialog", () -> PauseDialog.instance.isVisible(), 10);
        game.tap((Actor) GameHarness.field(PauseDialog.instance, PauseDialog.class, "menuButton"));
        assertTrue(game.screen() instanceof LevelSelectScreen);
    }

    @Test
    public void losingOffersARevivedChainWhileAVideoIsLoadedElseTheFailScreen() throws InterruptedException {
        Gameplay play = open(1);
        loseSoon();
        // The chain rolled into the hole; a video is loaded, so the revive dialog is up instead of
        // the fail screen.
        assertEquals(0, marbles(0).size); // rolled into the hole
        assertFalse(FailScreen.instance.isVisible());
        game.tap((Actor) revive("closeButton"));
        assertFalse(ReviveDialog.instance.isVisible());
        assertTrue(FailScreen.instance.isVisible());

        game.tap((Actor) GameHarness.field(FailScreen.instance, FailScreen.class, "retryButton"));
        until("the level restarted", () -> !FailScreen.instance.isVisible() && GameHarness.marbles(chain(0)) > 0, 10);
        assertEquals(0, play.score);
        assertTrue(marbles(0).first().getIndex() < 27);
        loseSoon();
        long shown = System.nanoTime();
        until("the count to end", () -> FailScreen.instance.isVisible(), 10);
        assertFalse(ReviveDialog.instance.isVisible());
        assertTrue(System.nanoTime() - shown > 3.5e9); // counted down from 5 to below 1
        game.tap((Actor) GameHarness.field(FailScreen.instance, FailScreen.class, "retryButton"));

        MobileAds.noFill = true; // no video loads after the one the revive plays
        int count = loseSoon();
        game.tap((Actor) revive("reviveButton"));
        // Game frames alone, past the count's end, while the video's answer waits on the main looper.
        AndroidGraphics graphics = (AndroidGraphics) game.activity.getGraphics();
        GL10 gl = (GL10) GameHarness.field(game, GameHarness.class, "gl");
        // Only onDrawFrame runs here, every 10 ms for 5 seconds, with no looper idle.
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
            graphics.onDrawFrame(gl);
        }
        assertTrue(ReviveDialog.instance.isVisible());
        assertFalse(FailScreen.instance.isVisible());
        // Once the looper runs again the revive goes through: the chain returns with its marbles
        // and play resumes.
        until("the chain rolled back", () -> !ReviveDialog.instance.isVisible() && marbles(0).size == count && play.inputEnabled, 30);
        BallSprite tail = marbles(0).peek();
        int at = tail.getIndex();
        assertTrue(at < path(0).size / 2);
        until("sliding on", () -> tail.getIndex() > at, 5);

        // With noFill set no video is loaded, so this loss goes straight to the fail screen.
        advance(0, path(0).size - 40 - marbles(0).peek().getIndex());
        until("the fail screen", () -> FailScreen.instance.isVisible(), 10);
        assertFalse(ReviveDialog.instance.isVisible());
        game.tap((Actor) GameHarness.field(FailScreen.instance, FailScreen.class, "menuButton"));
        assertTrue(game.screen() instanceof LevelSelectScreen);
    }

    @Test
    public void starsRuleGivesOneToThree() {
        // For level 5: 0 in the second argument gives one star, 1 with a third argument of 2 gives
        // two, and 1 with 3 gives three. At level 25 the second argument must reach 3 for two
        // stars.
        assertEquals(1, Utils.starsFor(5, 0, 2));
        assertEquals(2, Utils.starsFor(5, 1, 2));
        assertEquals(3, Utils.starsFor(5, 1, 3));
        assertEquals(2, Utils.starsFor(25, 3, 2)); // from level 20 on, three combos of 2
        assertEquals(1, Utils.starsFor(25, 2, 2));
        assertEquals(3, Utils.starsFor(30, 99, 99));
    }

    @Test
    public void pathPointsLie2PxApartAlongTheCurve() {
        // Lays a curve from (100, 100) past (400, 100) to (400, 400) with 2 px spacing and returns
        // the point count; points are numbered from 1.
        int count = Utils.layCurve(new Point(100, 100), new Point(400, 100), new Point(400, 400), 2);
        Array<Float> last = Utils.curvePoint(1);
        assertEquals(78, last.get(0), 0.01); // lower-left corner of a marble centred on the curve
        assertEquals(78, last.get(1), 0.01);
        assertEquals(0, last.get(2), 0.01);
        for (int j = 2; j <= count; j++) {
            Array<Float> point = Utils.curvePoint(j);
            // Every point is 2 px from the one before, within 0.1.
            assertEquals(2, Math.hypot(point.get(0) - last.get(0), point.get(1) - last.get(1)), 0.1);
            last = point;
        }
        // The end lies within 2 of (378, 378), the corner of a marble centred at (400, 400), and
        // its angle has turned from 0 to 90. Point count + 1 does not exist.
        assertEquals(0, Math.hypot(378 - last.get(0), 378 - last.get(1)), 2);
        assertEquals(90, last.get(2), 0.5);
        assertSame(null, Utils.curvePoint(count + 1));
    }

    // ---- helpers ----

    /** Boots, waits for the menu (progress and sound loaded), then opens world 1's level as the level select does. */
    private Gameplay open(int level) {
        game = new GameHarness();
        game.waitFor(MainMenuScreen.class, 30);
        // Opens the level directly; one frame puts the screen up so gameplay() can read its stage.
        MarbleGame.instance.setScreen(new GameScreen(1, level));
        game.frame();
        return game.gameplay();
    }

    /** Plays frames until the condition holds, closing any house ad shown on the way; fails after the limit. */
    private void until(String what, BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("no " + what + ": " + game.describe());
            }
            // A house ad's stage takes the input and holds the game, so back closes it and the
            // wait goes on.
            if (game.stage() instanceof AdStage && ((AdStage) game.stage()).isAdShowing()) {
                game.back();
            }
            game.waitSeconds(0.01);
        }
    }

    /** Whether the chains slide: the shooter alive and input on (a retried level keeps its shooter alive). */
    private boolean started() {
        return game.gameplay().shooter.isActive() && game.gameplay().inputEnabled;
    }

    /** Moves chain i on along its rail (where sliding would take it later). */
    private void advance(int i, int steps) {
        for (BallSprite m : marbles(i)) {
            // Every marble moves by the same number of points, so the spacing between them stays
            // the same.
            m.placeAt(m.getIndex() + steps, path(i));
        }
    }

    /** Once sliding, with no marbles left to come, moves the chain to 15 points short of where the
     *  lose check starts; waits for the revive dialog or the fail screen. Returns the marbles it had. */
    private int loseSoon() {
        until("sliding", this::started, 30);
        set("moves", 0);
        int count = marbles(0).size;
        // Moves the tail to 40 points short of the path's end, so the lose check fires on the next
        // frames.
        advance(0, path(0).size - 40 - marbles(0).peek().getIndex());
        until("the chain lost", () -> ReviveDialog.instance.isVisible() || FailScreen.instance.isVisible(), 10);
        return count;
    }

    /** Clears the level: no marbles left to come, the chain moved on to three quarters of its rail
     *  (a short end count), all of one colour, then a shot of that colour. Returns the score and the
     *  path index the end count starts from, at the frame the chain empties. */
    private int[] clearLevel() {
        Gameplay play = game.gameplay();
        until("sliding", this::started, 30);
        set("moves", 0);
        // Moves the tail to three quarters of the path, which leaves a short end count.
        advance(0, path(0).size * 3 / 4 - marbles(0).peek().getIndex());
        marbles(0).forEach(m -> m.setBallType(0));
        ball("currentBall").setBallType(0);
        // Counts the shot as well as the marbles.
        int count = marbles(0).size + 1;
        BallSprite target = marbles(0).get(marbles(0).size / 2);
        // The shot lands at the middle marble; with everything one colour, the whole chain pops.
        game.tap(target.getX() + 22, target.getY() + 22);
        until("the chain cleared", () -> marbles(0).size == 0, 5);
        // The score and pathCursor are read at the first check after the chain empties, before the
        // end count adds to the score.
        int[] cleared = {play.score, (Integer) GameHarness.field(chain(0), MarbleChain.class, "pathCursor")};
        // Pops score 10 + 20 + ... + 10n; for 8 marbles plus the shot, 10 * 9 * 10 / 2 = 450.
        assertEquals(10 * count * (count + 1) / 2, cleared[0]);
        until("the win dialog", () -> WinDialog.instance.isVisible(), 20);
        return cleared;
    }

    private Object win(String name) {
        return GameHarness.field(WinDialog.instance, WinDialog.class, name);
    }

    private Actor star(String name) {
        return (Actor) win(name);
    }

    private Object revive(String name) {
        return GameHarness.field(ReviveDialog.instance, ReviveDialog.class, name);
    }

    private boolean available(int colour) {
        // The shooter keeps one private flag per colour, colorAvailable0 to colorAvailable2.
        return (Boolean) GameHarness.field(game.gameplay().shooter, BallLauncher.class, "colorAvailable" + colour);
    }

    /** Waits for the shooter and for the chain to line up, then holds the chains still (the game's own
     *  pause flag, without its dialog) so shots land where aimed; resume() lets them go. */
    private void startAndFreeze() {
        until("the chain lined up", () -> started() && settled(0), 30);
        set("paused", true);
        // One frame lets the pause take hold before the test changes colours or fires.
        game.frame();
    }

    /** Fires the current ball at the point where marbles j and j + 1 of chain i touch. */
    private void fireBetween(int i, int j) {
        BallSprite a = marbles(i).get(j);
        BallSprite b = marbles(i).get(j + 1);
        // The midpoint of the two lower-left corners, plus 22 on each axis, is the point between
        // the two centres.
        game.tap((a.getX() + b.getX()) / 2 + 22, (a.getY() + b.getY()) / 2 + 22);
    }

    /** Every neighbour on chain i exactly one marble (22 path points) apart, no pull-back pending. */
    private boolean settled(int i) {
        Array<BallSprite> list = marbles(i);
        // Pending shifts mean gaps are still closing, so the chain is not settled yet.
        if (!((Map<?, ?>) GameHarness.field(chain(i), MarbleChain.class, "pendingShifts")).isEmpty()) {
            return false;
        }
        for (int j = 1; j < list.size; j++) {
            // 22 points at 2 px each is 44 px, one marble's width, since a marble's corner lies 22
            // px from its centre.
            if (list.get(j).getIndex() - list.get(j - 1).getIndex() != 22) {
                return false;
            }
        }
        return true;
    }

    private Set<Integer> railColours() {
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < game.chains().length; i++) {
            marbles(i).forEach(m -> colours.add(m.getBallType()));
        }
        return colours;
    }

    /** Whether the game stage holds an actor of the type whose field has the value. */
    private boolean shown(Class<?> type, String name, int value) {
        for (Actor actor : game.gameplay().getActors()) {
            // Comparing with Integer.valueOf(value).equals also copes with a null field value.
            if (type.isInstance(actor) && Integer.valueOf(value).equals(GameHarness.field(actor, type, name))) {
                return true;
            }
        }
        return false;
    }

    private BallSprite ball(String name) {
        return (BallSprite) GameHarness.field(game.gameplay().shooter, BallLauncher.class, name);
    }

    @SuppressWarnings("unchecked")
    private Map<BallSprite, Float> flying() {
        return (Map<BallSprite, Float>) field(game.gameplay(), "flyingMarbles");
    }

    private MarbleChain chain(int i) {
        return game.chains()[i];
    }

    @SuppressWarnings("unchecked")
    private Array<BallSprite> marbles(int i) {
        return (Array<BallSprite>) GameHarness.field(chain(i), MarbleChain.class, "marbles");
    }

    @SuppressWarnings("unchecked")
    private Array<Array<Float>> path(int i) {
        return (Array<Array<Float>>) GameHarness.field(chain(i), MarbleChain.class, "path");
    }

    private int moves() {
        return (Integer) field(game.gameplay(), "moves");
    }

    private static Object field(Gameplay play, String name) {
        return GameHarness.field(play, Gameplay.class, name);
    }

    /** Sets a field the game stage keeps to itself (only to reach slow states). */
    private void set(String name, Object value) {
        GameHarness.set(game.gameplay(), Gameplay.class, name, value);
    }
}
