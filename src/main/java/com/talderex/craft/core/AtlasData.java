package com.talderex.craft.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A texture atlas description read from a .atlas file, with its pages looked up beside the file.
 */
public class AtlasData extends TextureAtlas.TextureAtlasData {
    public AtlasData(FileHandle file) {
        super(file, file.parent(), false);
    }
}
