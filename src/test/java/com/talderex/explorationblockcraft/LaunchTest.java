/*
 * Launches the app under Robolectric and checks three things: the loading screen comes first, the
 * menu follows with nothing in between, and four points of the menu land on controls.
 */
package com.talderex.explorationblockcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talderex.craft.core.LoadingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts: the loading screen runs to the end, then the title screen shows its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void titleScreenShowsAfterLoading() {
        GameDriver driver = new GameDriver();
        assertTrue(driver.screen() instanceof LoadingScreen);
        driver.until(GameMenu.class);
        System.out.print(driver.describe());
        // The log holds exactly these two lines, so no other screen was current in between.
        assertEquals(LoadingScreen.class.getName() + "\n" + GameMenu.class.getName() + "\n", driver.screens.toString());
        // Each check asks the stage which touchable actor lies topmost at that point.
        assertTrue("start", driver.at(400, 150) instanceof Button);
        assertTrue("rate", driver.at(720, 80) instanceof Button);
        assertTrue("sound", driver.at(720, 180) instanceof Button);
        assertTrue("link", driver.at(70, 150) instanceof Image);
    }
}
