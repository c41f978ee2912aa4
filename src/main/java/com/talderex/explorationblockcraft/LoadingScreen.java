package com.talderex.explorationblockcraft;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talderex.craft.core.GameScreen;

public class LoadingScreen extends GameScreen {
	private float progress;
	private Image progressBar;

	/**
	 * Passes null to GameScreen. All lifecycle hooks except init and act are empty.
	 */
	protected LoadingScreen() {
		super(null);
	}

	@Override
	public void init() {
		progressBar = game.image("image/build_white.png").attachTo(this);
	}

	@Override
	public void reStart() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void changing(float oldValue, float newValue) {
	}

	@Override
	public void act(float delta) {
		progress = delta;
		// Width is floored at 0.24 of 250, so at least 60. init makes progressBar, so it must run
		// before the first act.
		progressBar.setWidth(250 * Math.max(progress, 0.24f) * 1);
	}

	@Override
	public void back() {
	}

}
