/*
 * Sets up the game with an 800 by 480 screen and a language in its constructor, and registers the
 * classes used for the main menu, loading and in-game menu screens.
 */
package com.talderex.explorationblockcraft;

import com.talderex.craft.core.GameHost;
import com.talderex.craft.core.VGame;

public class ExplorationGame extends VGame {
    public ExplorationGame(GameHost gameHost) {
        super(gameHost);
        setScreenSize(800, 480);
        setLanguage(Languages.zh);
    }

    @Override
    public void initScreens() {
        setMainMenuScreen(MainMenuScreen.class);
        setLoadingScreen(com.talderex.craft.core.LoadingScreen.class);
        setGameMenuScreen(GameMenu.class);
    }
}
