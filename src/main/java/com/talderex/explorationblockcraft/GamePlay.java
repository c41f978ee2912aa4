package com.talderex.explorationblockcraft;

import com.talderex.craft.core.GameScreen;
import com.talderex.craft.core.VGame;

/**
 * The play screen: the block world seen through the player's camera, with its controls.
 */
public class GamePlay extends GameScreen {
	public BlockIcon targetIcon;

	public GamePlay(VGame game) {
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
		game.showDialog(PauseDialog.class);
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
