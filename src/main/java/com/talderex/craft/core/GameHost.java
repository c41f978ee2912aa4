/*
 * Lists the platform services that core code reaches through the game host: screen and dialog
 * control, volume, orientation, text fields and keyboard, safe area, pixmaps, links, messages,
 * exit and translation, plus the inherited Callbacks.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talderex.craft.core.callback.Callbacks;

public interface GameHost extends Callbacks {

    void closeDialog();

    void setVolume(int value);

    void clearScreen();

    void setScreen(GameScreen screen);

    void pushScreen(GameScreen screen);

    void setOrientation(int mode);

    void bindTextField(NativeTextField input, NativeTextField.Method method);

    Vector2 getScreenSize();

    void setGame(VGame vGame);

    void flush();

    void openUrl(String text);

    Rectangle getSafeArea();

    Pixmap loadPixmap(String path);

    void exit();

    void hideKeyboard();

    void showMessage(String s);

    /**
     * ActorBuilder's attach, attachTo and attachCaller send the actor here first; addTo skips it.
     */
    void addActor(Actor actor);

    String translate(String key);

}
