/*
 * Drives GameActivity under Robolectric in place of a device. The constructor may register a
 * bindable billing service, resets the static ad flags, gives every MediaPlayer source a length
 * and starts AdServer from stubs/adserver. It then builds the activity and plays the GL surface
 * callbacks with one StubGL at 1280x720. From then on frame() is the single step everything rests
 * on: it idles the main looper and draws one frame, and the wait, touch and key helpers call it in
 * loops. Tests read the game's state through screen(), stage() and the reflective field and set
 * helpers, which reach private fields by name.
 */
package com.dradezo.jungle.marble.blast2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.math.Vector2;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.ui.OverlayGroup;
import com.dradezo.jungle.marble.blast2.chain.MarbleChain;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.android.vending.billing.BillingServiceStub;
import com.google.android.gles_jni.StubGL;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs GameActivity under Robolectric as a device would: the host's part (music info, the ad server
 * and billing stand-ins), the GL thread's part (surface, frames), touches and the back key. The start
 * command and the tests share it.
 */
public final class GameHarness {
    public final GameActivity activity;
    /**
     * AndroidGraphics owns the render callbacks; the test thread calls them directly instead of a
     * GL thread.
     */
    private final AndroidGraphics graphics;
    /**
     * One StubGL serves surface creation, setGL20 and every drawn frame, so the game always
     * renders into the same context object.
     */
    private final StubGL gl = new StubGL();

    public GameHarness() {
        this(true);
    }

    /** Boots the activity, on a device with or without Google Play's billing service. */
    public GameHarness(boolean billingService) {
        // The service must be resolvable and bindable before the activity is built, because boot
        // binds to it; BillingTest expects one bound connection right after construction.
        if (billingService) {
            installBillingService();
        }
        // These flags are static, so each harness resets them; otherwise a test that set noFill
        // would carry it into the next one.
        MobileAds.noFill = false;
        MobileAds.nativeFills = 0;
        AdServer.failing = false;
        // Every media source reports a 1000 ms duration and no preparation delay, so music can
        // load without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            AdServer.start(new File("stubs/adserver"));
        } catch (java.io.IOException e) {
            // Turns the IOException into an unchecked exception, so the constructor needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
        this.activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        this.graphics = (AndroidGraphics) this.activity.getGraphics();
        // The order matters: create the surface, set GL20, then size it, all before the first
        // frame. The 720 height is the value touch() flips y against.
        this.graphics.onSurfaceCreated(this.gl, null);
        this.graphics.setGL20(this.gl);
        this.graphics.onSurfaceChanged(this.gl, 1280, 720);
        // The first frame runs the game's start-up and shows its first screen.
        frame();
    }

    /**
     * Makes the package manager resolve the bind intent to BillingServiceStub, and makes
     * bindService for that intent connect to the stub's binder, so the activity binds as it would
     * on a device.
     */
    private static void installBillingService() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", BillingServiceStub.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, new BillingServiceStub().onBind(intent));
    }

    /** One pass of the main looper, then one frame of the GL thread. */
    public void frame() {
        // Idling first runs posted work, such as broadcasts and ad callbacks, before the frame
        // draws.
        shadowOf(Looper.getMainLooper()).idle();
        this.graphics.onDrawFrame(this.gl);
    }

    /** Plays frames for the given seconds of real time (delta time is real). */
    public void waitSeconds(double seconds) {
        // Uses real time. Because this is a do-while, at least one frame is played even for 0
        // seconds; 0.5 s gives roughly 50 frames at the 10 ms sleep, fewer when frames are slow.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.nanoTime() < end);
    }

    /** Plays frames until a screen of the given type is up, for at most the given seconds. */
    public void waitFor(Class<? extends Screen> type, double seconds) {
        // On timeout it returns without failing; callers assert the screen afterwards.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!type.isInstance(screen()) && System.nanoTime() < end) {
            waitSeconds(0.05);
        }
    }

    /** Plays frames until the condition holds; fails after the given seconds. */
    public void until(String what, BooleanSupplier done, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // The condition is checked before the deadline, so a condition that already holds returns
        // without any frame; on failure the message carries describe().
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("no " + what + ": " + describe());
            }
            waitSeconds(0.01);
        }
    }

    /** A touch at game coordinates (x, y up), pressed and released on the next frames. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // View y grows downward while game y grows upward, so y is flipped against the 720 height:
        // a game y of 100 becomes 620.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 720 - y, 0);
        this.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        // Each touch is followed by its own frame, so a tap's press and release are handled on
        // separate frames.
        frame();
    }

    /** Taps the middle of an actor of the current screen. */
    public void tap(Actor actor) {
        // Converts the actor's centre to stage coordinates and passes them to tap as game
        // coordinates.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(centre.x, centre.y);
    }

    public void back() {
        View view = this.graphics.getView();
        // Sends both press and release, then one frame lets the game react.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    public Screen screen() {
        return MarbleGame.instance.getScreen();
    }

    /** The stage that takes the current screen's input, or null (the splash screen takes none). */
    public Stage stage() {
        Object input = Gdx.input.getInputProcessor();
        // Screens that take input install an InputMultiplexer whose first processor is their
        // Stage; any other processor, or none, yields null.
        return input instanceof InputMultiplexer ? (Stage) ((InputMultiplexer) input).getProcessors().get(0) : null;
    }

    /** The screen that is up, its open overlays, and on the game screen the level, score and marbles. */
    public String describe() {
        // Used in every timeout message and in the launcher's output, for example "screen
        // GameScreen [PauseDialog] level 1-2 score 60 marbles 8".
        StringBuilder text = new StringBuilder("screen ").append(screen().getClass().getSimpleName());
        Stage stage = stage();
        if (stage != null) {
            for (Actor actor : stage.getActors()) {
                // Only visible overlays are named, so a hidden dialog kept on the stage does not
                // appear.
                if (actor instanceof OverlayGroup && actor.isVisible()) {
                    text.append(" [").append(actor.getClass().getSimpleName()).append(']');
                }
            }
        }
        if (screen() instanceof GameScreen) {
            com.dradezo.jungle.marble.blast2.gameplay.Gameplay play = gameplay();
            text.append(" level ").append(play.level.getWorld()).append('-').append(play.level.getLevelNum());
            text.append(" score ").append(play.score).append(" marbles");
            for (MarbleChain chain : chains()) {
                text.append(' ').append(marbles(chain));
            }
        }
        return text.toString();
    }

    public com.dradezo.jungle.marble.blast2.gameplay.Gameplay gameplay() {
        // GameScreen keeps its Gameplay in a private field named stage on its static instance.
        return (com.dradezo.jungle.marble.blast2.gameplay.Gameplay) field(GameScreen.instance, GameScreen.class, "stage");
    }

    public MarbleChain[] chains() {
        return (MarbleChain[]) field(gameplay(), com.dradezo.jungle.marble.blast2.gameplay.Gameplay.class, "chains");
    }

    public static int marbles(MarbleChain chain) {
        com.badlogic.gdx.utils.Array<?> marbles = (com.badlogic.gdx.utils.Array<?>) field(chain, MarbleChain.class, "marbles");
        // A null list counts as 0 marbles, so describe also works on a chain that has no list yet.
        return marbles == null ? 0 : marbles.size;
    }

    /** Sets a field that the game keeps to itself (only to reach slow states). */
    public static void set(Object owner, Class<?> type, String name, Object value) {
        try {
            // getDeclaredField looks only at the named class and not at its superclasses, so type
            // must be the class that declares the field.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            // A wrong field name or type fails loudly as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field that the game keeps to itself. */
    public static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
