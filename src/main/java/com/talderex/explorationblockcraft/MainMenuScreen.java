/*
 * Declares an empty class, which ExplorationGame registers as its main menu screen.
 */
package com.talderex.explorationblockcraft;

public class MainMenuScreen {}
