package com.talderex.craft.core.font;

import com.badlogic.gdx.graphics.Color;

/**
 * How a text is drawn into a pixmap: font asset name ("" for the default typeface), size in
 * pixels, fill colour, optional stroke, and text decorations.
 */
public class FontSpec {
    private final String fontName;
    private final int size;
    private final Color color;
    private final Color strokeColor;
    private final float strokeWidth;
    private final boolean bold;
    private final boolean underline;
    private final boolean strikethrough;

    /**
     * strokeColor may be null for text without an outline.
     */
    public FontSpec(String fontName, int size, Color color, Color strokeColor, float strokeWidth,
                    boolean bold, boolean underline, boolean strikethrough) {
        this.fontName = fontName;
        this.size = size;
        this.color = color;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.bold = bold;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    public String getFontName() {
        return fontName;
    }

    public int getSize() {
        return size;
    }

    public Color getColor() {
        return color;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }
}
