/*
 * Drives the game on Robolectric through a GameDriver, from the loading screen to the menu, the
 * play screen and the pause and quit dialogs, tapping and pressing keys the way a player would.
 * The tests check screen changes, where the banner sits and whether it shows, which store links
 * get started, that the sound setting is kept in preferences, and how buttons are tinted. Each
 * test builds its own driver and moves it on with until, frame, frames, tap and key. Private state
 * is read or set through ReflectionHelpers. The sound test starts a second driver to show that a
 * fresh launch reads the saved setting.
 */
package com.talderex.explorationblockcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talderex.craft.core.LoadingScreen;
import com.talderex.craft.core.VDialog;
import com.talderex.craft.core.VGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.List;

/**
 * The title screen, its quit dialog and the loading screen before it, driven as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
    /**
     * Each row pairs a texture name in column 0, compared against game.getTexture, with the
     * package id in column 1 that is appended to the market link.
     */
    private static final String[][] LINKS = GameLinkButtons.GAME_LINKS;

    /**
     * Reads the SoundPool held in Gdx.audio's soundPool field and then the Robolectric shadow's
     * playedSounds list. The list only grows during a test, so callers compare counts taken before
     * and after a tap.
     */
    private static int soundsPlayed() {
        SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        List played = ReflectionHelpers.getField(Shadows.shadowOf(pool), "playedSounds");
        return played.size();
    }

    /**
     * The cast assumes the banner's parent lays it out with FrameLayout params.
     */
    private static void assertBannerOnTop(GameDriver driver) {
        assertEquals(View.VISIBLE, driver.banner().getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) driver.banner().getLayoutParams()).gravity);
    }

    @Test
    public void loadingBarFollowsTheManagerThenTheMenuAsksForTheTopBanner() {
        GameDriver driver = new GameDriver();
        LoadingScreen loading = (LoadingScreen) driver.screen();
        // The banner is hidden first, so the last check proves the menu itself asked for it again.
        driver.banner().setVisibility(View.GONE);
        float last = 0, most = 0;
        // The loop steps one frame at a time until the screen is replaced, and the progress read
        // on each frame must never drop.
        while (driver.screen() == loading) {
            driver.frame();
            float progress = ReflectionHelpers.getField(loading, "progress");
            assertTrue("progress never goes back", progress >= last);
            last = progress;
            most = Math.max(most, progress);
        }
        // Requiring at least 0.5 fails a load that jumps from 0 straight to the menu without
        // showing the bar.
        assertTrue("the bar showed most of the loading, got " + most, most >= 0.5f);
        assertTrue(driver.screen() instanceof GameMenu);
        assertBannerOnTop(driver);

        // This is the game package's own LoadingScreen, not the core one imported above, and it is
        // given the driver's game by reflection because the driver did not build it.
        com.talderex.explorationblockcraft.LoadingScreen own = new com.talderex.explorationblockcraft.LoadingScreen();
        ReflectionHelpers.setField(own, "game", driver.game);
        own.init();
        own.act(0.5f);
        Image bar = ReflectionHelpers.getField(own, "progressBar");
        // The width is compared with zero tolerance after a single act of half a second.
        assertEquals("the game's own bar follows the progress too", 125, bar.getWidth(), 0f);
    }

    @Test
    public void startShowsThePlayScreenAndHomeComesBackToTheKeptMenu() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        GameMenu menu = (GameMenu) driver.screen();
        // 400,150 is the start button, the same point the attachCaller test finds it at.
        driver.tap(400, 150);
        assertTrue(driver.screen() instanceof GamePlay);
        driver.banner().setVisibility(View.GONE);
        driver.key(Input.Keys.BACK);
        // The two frames let the pause dialog come up before its home button is tapped.
        driver.frames(2);
        driver.tap(400, 249); // PauseDialog's home button
        // assertSame shows the menu instance was kept rather than built again.
        assertSame(menu, driver.screen());
        assertBannerOnTop(driver);
    }

    @Test
    public void rateOpensTheStorePage() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        driver.tap(720, 80);
        assertEquals("https://play.google.com/store/apps/details?id=APP_ID", driver.nextStarted());
    }

    @Test
    public void soundToggleSwitchesSoundAndMusicTogetherAndSurvivesARestart() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        Button toggle = (Button) driver.at(720, 180);
        // Unchecked means sound is on at first launch.
        assertFalse(toggle.isChecked());
        driver.tap(720, 180);
        assertTrue(toggle.isChecked());
        assertFalse(driver.game.isSoundEnabled());
        // The default here is true, so a false result can only come from a stored value.
        assertFalse(driver.game.prefs.getBoolean("music", true));
        // The rate button at 720,80 is tapped as a sound source; while sound is off the played
        // count must not move.
        int played = soundsPlayed();
        driver.tap(720, 80);
        assertEquals("silent while sound is off", played, soundsPlayed());

        driver.tap(720, 180);
        assertFalse(toggle.isChecked());
        assertTrue(driver.game.isSoundEnabled());
        // The default is now false, so true proves the value was written back.
        assertTrue(driver.game.prefs.getBoolean("music", false));
        driver.tap(720, 80);
        assertEquals(played + 1, soundsPlayed());

        // Sound is switched off again before a second driver starts, which must read the stored
        // off state and show the toggle checked.
        driver.tap(720, 180);
        GameDriver again = new GameDriver().until(GameMenu.class);
        assertFalse(again.game.isSoundEnabled());
        assertTrue(((Button) again.at(720, 180)).isChecked());
    }

    @Test
    public void everyLinkButtonOpensItsOwnStoreEntry() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        Image link = (Image) driver.at(70, 150);
        // shown becomes the row whose texture the menu's link image shows; if no row matches it
        // stays -1 and LINKS[-1] throws.
        int shown = -1;
        for (int i = 0; i < LINKS.length; i++) {
            if (((TextureRegionDrawable) link.getDrawable()).getRegion().getTexture() == driver.game.getTexture(LINKS[i][0])) {
                shown = i;
            }
        }
        driver.tap(70, 150);
        assertEquals("market://details?id=" + LINKS[shown][1], driver.nextStarted());

        // BACK opens the quit dialog, and 60 frames let its pop-in finish, as the quit test shows,
        // before its link buttons are tapped.
        driver.key(Input.Keys.BACK);
        driver.frames(60);
        for (int i = 0; i < 9; i++) {
            // The grid has 145 px between columns: links 0 to 3 sit at x 170, 315, 460 and 605
            // with y 285, links 4 to 7 use the same x with y 155, and link 8 is alone at 170,410.
            float x = i == 8 ? 170 : 170 + 145 * (i % 4);
            float y = i == 8 ? 410 : i < 4 ? 285 : 155;
            driver.tap(x, y);
            assertEquals("link " + i, "market://details?id=" + LINKS[i][1], driver.nextStarted());
        }
    }

    @Test
    public void backOpensTheQuitDialogThatPopsInEachTimeNoClosesYesHidesTheBanner() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        driver.key(Input.Keys.BACK);
        // The dialogs map is keyed by the dialog's class name.
        DialogQuit quit = (DialogQuit) driver.game.getDialogs().get(DialogQuit.class.getName());
        driver.frame();
        // After a single frame the scale is still below 1, which shows the dialog is animating in.
        assertTrue("pops in", quit.getScaleX() < 1);
        driver.frames(60);
        assertEquals(1f, quit.getScaleX(), 0f);
        // The child count is saved so that reopening can be shown to reuse the dialog without
        // rebuilding it.
        int children = quit.getChildren().size;
        driver.tap(465, 58); // no
        assertNull(quit.getStage());
        assertBannerOnTop(driver);

        driver.key(Input.Keys.BACK);
        assertSame(quit, driver.game.getDialogs().get(DialogQuit.class.getName()));
        assertEquals("kept, not built again", children, quit.getChildren().size);
        driver.frame();
        assertTrue("pops in again", quit.getScaleX() < 1);
        driver.frames(60);
        // An array so the anonymous manager can write to it; -1 stays if exit is never called.
        final int[] status = { -1 };
        // The manager lets every permission through but intercepts System.exit, recording the code
        // and throwing so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            driver.tap(335, 58); // yes
        } catch (SecurityException e) {
            // the process would end here
        } finally {
            // Cleared in finally so the exit hook cannot leak into later tests even if the tap
            // fails otherwise.
            System.setSecurityManager(null);
        }
        assertEquals("the app quits", 0, status[0]);
        assertTrue(driver.activity.isFinishing());
        assertNull(quit.getStage());
        assertEquals(View.INVISIBLE, driver.banner().getVisibility());
    }

    /** A dialog whose init attaches a picture through attachCaller. */
    public static class ProbeDialog extends VDialog {
        /**
         * Set in init and read by the test to find the parent that attachCaller chose.
         */
        public Image picture;

        public ProbeDialog(VGame game) {
            super(game);
        }

        @Override
        public void init() {
            picture = (Image) game.image("image/select.png").attachCaller();
        }

        /**
         * These bodies are empty because the test only looks at what init attaches.
         */
        public void show() { }

        public void start() { }

        public void reStart() { }

        public void resume() { }

        public void pause() { }
    }

    @Test
    public void attachCallerAddsToTheCallingDialogOrScreen() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        // The start button's parent is the menu's root, because attachCaller ran inside GameMenu.
        assertSame("start button, attached from GameMenu", driver.screen().getRoot(), driver.at(400, 150).getParent());
        driver.game.showDialog(ProbeDialog.class);
        ProbeDialog probe = (ProbeDialog) driver.game.getDialogs().get(ProbeDialog.class.getName());
        // Shown through showDialog, the probe's init ran, and its picture landed on the dialog
        // rather than on the screen underneath.
        assertSame(probe, probe.picture.getParent());
    }

    @Test
    public void pressColourTintsWhilePressedAndIsRestoredOnRelease() {
        GameDriver driver = new GameDriver().until(GameMenu.class);
        Button start = (Button) driver.at(400, 150);
        // press and release are split so the tint can be checked while the button is held down.
        driver.press(400, 150);
        assertEquals(Color.GRAY, start.getColor());
        driver.release(400, 150);
        assertEquals(Color.WHITE, start.getColor());
    }
}
