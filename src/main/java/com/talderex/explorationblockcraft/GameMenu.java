/*
 * Title screen. The constructor asks for its textures to be preloaded. init shows the top banner
 * ad and then builds the logo, a start button leading to GamePlay, a store rating button, a sound
 * toggle and one randomly chosen game link. The back action opens DialogQuit, and reStart shows
 * the banner again when the menu returns.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talderex.craft.core.GameScreen;
import com.talderex.craft.core.VGame;

public class GameMenu extends GameScreen {

	private Button play;
	private Button help;
	private Button about;
	private Button more;
	private Button moregame;
	private Button rate;

	public GameMenu (VGame game) {
		super(game);
		// These textures are the ones init uses first: the start button, the background and the
		// rate icon.
		game.preload(Texture.class, new String[] {"image/startbtn.png", "image/head.jpg","image/bbg.jpg",
				"icon/rate.png"});


	}

	@Override
	public void init() {

		game.ads.showBanner("top");
		setBackground("image/head.jpg");

		// logo
		game.image("icon/logo.png").disableTouch()
		.setPositionAligned(game.centerX(), 250, Align.bottom)
		.attachCaller();

		// start button
		play = game.button(
				"image/startbtn.png")
				.setPositionAligned(400, 150, Align.center)
				.setDefaultColor().attachCaller();

		play.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				game.showScreen(GamePlay.class);
				game.playSound("sounds/btn_click.mp3");

			}
		});

		// rate
		rate = game.button("icon/rate.png")
				.setPositionAligned(720, 80, Align.center)
				.setDefaultColor().attachCaller();
		rate.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Android opens one store page, and every other application type opens the second
				// one.
				if (Gdx.app.getType() == Application.ApplicationType.Android)
					Gdx.net
					.openURI("https://play.google.com/store/apps/details?id=APP_ID");
				else
					Gdx.net
					.openURI("https://itunes.apple.com/cn/app/iapappID");

				game.playSound("sounds/btn_click.mp3");

			}

		});

		// sound/music toggle
		game.createToggle("image/button_vol.png",
				"image/button_vol_close.png")
				.setSize(60, 60).setPositionAligned(720, 180,Align.center)
				.attachCaller()
				.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The sound flag is the only state the toggle reads, and music is always
						// switched along with it, so the two stay in step.
						if (game.isSoundEnabled()) {
							game.setSoundEnabled(false);
							game.setMusicEnabled(false);
						} else {
							game.setMusicEnabled(true);
							game.setSoundEnabled(true);
						}

					}
				});
		
		//link
		int pos=MathUtils.random(0, 8);
		GameLinkButtons.createGameButton(game,getRoot(),pos).setPosition(120,100,Align.bottomRight);

	}

	@Override
	public void changing(float width, float height) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void back() {
		// Back on the menu never leaves the screen directly; it asks for confirmation through the
		// quit dialog first.
		game.showDialog(
				DialogQuit.class
				);
		game.playSound("sounds/btn_click.mp3");
	}

	@Override
	public void reStart() {
		// Shows the banner again because the quit dialog's yes handler hides it and init runs only
		// once.
		game.ads.showBanner("top");

	}



}
