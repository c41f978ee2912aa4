/*
 * Builds pulsing 100 by 100 image buttons, one per row of GAME_LINKS. Column 0 of a row is a
 * texture path loaded through the game, and column 1 is the string passed to host.openUrl on
 * click. createGameButton adds the button to the given parent and also returns it.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talderex.craft.core.VGame;

public class GameLinkButtons {
    /**
     * There are nine rows, so the index passed to createGameButton must be 0 to 8, or the array
     * access throws ArrayIndexOutOfBoundsException.
     */
    public static String[][] GAME_LINKS = { { "ourgame/g01.png", "com.powerline.pro.android" }, { "ourgame/g02.png", "com.mathgame.masterfree.android" }, { "ourgame/g03.png", "com.worm.snake.battle.android" }, { "ourgame/g04.png", "com.block.fiveinone.play.android" }, { "ourgame/g05.png", "com.cool.marble.jungle1.android" }, { "ourgame/g06.png", "com.cool.marble.jungle2.android" }, { "ourgame/g07.png", "com.cool.basketball.android" }, { "ourgame/g08.png", "com.snakegame.crushblock.android" }, { "ourgame/g09.png", "com.ballgame.brick.breakerball.android" } };

    public static Image createGameButton(final VGame game, Group parent, final int index) {
        Image button = new Image(game.getTexture(GAME_LINKS[index][0]));
        button.setSize(100.0f, 100.0f);
        // The origin is centered after setSize so the scale actions grow around the middle, not
        // the bottom-left corner; one cycle takes 1 + 3 × 0.4 = 2.2 seconds and ends back at scale
        // 1.
        centerOrigin(button);
        // wait a second, then wobble three times, forever
        button.addAction(Actions.forever(Actions.sequence(Actions.delay(1.0f),
                Actions.repeat(3,
                Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.2f),
                Actions.scaleBy(-0.2f, -0.2f, 0.2f))))));
        // The index is read again on each click, so a changed GAME_LINKS row takes effect on later
        // clicks.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.playSound("sounds/btn_click.mp3");
                game.host.openUrl(GAME_LINKS[index][1]);
            }
        });
        parent.addActor(button);
        return button;
    }

    /**
     * This uses the actor's current size, so call it after sizing; a later resize leaves the
     * origin where it was.
     */
    public static void centerOrigin(Actor actor) {
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
    }
}
