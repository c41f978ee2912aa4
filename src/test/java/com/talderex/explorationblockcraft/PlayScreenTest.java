/*
 * Drives the play screen as a player would. Each test launches the app through GameDriver and
 * starts play from the menu. It then taps or drags at the positions where GamePlay lays out its
 * controls, and reads the world, camera and dialogs back through the game's shared objects and
 * reflection. Tests that need known terrain write chunk 0,0,0 as a local map file before starting,
 * so the world loads that file instead of generating the chunk.
 */
package com.talderex.explorationblockcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The play screen, started from the title screen's start button and driven as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    /** Chunk 0,0,0 as a map file: ground of type 0 over the whole bottom layer, the rest empty. */
    private static final byte[] FLAT = { 0 - 127, 0x00, 0x01, -128, 0x00, 0x0F };
    /** Eye height of a player standing on the ground layer. */
    private static final float STANDING = 2.0f;

    /**
     * Set by play, or directly by a test that starts on its own.
     */
    private GameDriver driver;
    private WorldRenderer world;
    private PlayerCamera viewer;

    /** Launches, optionally with chunk 0,0,0 stored as flat ground, and taps start. */
    private void play(boolean flat) {
        driver = new GameDriver().until(GameMenu.class);
        if (flat) {
            // Written after the menu shows but before start, so the play screen's world reads it
            // when it is built.
            Gdx.files.local("map/0,0,0").writeBytes(FLAT, false);
        }
        driver.tap(400, 150);
        driver.frames(30); // lands on the ground
        // The world is fetched under the key it registers itself with, and the camera is taken
        // from it.
        world = (WorldRenderer) driver.game.getObject("world");
        viewer = world.viewer;
    }

    private GamePlay screen() {
        // GamePlay.init registers the screen under this key.
        return (GamePlay) driver.game.getObject("GamePlay");
    }

    /** Holds a control down for some frames. */
    private void hold(float x, float y, int frames) {
        driver.press(x, y);
        driver.frames(frames);
        driver.release(x, y);
    }

    /** Turns the view down by the angle, dragging on the free part of the screen. */
    private void lookDown(float degrees) {
        // GamePlay turns the view 0.3 degrees per pixel, so the drag length is degrees divided by
        // 0.3; 37 degrees is about 123 pixels downward.
        driver.drag(400, 400, 400, 400 - degrees / 0.3f);
        driver.frame();
    }

    private void walkInto(WorldBlock wall) {
        // 160,170 lies inside the forward control, which covers x 110 to 210 and y 120 to 220.
        driver.press(160, 170);
        for (int i = 0; i < 120; i++) {
            driver.frame();
            // Checked after every frame, so even one frame of overlap fails the test.
            assertFalse("never inside the wall", wall.bounds.intersects(viewer.getBounds()));
        }
        driver.release(160, 170);
    }

    @Test
    public void worldLoadsTheLocalMapFileElseGenerates() {
        driver = new GameDriver().until(GameMenu.class);
        // one block of type 7 in the corner of chunk 0,0,0, the rest empty
        Gdx.files.local("map/0,0,0").writeBytes(new byte[] { 7 - 127, 1, 0, -128, (byte) 0xFF, 0x0F }, false);
        driver.tap(400, 150);
        world = (WorldRenderer) driver.game.getObject("world");
        assertEquals(7, world.blockAt(0, 0, 0).type);
        assertNull(world.blockAt(1, 0, 0));
        // Counts generated blocks one above the ground across x 16 to 31; fewer than 64 of those
        // 256 columns may have one.
        int odd = 0;
        for (int x = 16; x < 32; x++) {
            for (int z = 0; z < 16; z++) {
                assertEquals("ground", 0, world.blockAt(x, 0, z).type);
                assertEquals("border roof", 0, world.blockAt(x - 16, -1, z).type);
                WorldBlock above = world.blockAt(x, 1, z);
                odd += above == null ? 0 : 1;
                assertTrue(above == null || above.type >= 15 && above.type <= 21);
                WorldBlock patch = world.blockAt(x, 16, z);
                assertTrue(patch == null || patch.type == 22);
                assertNull(world.blockAt(x, 17, z));
            }
        }
        assertTrue("few odd blocks", odd < 64);
        assertEquals("border wall", 0, world.blockAt(0, -2, 5).type);
    }

    @Test
    public void movingWalksCollidesJumpsFallsFliesAndLooks() {
        play(true);
        assertEquals(STANDING, viewer.position.y, 0.05f);
        Vector3 start = viewer.position.cpy();
        hold(160, 170, 10); // forward: the view starts along +z
        assertTrue(viewer.position.z > start.z);
        assertEquals(start.x, viewer.position.x, 0.001f);
        float z = viewer.position.z;
        driver.frames(5);
        assertEquals("stops on release", z, viewer.position.z, 0f);
        // Each of these points lies inside its 100-pixel control: back at 110,10, left at 10,65
        // and right at 210,65.
        hold(160, 60, 10); // back
        assertTrue(viewer.position.z < z);
        float x = viewer.position.x;
        hold(60, 115, 10); // left: +x
        assertTrue(viewer.position.x > x);
        x = viewer.position.x;
        hold(260, 115, 10); // right: -x
        assertTrue(viewer.position.x < x);

        // a wall two blocks ahead: walking straight at it stops there
        viewer.position.set(8, viewer.position.y, 8);
        lookDown(37);
        // 630,60 hits the place control, which covers x 580 to 680 and y 10 to 110.
        driver.tap(630, 60); // place
        // Levels the view again so the walk goes straight at the wall.
        lookDown(-37);
        WorldBlock wall = world.blockAt(8, 1, 10);
        assertNotNull(wall);
        walkInto(wall);
        assertEquals("stopped at the wall", 9.25f, viewer.position.z, 0.05f);
        // at a slant, the search turns the step along the wall and the player gets beside it
        viewer.position.set(8, viewer.position.y, 8);
        // At 0.3 degrees a pixel, 100 pixels give the 30 degrees.
        driver.drag(400, 300, 500, 300); // 30 degrees right
        walkInto(wall);
        assertTrue("slid along the wall and beside it", viewer.position.x < 7.25f && viewer.position.z > 9.5f);
        // Drags back, which undoes the turn.
        driver.drag(500, 300, 400, 300);
        // strafing into a wall slides along it or stops there, and never walks ahead instead
        for (int along = 4; along < 14; along++) {
            // Adds type-5 walls in the wall's chunk at x 9 and x 7, for z 4 to 13.
            wall.chunk.addBlock(9, 1, along, 5);
            wall.chunk.addBlock(7, 1, along, 5);
        }
        viewer.position.set(8, viewer.position.y, 8);
        hold(60, 115, 60); // left, to the wall at x 9
        assertTrue("left: at the wall, not ahead", viewer.position.x > 8.2f && viewer.position.z < 8.5f);
        viewer.position.set(8, viewer.position.y, 8);
        hold(260, 115, 60); // right, to the wall at x 7
        assertTrue("right: at the wall, not ahead", viewer.position.x < 7.8f && viewer.position.z < 8.5f);

        // 740,60 lies in the jump control, which covers x 690 to 790 and y 10 to 110.
        driver.tap(740, 60); // jump
        float top = 0;
        // 80 frames give time to rise and come back down; the highest eye height seen is kept.
        for (int i = 0; i < 80; i++) {
            driver.frame();
            top = Math.max(top, viewer.position.y);
        }
        assertTrue("rose", top > STANDING + 1);
        assertEquals("landed", STANDING, viewer.position.y, 0.05f);

        // 740,170 toggles the fly button, which is checked while flying.
        driver.tap(740, 170); // fly
        // Holding jump while flying climbs.
        hold(740, 60, 10);
        float flying = viewer.position.y;
        assertTrue(flying > STANDING + 0.5f);
        driver.frames(30);
        assertEquals("no gravity while flying", flying, viewer.position.y, 0f);
        driver.tap(740, 170); // walk
        driver.frames(80);
        assertEquals(STANDING, viewer.position.y, 0.05f);

        Vector3 facing = viewer.direction.cpy();
        driver.drag(400, 300, 500, 300);
        // With unit directions, a dot product below 0.99 means the view turned by more than about
        // 8 degrees.
        assertTrue("turned", facing.dot(viewer.direction) < 0.99f);
    }

    @Test
    public void chunkWindowFollowsThePlayerAcrossAChunkBorder() {
        play(true);
        assertNull("two chunks ahead is outside the window", world.blockAt(8, 0, 40));
        assertNotNull(world.blockAt(8, 0, -8));
        driver.press(160, 170);
        // Walks until past z 16.5. The 600-frame limit makes a stuck player fail the assertion
        // below rather than hang the test.
        for (int i = 0; i < 600 && viewer.position.z < 16.5f; i++) {
            driver.frame();
        }
        driver.release(160, 170);
        driver.frame();
        assertTrue(viewer.position.z >= 16.5f);
        assertEquals(0, world.blockAt(8, 0, 40).type);
        assertNull("the layer left behind moved", world.blockAt(8, 0, -8));
    }

    @Test
    public void placesOnTheFaceInViewButNotWhereThePlayerStandsAndRemoves() {
        play(true);
        // Sets the target type through the registered screen, without opening the bag.
        screen().targetIcon.setBlockType(5);
        lookDown(37);
        driver.tap(630, 60); // place on the ground two blocks ahead
        assertEquals(5, world.blockAt(8, 1, 10).type);
        driver.frame();
        // 630,170 lies in the remove control, which covers x 580 to 680 and y 120 to 220.
        driver.tap(630, 170); // remove what the view hits: the new block
        driver.frame();
        assertNull(world.blockAt(8, 1, 10));
        assertEquals(0, world.blockAt(8, 0, 10).type);

        // 37 plus 53 degrees makes 90 degrees below level.
        lookDown(53); // straight down, at the ground under the feet
        driver.tap(630, 60);
        assertNull("not where the player stands", world.blockAt(8, 1, 8));
        screen().targetIcon.setBlockType(15);
        driver.tap(630, 60);
        assertEquals("types 15-22 may", 15, world.blockAt(8, 1, 8).type);
    }

    @Test
    public void leavingForTheMenuSavesTheWorldAndANewStartRestoresIt() {
        play(true);
        screen().targetIcon.setBlockType(5);
        lookDown(37);
        driver.tap(630, 60);
        hold(60, 115, 10);
        Vector3 at = viewer.position.cpy();
        // The back key reaches GameScreen.keyDown, which calls back() and opens the pause dialog.
        driver.key(Input.Keys.BACK);
        driver.tap(400, 249); // home
        assertTrue(driver.screen() instanceof GameMenu);
        // The change of screen goes through makeCurrent, which pauses GamePlay, and GamePlay's
        // pause saves the world.
        assertTrue(Gdx.files.local("map/0,0,0").exists());
        assertEquals(at.x, driver.game.prefs.getFloat("manX"), 0f);
        assertEquals(0, driver.game.prefs.getInteger("worldZ", -1));

        // A fresh launch without writing the flat file, so the world comes from the saved map and
        // the position from the preferences.
        play(false);
        assertEquals(5, world.blockAt(8, 1, 10).type);
        assertEquals(at.x, viewer.position.x, 0f);
        assertEquals(at.z, viewer.position.z, 0f);
    }

    @Test
    public void bagSetsTheTargetAndShowsTheInterstitialOnOpensOneSixEleven() {
        play(true);
        // Read by reflection. A new request object after a tap marks that an interstitial was
        // requested on that open.
        InterstitialAd interstitial = ReflectionHelpers.getField(driver.activity, "interstitialAd");
        StringBuilder shown = new StringBuilder();
        for (int open = 1; open <= 11; open++) {
            AdRequest before = interstitial.getRequest();
            // Aimed at the target icon, which is positioned at 690,370.
            driver.tap(740, 420); // target icon
            if (interstitial.getRequest() != before) {
                shown.append(open).append(' ');
            }
            driver.frames(40);
            // The registry keys dialogs by full class name, and the instance stays the same across
            // opens.
            DlgBlockBag bag = (DlgBlockBag) driver.game.getDialogs().get(DlgBlockBag.class.getName());
            if (open == 1) {
                driver.tap(450, 380); // block 3, first row
                assertEquals(3, screen().targetIcon.blockId);
                com.badlogic.gdx.scenes.scene2d.ui.Image marker = ReflectionHelpers.getField(bag, "select");
                assertNotNull(marker.getParent());
                assertEquals(390, marker.getRight(), 0f);
            }
            driver.tap(725, 415); // close
            // A dialog taken off the stage has no stage.
            assertNull(bag.getStage());
        }
        // Of the eleven opens, only the 1st, 6th and 11th made a new request.
        assertEquals("1 6 11 ", shown.toString());
        assertEquals(11, driver.game.prefs.getInteger("adtime"));
    }

    @Test
    public void pauseContinuesOrGoesHomeAndStartReturnsToTheSamePlay() {
        play(true);
        GamePlay play = screen();
        // 50,430 lies in the pause control, which covers x 10 to 90 and y 390 to 470.
        driver.tap(50, 430); // pause
        PauseDialog pause = (PauseDialog) driver.game.getDialogs().get(PauseDialog.class.getName());
        assertNotNull(pause.getStage());
        driver.tap(400, 156); // continue
        assertNull(pause.getStage());
        assertSame(play, driver.screen());
        driver.tap(50, 430);
        driver.tap(400, 249); // home
        assertTrue(driver.screen() instanceof GameMenu);
        driver.tap(400, 150);
        // showScreen finds the kept GamePlay and calls reStart, so the same instance returns,
        // world included.
        assertSame(play, driver.screen());
        assertNotSame(null, world.blockAt(8, 0, 8));
    }

    @Test
    public void chunkMeshHoldsEachFaceOnceAfterAnEditAndNothingStaleAfterAMove() {
        play(true);
        Chunk ground = world.blockAt(8, 0, 8).chunk;
        ground.sortBlocks(); // meshing starts over, ten blocks a frame, as after a move
        screen().targetIcon.setBlockType(5);
        lookDown(37);
        driver.tap(630, 60); // place: the chunk's mesh is rebuilt whole
        // Read right after the whole rebuild, then compared with the value 40 frames later.
        int built = ReflectionHelpers.getField(ground, "vertexCount");
        driver.frames(40);
        assertEquals("no face added twice", built, (int) ReflectionHelpers.getField(ground, "vertexCount"));

        // a lamp alone in chunk 0,2,0: nothing there for the chunk's own mesh
        Gdx.files.local("map/0,2,0").writeBytes(new byte[] { 15 - 127, 1, 0, -128, (byte) 0xFF, 0x0F }, false);
        Chunk border = world.blockAt(0, -1, 0).chunk;
        assertTrue((int) ReflectionHelpers.getField(border, "vertexCount") > 0);
        driver.tap(740, 170); // fly
        // y 17 lies in the chunk layer from 16 to 31. Flying keeps gravity from pulling the player
        // back before the frame runs.
        viewer.position.y = 17;
        driver.frame();
        assertEquals("the border layer moved up", 2, border.chunkY);
        assertEquals(15, world.blockAt(0, 32, 0).type);
        assertEquals("none of the border's faces left", 0, (int) ReflectionHelpers.getField(border, "vertexCount"));
    }

    @Test
    public void mapRunLengthSaveAndLoadRoundTrip() {
        play(true);
        Chunk chunk = new Chunk(driver.game, viewer, 5, 5, 5);
        // Each row is x, y, z and type, local to the chunk.
        int[][] blocks = { { 0, 0, 0, 0 }, { 1, 0, 0, 0 }, { 2, 0, 0, 141 }, { 3, 7, 9, 66 }, { 15, 15, 15, 22 } };
        for (int[] b : blocks) {
            chunk.addBlock(b[0], b[1], b[2], b[3]);
        }
        chunk.saveMap();
        chunk.moveTo(5, 5, 5); // empties the chunk and loads it again from the saved bytes
        // The count rules out extra blocks besides the five that were added.
        assertEquals(blocks.length, chunk.blockMap.size());
        for (int[] b : blocks) {
            assertEquals(b[3], chunk.blockMap.get(WorldBlock.encodeIndex(b[0], b[1], b[2])).type);
        }
    }

    @Test
    public void indexPackingAndLocalCoordinates() {
        play(true);
        WorldBlock block = world.blockAt(2, 0, 4);
        assertEquals(WorldBlock.encodeIndex(2, 0, 4), block.getIndex());
        assertEquals(2048 + 96 + 4, WorldBlock.encodeIndex(2, 3, 4));
        assertEquals(WorldBlock.encodeIndex(3, 1, 3), block.neighborIndex(1, 1, -1));
        // localCoord wraps any world coordinate into 0 to 15, negatives included: -1 and -17 both
        // give 15.
        assertEquals(15, world.localCoord(-1));
        assertEquals(0, world.localCoord(-16));
        assertEquals(15, world.localCoord(-17));
        assertEquals(1, world.localCoord(17));
        assertEquals(0, world.blockAt(-1, -1, -1).type); // roof of chunk -1,-1,-1
        // -1 and -16 lie in the same chunk, the one that spans -16 to -1.
        assertSame(world.blockAt(-1, -1, -1).chunk, world.blockAt(-16, -1, -16).chunk);
    }
}
