/*
 * A GameScreen with every lifecycle hook left empty, for use wherever a screen is required but
 * nothing should be shown or handled.
 */
package com.talderex.craft.core;

public class EmptyScreen extends GameScreen {
    public EmptyScreen(VGame game) {
        super(game);
    }

    @Override
    public void init() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void back() {

    }

    @Override
    public void reStart() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void changing(float width, float height) {

    }
}
