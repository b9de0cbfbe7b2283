package com.misalix.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class Utils {
    static BaseGame game;

    public static BaseGame getBaseGame() {
        return game;
    }

    public static AssetManager getAssetManager() {
        return game.assetManager;
    }

    /** Queues an asynchronous load, unless the asset is already loaded or queued. */
    public static <T> void load(String name, Class<T> type) {
        AssetManager am = getAssetManager();
        if (!am.contains(name, type))
            am.load(name, type);
    }

    /** Loads the atlas now if needed, then returns it. */
    public static TextureAtlas load_get(String name) {
        AssetManager am = getAssetManager();
        if (!am.isLoaded(name, TextureAtlas.class)) {
            load(name, TextureAtlas.class);
            am.finishLoadingAsset(name);
        }
        return am.get(name, TextureAtlas.class);
    }

    /** Safe on names that were never loaded. */
    public static void unload(String name) {
        AssetManager am = getAssetManager();
        if (am.contains(name))
            am.unload(name);
    }
}
