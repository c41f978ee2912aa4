package com.talderex.craft.core;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * One screen of the game: a stage whose world is game.width x game.height, stretched over the
 * window. VGame makes it current and forwards the lifecycle; the Android back key calls back().
 */
public abstract class GameScreen extends Stage {
    protected VGame game;

    public GameScreen(VGame game) {
        this.game = game;
        if (game != null) {
            getViewport().setWorldSize(game.width, game.height);
        }
    }

    public abstract void init();

    public abstract void resume();

    public abstract void back();

    public abstract void reStart();

    public abstract void pause();

    public abstract void changing(float width, float height);

    /**
     * A picture filling the stage, behind every other actor.
     */
    public void setBackground(String path) {
        Image background = new Image(game.getRegion(path));
        background.setSize(getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        getRoot().addActorAt(0, background);
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK) {
            back();
            return true;
        }
        return super.keyDown(keyCode);
    }
}
