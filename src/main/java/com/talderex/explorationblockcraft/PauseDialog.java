/*
 * Pause overlay: a full-screen panel holds a centred panel the size of its background image. The
 * home button closes the dialog and shows GameMenu, while continue only closes the dialog. All
 * lifecycle overrides are empty, so unlike the other dialogs this one opens with no popup
 * animation and no ad logic.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talderex.craft.core.ActorBuilder;
import com.talderex.craft.core.VDialog;
import com.talderex.craft.core.VGame;

public class PauseDialog extends VDialog {

	public PauseDialog(VGame game) {
		super(game);
	}

	@Override
	public void init() {
		final Group bg = (Group) game.createPanel((float) game.width, (float) game.height)
				.attach();
		setBackground(bg);
		addActor(bg);

		setSize(bg.getWidth(), bg.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);
		setPosition(game.centerX(), game.centerY(), Align.center);
		// add ui layers
		Group r = (Group) ((ActorBuilder) (game.getLayers()).getLayer(1))
				.addTo(Group.class.cast(this));
		// Only the children react to touches, so clicks on the panel's empty area do nothing.
		r.setTouchable(Touchable.childrenOnly);
		// pause bg
		Image pausebg = (Image) game.image("image/bgpause.png").addTo(r);
		// set pause panel size
		r.setSize(pausebg.getPrefWidth(), pausebg.getPrefHeight());
		r.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

		// home
		game.image("image/pause_btnhome.png")
				.setPositionAligned(r.getWidth() / 2,
						r.getHeight() * 0.53f, Align.center)
				.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						// Closing the dialog before switching screens keeps the overlay from
						// staying on top of the menu.
						game.closeDialog();
						game.showScreen(GameMenu.class);
						game.playSound("sounds/btn_click.mp3");

					}

				}).setDefaultColor().addTo(r);
		// continue
		game.image("image/pause_btnplay.png")
				.setPositionAligned(r.getWidth() / 2,
						r.getHeight() * 0.22f, Align.center)
				.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						game.closeDialog();
						game.playSound("sounds/btn_click.mp3");

					}

				}).setDefaultColor().addTo(r);


	}

	@Override
	public void show() {

	}

	@Override
	public void start() {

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

}
