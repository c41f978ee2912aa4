/*
 * Block picker dialog: it shows 142 block icons, six per row, in a framed table. Clicking an icon
 * moves one shared selection marker onto that icon and sets GamePlay's targetIcon to the block.
 * GamePlay is looked up by name in init, so it must already be registered with the game at that
 * point. Each start or reStart adds one to the persisted "adtime" counter and shows an
 * interstitial every fifth time.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talderex.craft.core.VDialog;
import com.talderex.craft.core.VGame;

public class DlgBlockBag extends VDialog {
	private Image select;
	private GamePlay stageGame;

	public DlgBlockBag(VGame game) {
		super(game);
	}

	@Override
	public void init() {
		stageGame = ((GamePlay) game.getObject("GamePlay"));
		setBackground("image/bagbg.png", 600, 400, Align.topLeft);

		select = (Image) game.sizedImage("image/select.png", 40, 40)
				.attach();
		// The marker is laid over the frame, so it must not catch the clicks meant for the frame
		// underneath.
		select.setTouchable(Touchable.disabled);

		Table t=new Table();
		// 142 block types, six per row
		for (int j = 0; j * 6 < 142; j++) {
			final Group row = (Group) game.createPanel(590, 100)
					.attach();
			for (int i = 0; i < 6; i++) {
				// A final copy made in each pass lets every listener keep its own id.
				final int blockId = j * 6 + i;
				if (blockId > 141)
					break;
				final Button frame = game
						.button("image/frame.png")
						.setSize(90, 90).setX(i * 100).setDefaultColor()
						.addTo(row);
				Image iconImg = (Image) game.image("icon/b" + blockId
						+ ".png").attach();
				iconImg.setTouchable(Touchable.disabled);
				frame.add(iconImg);
				frame.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x,
							float y) {
						select.setPosition(frame.getRight(),
								frame.getTop(), Align.topRight);
						// A scene2d actor has only one parent, so adding the marker to this row
						// also takes it off the row it was on before.
						row.addActor(select);

						stageGame.targetIcon
								.setBlockType(blockId);
						game.playSound("sounds/btn_click.mp3");
					}
				});
			}
			t.add(row);
			t.row();
		}
		game.createFrame(t, Color.DARK_GRAY).
		setBounds(5,5,590, 390).addTo(this);
		// Aligning the top-left corner to the dialog's top-right corner places the close button
		// just outside the right edge.
		game.sizedImage("image/close.png", 50, 50)
		.setPositionAligned(getWidth(), getHeight(), Align.topLeft)
		.setDefaultColor().addTo(this).addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				game.closeDialog();
				game.playSound("sounds/btn_click.mp3");
			}
		});;

	}

	@Override
	public void show() {

	}

	@Override
	public void start() {
		setStartActions(ActionType.POPUP);
		// If the key is absent the count reads as 0, so the first opening already shows an ad.
		// After that the 6th, 11th and later openings do, because 0, 5, 10 and so on divide by 5.
		int adtime = game.prefs.getInteger("adtime");
		game.prefs.putInteger("adtime", adtime + 1);
		game.prefs.flush();
		if (adtime % 5 == 0) {
			game.ads.showInterstitial();
		}
	}

	@Override
	public void reStart() {
		// Repeats start's counter logic, so reopening the dialog counts toward the ad as well.
		setStartActions(ActionType.POPUP);
		int adtime = game.prefs.getInteger("adtime");
		game.prefs.putInteger("adtime", adtime + 1);
		game.prefs.flush();
		if (adtime % 5 == 0) {
			game.ads.showInterstitial();
		}

	}

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

}
