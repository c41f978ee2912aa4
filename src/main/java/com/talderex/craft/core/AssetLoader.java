/*
 * Lets an AssetManager load AtlasData from an internal file in two phases. loadAsync builds it on
 * the loading thread and parks it in the asset field, then loadSync hands that object back and
 * clears the field. No dependencies are declared.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class AssetLoader extends AsynchronousAssetLoader<AtlasData, AssetLoader.LoaderParameter> {
    AtlasData asset;

    public static class LoaderParameter extends AssetLoaderParameters<AtlasData> { }

    public AssetLoader() {
        super(new InternalFileHandleResolver());
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameter parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParameter parameter) {
        asset = null;
        asset = new AtlasData(file);
    }

    @Override
    public AtlasData loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameter parameter) {
        // Clearing the field after taking the result stops the loader from holding the atlas once
        // the manager owns it.
        AtlasData data = asset;
        asset = null;
        return data;
    }
}
