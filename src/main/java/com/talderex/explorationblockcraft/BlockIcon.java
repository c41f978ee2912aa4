/*
 * Draws one block's icon as a 100x100 scene2d actor, taking the texture region from the game by
 * the path "icon/b<id>.png". setBlockType changes both the id and the region, so a single actor
 * can switch to showing a different block.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talderex.craft.core.VGame;

public class BlockIcon extends Actor {
    private VGame game;
    private TextureRegion icon;
    public int blockId;

    public BlockIcon(VGame game, int id) {
        this.blockId = id;
        this.game = game;
        icon = game.getRegion("icon/b" + id + ".png");
        setSize(100, 100);

    }

    public void setBlockType(int type) {
        this.blockId = type;
        icon = game.getRegion("icon/b" + type + ".png");

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Stretches the region to fill the actor's current bounds; parentAlpha is not applied.
        batch.draw(icon, getX(), getY(), getWidth(), getHeight());

    }

}
