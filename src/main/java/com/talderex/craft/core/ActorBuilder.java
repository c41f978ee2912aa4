/*
 * Wraps one scene2d actor so its position, size, color, name and listeners can be set in a chain,
 * then places it on the host, a group, a stage, or the caller's screen or dialog. setActor must
 * run first, because every setter and placement method uses the stored actor and throws a
 * NullPointerException without it. Setters return the builder, while the placement methods end the
 * chain by returning the actor.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ActorBuilder<T extends Actor> {
    private T actor;
    private VGame game;

    /**
     * Takes only the game; the actor comes later through setActor, so one builder can be reused by
     * calling setActor again.
     */
    public ActorBuilder(VGame game) {
        this.game = game;
    }

    public T attach() {
        this.game.host.addActor(this.actor);
        return this.actor;
    }

    public T addTo(Group target) {
        target.addActor(this.actor);
        return this.actor;
    }

    /**
     * The actor goes to the host before the stage; scene2d keeps one parent per actor, so if the
     * host put it in a group, the stage add moves it to the stage root.
     */
    public T attachTo(Stage target) {
        this.game.host.addActor(this.actor);
        target.addActor(this.actor);
        return this.actor;
    }

    public ActorBuilder<T> setX(float x) {
        this.actor.setX(x);
        return this;
    }

    public ActorBuilder<T> setPosition(float x, float y) {
        this.actor.setPosition(x, y);
        return this;
    }

    public ActorBuilder<T> setBounds(float x, float y, float width, float height) {
        this.actor.setBounds(x, y, width, height);
        return this;
    }

    public ActorBuilder<T> setPositionAligned(float x, float y, int alignment) {
        this.actor.setPosition(x, y, alignment);
        return this;
    }

    public ActorBuilder<T> setOrigin(int alignment) {
        this.actor.setOrigin(alignment);
        return this;
    }

    /**
     * The restore color is copied when this method runs, so call setColor before it; a later
     * setColor is replaced on the next release. touchDown returns true so the listener also
     * receives the matching touchUp.
     */
    public ActorBuilder<T> setPressColor(final Color pressColor) {
        final Color originalColor = this.actor.getColor().cpy();
        this.actor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ActorBuilder.this.actor.setColor(pressColor);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                ActorBuilder.this.actor.setColor(originalColor);
            }
        });
        return this;
    }

    public ActorBuilder<T> setActor(T actor) {
        this.actor = actor;
        return this;
    }

    public ActorBuilder<T> addListener(EventListener listener) {
        this.actor.addListener(listener);
        return this;
    }

    public ActorBuilder<T> setName(String name) {
        this.actor.setName(name);
        return this;
    }

    // Adds the actor to the calling screen, or to the dialog registered under the caller's class name.
    public T attachCaller() {
        this.game.host.addActor(this.actor);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Index 0 of the trace is this method and index 1 is the method that called it, so the
        // caller's class picks the target.
        String className = new Exception().getStackTrace()[1].getClassName();
        try {
            Class screen = GameScreen.class;
            Class caller = loader.loadClass(className);
            if(screen.isAssignableFrom(caller)) {
                attachTo(this.game.getScreen());
            }else{
                // Dialogs are looked up by the caller's fully qualified class name.
                VDialog temp = this.game.getDialogs().get(caller.getName());
                addTo(temp);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return this.actor;
    }

    public ActorBuilder<T> setSize(float width, float height) {
        this.actor.setSize(width, height);
        return this;
    }

    public ActorBuilder<T> setColor(Color color) {
        this.actor.setColor(color);
        return this;
    }

    /**
     * Installs a gray press highlight rather than changing the resting color.
     */
    public ActorBuilder<T> setDefaultColor() {
        this.setPressColor(Color.GRAY);
        return this;
    }

    public ActorBuilder<T> disableTouch() {
        this.actor.setTouchable(Touchable.disabled);
        return this;
    }
}
