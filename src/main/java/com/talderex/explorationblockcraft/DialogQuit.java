/*
 * Builds a full-screen quit confirmation dialog. A panel the size of the game is the background,
 * and a centred 800x480 layer holds a title, nine game link buttons and yes/no images. Pressing
 * yes closes the dialog, hides the banner ad and exits through the host. Pressing no only closes
 * the dialog. init builds every actor once, start plays the popup, and reStart repeats a scale-in
 * when the dialog is reopened.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talderex.craft.core.ActorBuilder;
import com.talderex.craft.core.VDialog;
import com.talderex.craft.core.VGame;
import com.talderex.craft.core.VLabel;

public class DialogQuit extends VDialog {
	public Button close;
	public Button ok;
	private VLabel msg;

	public DialogQuit(VGame game) {
		super(game);
	}

	@Override
	public void init() {
		// The background panel covers the whole screen, so the dialog's size and centre follow the
		// game's size.
		final Group bg = (Group) game.createPanel((float) game.width, (float) game.height)
				.attach();
		setBackground(bg);
		addActor(bg);

		setSize(bg.getWidth(), bg.getHeight());
		// Putting the origin at the centre makes the scale animation in reStart grow out of the
		// middle rather than a corner.
		setOrigin(getWidth() / 2, getHeight() / 2);
		setPosition(game.centerX(), game.centerY(), Align.center);
		// add ui layers
		Group r = (Group) ((ActorBuilder) (game.getLayers()).getLayer(1))
				.addTo(Group.class.cast(this));
		// The layer passes touches to its children but never takes them itself, so empty parts of
		// the panel do not swallow clicks.
		r.setTouchable(Touchable.childrenOnly);
		// quit bg
		Image quitbg = (Image) game.image("image/quit_bg.png").addTo(r);
		quitbg.setSize(800,480);

		// set quit panel size
		r.setSize(800,480);
		r.setPosition(getWidth()/2, getHeight()/2,Align.center);
		

		// title
		Image title = (Image) game.image("image/quit_title.png")
				.addTo(r);
		// Centres the title horizontally and puts its bottom edge at 85% of the panel height,
		// which is 408 of 480.
		title.setPosition(
				r.getWidth() / 2 - title.getWidth() / 2,
				0.85f * r.getHeight());
		
		// link buttons

		GameLinkButtons.createGameButton(game,r,8).setPosition(220, 360, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,0).setPosition(220, 235, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,1).setPosition(220+145, 235, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,2).setPosition(220+290, 235, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,3).setPosition(220+435, 235, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,4).setPosition(220, 105, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,5).setPosition(220+145, 105, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,6).setPosition(220+290, 105, Align.bottomRight);;
		GameLinkButtons.createGameButton(game,r,7).setPosition(220+435, 105, Align.bottomRight);;
		
		
		// add yes
		game.image("image/quit_yes.png")
				.setPositionAligned(r.getWidth() / 2 - 65,
						r.getHeight() * 0.12f, Align.center)
				.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						// Confirming closes the dialog, hides the banner and quits the game.
						game.closeDialog();
						game.ads.hideBanner();
						game.playSound("sounds/btn_click.mp3");
						// The dialog is closed and the banner hidden before exit is called.
						game.host.exit();

					}

				}).setDefaultColor().addTo(r);

		// add no
		game.image("image/quit_no.png")
				.setPositionAligned(r.getWidth() / 2 + 65,
						r.getHeight() * 0.12f, Align.center)
				.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						game.playSound("sounds/btn_click.mp3");
						// The sound plays before the dialog closes, which is the reverse of the
						// yes handler's order.
						game.closeDialog();
					}

				}).setDefaultColor().addTo(r);

	}

	@Override
	public void show() {

	}

	@Override
	public void start() {
		setStartActions(ActionType.POPUP);
	}

	@Override
	public void reStart() {

		// Snaps the scale to 0, then grows it to 1 over 0.2 s; swingOut overshoots slightly before
		// settling.
		addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(
				1f, 1f, 0.2f, Interpolation.swingOut)));

	}

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

}
