package com.talderex.craft.core.callback;

import com.badlogic.gdx.graphics.Pixmap;
import com.talderex.craft.core.font.FontSpec;

/**
 * Services the platform renders for the game.
 */
public interface Callbacks {

    /**
     * Draws the text with the given font into a new Pixmap.
     */
    Pixmap createFontPixmap(String text, FontSpec fontSpec);
}
