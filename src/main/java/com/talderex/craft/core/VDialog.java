package com.talderex.craft.core;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * A dialog shown on top of the current screen. VGame keeps one instance per class: init, show and
 * start run on the first opening, show and reStart on each later one.
 */
public abstract class VDialog extends Group {
    protected VGame game;

    public enum ActionType {
        /** scales from 0 to 1 about the centre */
        POPUP
    }

    public VDialog(VGame game) {
        this.game = game;
    }

    public abstract void init();

    public abstract void show();

    public abstract void start();

    public abstract void reStart();

    public abstract void resume();

    public abstract void pause();

    /**
     * Puts the group behind the dialog's other actors.
     */
    public void setBackground(Group background) {
        addActorAt(0, background);
    }

    /**
     * A picture of width x height behind the dialog's other actors; the dialog takes that size and
     * is centred on the game. The picture fills the dialog, so every align places it alike.
     */
    public void setBackground(String path, float width, float height, int align) {
        Image background = new Image(game.getRegion(path));
        background.setSize(width, height);
        addActorAt(0, background);
        setSize(width, height);
        setOrigin(Align.center);
        setPosition(game.centerX(), game.centerY(), Align.center);
    }

    public void setStartActions(ActionType type) {
        if (type == ActionType.POPUP) {
            setOrigin(Align.center);
            addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut)));
        }
    }
}
