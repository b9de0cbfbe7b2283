/*
 * Keeps asset paths and audio indices in one place for MainGame. loadAudios joins the file-name
 * arrays with the prefixes, and the getters build fresh name lists of fonts to load and resources
 * to unload.
 */
package com.misalix.entry;

import com.badlogic.gdx.utils.Array;

public class Assets {

    /**
     * loadAudios prepends this to each name, so bgm.ogg is queued as music/bgm.ogg.
     */
    public static final String MUSIC_PREFIX = "music/";
    public static final String SOUND_PREFIX = "sfx/";

    // 音效
    public static final int S_ADD_COIN = 1;
    public static final int S_JUMP = 5;
    public static final int S_BUTTON = 2;
    public static final int S_FLAPPY_HIT = 4;
    public static final int S_TARGET = 3;
    public static final int S_SPINNING = 0;


    public static final String loading_ui = "loadingGame.atlas";
    public static final String ui = "ui.atlas";
    public static final String SKEL_SHOUZHI = "shouzhi.skel";
    public static final String ATLAS_SHOUZHI = "shouzhi.atlas";


    public static final String FONT1                = "font/font.fnt";
    public static final String FONT_PRICE            = "font/price.fnt";

    /**
     * The order of names matches the S_ constants: S_SPINNING = 0 is spinning.ogg and S_JUMP = 5
     * is jump.ogg.
     */
    public static final String[] sound_files = {
            "spinning.ogg", "addgold.ogg", "button_normal.ogg",
            "target.ogg","flappyHit.ogg","jump.ogg"
    };

    public static final String[] music_files = {"bgm.ogg",
    };

    /**
     * Position of bgm.ogg in music_files.
     */
    public static final int BGM = 0;


    /**
     * Returns an empty list, so loadResource queues no atlas through it.
     */
    public static Array<String> getLoadAtlasNames() {
        Array<String> names = new Array<>(2);
        return names;
    }

    public static Array<String> getLoadBMNames() {
        Array<String> names = new Array<>(2);
        names.add(FONT1);
        names.add(FONT_PRICE);
        return names;
    }

    /**
     * Each call builds a new list, which unloadResource clears after use.
     */
    public static Array<String> getUnloadResourceNames() {
        Array<String> names = new Array<>(8);
        names.add(ui);
        return names;
    }
}
