/*
 * The play screen's init registers the screen itself, two lighting environments and the split
 * block sheet in the game's shared objects. It then places the camera at the saved position and
 * lays a full-screen drag area under 100-pixel controls. Each frame, act advances the camera
 * before the stage acts, and draw renders the world through the camera before drawing the controls
 * over it. Leaving the screen or pausing the app saves the world through pause.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talderex.craft.core.ActorBuilder;
import com.talderex.craft.core.GameScreen;
import com.talderex.craft.core.VGame;

/**
 * The play screen: the block world seen through the player's camera, with controls to move,
 * jump, fly, build and dig, the target block icon that opens the bag, and pause. Dragging on the
 * free part of the screen turns the view.
 */
public class GamePlay extends GameScreen {
	/** degrees the view turns per stage pixel dragged */
	private static final float LOOK_SPEED = 0.3f;
	/**
	 * Selects which camera call a hold control makes; any value other than the first four is
	 * treated as jump.
	 */
	private static final int FORWARD = 0, BACK = 1, LEFT = 2, RIGHT = 3, JUMP = 4;

	public BlockIcon targetIcon;
	private PlayerCamera viewer;
	private WorldRenderer world;
	private ModelBatch modelBatch;

	public GamePlay(VGame game) {
		super(game);
	}

	@Override
	public void init() {
		// Registered so that dialogs and tests can reach this screen through game.getObject.
		game.put("GamePlay", this);
		Environment environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
		environment.add(new DirectionalLight().set(0.6f, 0.6f, 0.6f, -0.3f, -1f, -0.5f));
		game.put("environment", environment);
		// Full white ambient light with no directional light, so whatever uses it is drawn
		// unshaded.
		Environment white = new Environment();
		white.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
		game.put("environmentWhite", white);
		// one row of the sheet per block type: top, side and bottom faces, 16 px each
		Texture sheet = game.getTexture("image/p0_a.png");
		// A 2D array of 16x16 regions, rows first, shared under the key tiles.
		game.put("tiles", TextureRegion.split(sheet, 16, 16));

		viewer = new PlayerCamera();
		// a first start stands above the ground of chunk 0,0,0
		viewer.position.set(game.prefs.getFloat("manX", 8f), game.prefs.getFloat("manY", 3f),
				game.prefs.getFloat("manZ", 8f));
		// The camera and the world refer to each other, so setWorld has to follow the world's
		// construction.
		world = new WorldRenderer(game, viewer);
		viewer.setWorld(world);
		modelBatch = new ModelBatch();

		// the free part of the screen, behind the controls: dragging turns the view
		Actor lookPad = new Actor();
		// Added before every control, so the controls lie above it and take their own touches
		// first; only touches that miss them reach this pad.
		lookPad.setSize(getWidth(), getHeight());
		lookPad.addListener(new InputListener() {
			private float lastX, lastY;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				lastX = x;
				lastY = y;
				// Returning true makes this listener receive the drag that follows.
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// For example, a drag of 100 stage pixels to the right turns the view by 30
				// degrees.
				viewer.lookAround((x - lastX) * LOOK_SPEED, (y - lastY) * LOOK_SPEED);
				lastX = x;
				lastY = y;
			}
		});
		addActor(lookPad);

		// Each control is 100 by 100, so the forward control covers x 110 to 210 and y 120 to 220.
		hold("image/ctl_forward.png", 110, 120, FORWARD);
		hold("image/ctl_back.png", 110, 10, BACK);
		hold("image/ctl_left.png", 10, 65, LEFT);
		hold("image/ctl_right.png", 210, 65, RIGHT);
		hold("image/ctl_jump.png", 690, 10, JUMP);

		// checked while flying
		final Button fly = new ActorBuilder<Button>(game).setActor(new Button(
				new TextureRegionDrawable(game.getRegion("image/ctl_walk.png")), null,
				new TextureRegionDrawable(game.getRegion("image/ctl_fly.png"))))
				.setBounds(690, 120, 100, 100).attachCaller();
		fly.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Button's own listener, added at construction, has already flipped the check by
				// the time this runs, so an unchecked button means walking.
				viewer.setWalkMode(!fly.isChecked());
			}
		});

		game.image("image/ctl_place.png").setBounds(580, 10, 100, 100).setDefaultColor()
				.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Places whatever type the target icon currently holds.
						world.placeBlock(targetIcon.blockId);
					}
				}).attachCaller();
		game.image("image/ctl_remove.png").setBounds(580, 120, 100, 100).setDefaultColor()
				.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						world.removeSelectedBlock();
					}
				}).attachCaller();

		targetIcon = new BlockIcon(game, 0);
		targetIcon.setPosition(690, 370);
		targetIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showDialog(DlgBlockBag.class);
				game.playSound("sounds/btn_click.mp3");
			}
		});
		addActor(targetIcon);

		game.image("image/ctl_pause.png").setBounds(10, 390, 80, 80).setDefaultColor()
				.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Does the same as the back key.
						back();
					}
				}).attachCaller();
	}

	/** A control that acts while it is held down. */
	private void hold(String path, float x, float y, final int control) {
		game.image(path).setBounds(x, y, 100, 100).setDefaultColor().addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (control == FORWARD) {
					viewer.moveForward();
				} else if (control == BACK) {
					viewer.moveBackward();
				} else if (control == LEFT) {
					viewer.moveLeft();
				} else if (control == RIGHT) {
					viewer.moveRight();
				} else {
					viewer.jump();
				}
				// Claiming the touch makes touchUp come back to this listener when the finger
				// lifts, even if it has moved off the control.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing jump cancels the jump; releasing any move control stops movement.
				if (control == JUMP) {
					viewer.cancelJump();
				} else {
					viewer.stop();
				}
			}
		}).attachCaller();
	}

	@Override
	public void act(float delta) {
		// The camera moves before the actors act, once per frame.
		viewer.tick();
		super.act(delta);
	}

	@Override
	public void draw() {
		// The 3D world is drawn first, so the stage's controls appear over it.
		modelBatch.begin(viewer);
		modelBatch.render(world);
		modelBatch.end();
		super.draw();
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

	/** VGame calls this when the app pauses and when another screen replaces this one. */
	@Override
	public void pause() {
		world.saveWorld();
	}

	@Override
	public void changing(float width, float height) {
		// Matches the camera to the window in pixels; update recomputes its matrices for the new
		// aspect ratio.
		viewer.viewportWidth = width;
		viewer.viewportHeight = height;
		viewer.update();
	}
}
