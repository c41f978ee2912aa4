package com.talderex.explorationblockcraft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.talderex.craft.core.GameScreen;
import com.talderex.craft.core.VGame;
import com.talderex.explorationblockcraft.android.AndroidLauncher;
import com.talderex.explorationblockcraft.android.DeviceStandIn;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts AndroidLauncher as the device would, with the GL thread stood in for by DeviceStandIn,
 * and acts as the player: frames, taps at stage coordinates, keys.
 */
public class GameDriver {
    public final AndroidLauncher activity;
    public final VGame game;
    /** Screens that were current, in order, one entry per change. */
    public final StringBuilder screens = new StringBuilder();

    public GameDriver() {
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        DeviceStandIn.start(activity);
        game = (VGame) Gdx.app.getApplicationListener();
        note();
    }

    private void note() {
        String name = game.getScreen().getClass().getName();
        if (!screens.toString().endsWith(name + "\n")) {
            screens.append(name).append('\n');
        }
    }

    public GameScreen screen() {
        return game.getScreen();
    }

    public void frame() {
        try {
            Thread.sleep(5); // lets the asset manager's loading thread run, as frame time would
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        DeviceStandIn.frame(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        note();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until a screen of that class is current; fails after 500. */
    public GameDriver until(Class type) {
        for (int i = 0; i < 500 && !type.isInstance(screen()); i++) {
            frame();
        }
        if (!type.isInstance(screen())) {
            throw new AssertionError(type.getSimpleName() + " never showed; screens:\n" + screens);
        }
        return this;
    }

    /** Presses and releases at a point of the stage, as a finger would. */
    public void tap(float x, float y) {
        press(x, y);
        release(x, y);
    }

    public void press(float x, float y) {
        Vector2 p = screen().stageToScreenCoordinates(new Vector2(x, y));
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
    }

    public void release(float x, float y) {
        Vector2 p = screen().stageToScreenCoordinates(new Vector2(x, y));
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Presses, moves and lifts a finger between two points of the stage. */
    public void drag(float fromX, float fromY, float toX, float toY) {
        press(fromX, fromY);
        Vector2 p = screen().stageToScreenCoordinates(new Vector2(toX, toY));
        Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y, 0);
        release(toX, toY);
    }

    public void key(int keyCode) {
        Gdx.input.getInputProcessor().keyDown(keyCode);
        Gdx.input.getInputProcessor().keyUp(keyCode);
    }

    /** The banner the launcher lays over the game. */
    public AdView banner() {
        return ReflectionHelpers.getField(activity, "adView");
    }

    /** The address of the next activity the app started, or null. */
    public String nextStarted() {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** The topmost touchable actor at a point of the stage. */
    public Actor at(float x, float y) {
        return screen().hit(x, y, true);
    }

    /** The current screen and the actors on it that take touches, one a line. */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: " + screen().getClass().getSimpleName() + "\n");
        describe(screen().getRoot(), "  ", out);
        return out.toString();
    }

    private void describe(Group group, String indent, StringBuilder out) {
        for (Actor actor : group.getChildren()) {
            if (actor.getListeners().size > 0) {
                out.append(String.format("%s%s at %.0f,%.0f size %.0fx%.0f%n", indent, actor.getClass().getSimpleName(),
                        actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight()));
            }
            if (actor instanceof Group) {
                describe((Group) actor, indent + "  ", out);
            }
        }
    }
}
