/*
 * Game entry point. create sets up platform state, blocks until queued assets load, then shows the
 * loading screen. loadResource queues atlases, bitmap fonts and audio, and onLoadResourceOK later
 * gives the price font linear filtering. pause stops playback and saves the elapsed time as
 * last-offline, resume restarts playback only when focused, and dispose unloads the ui atlas.
 */
package com.misalix.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.Helper;

public class MainGame extends BaseGame {

    @Override
    public void create() {
        super.create();

        PlatformDC.get().init1();

        Helper.getDefaultBackground();

        PlatformUtils.call0(20);
        // Blocks until everything queued so far has loaded, before the first screen is set.
        assetManager.finishLoading();
        setScreen(new StartGameLoadingScreen(this));
        switchScreen();
    }

    public static void onLoadResourceOK() {
        // The result is dereferenced directly, so FONT_PRICE must already be loaded when this
        // runs.
        GLTexture priceTexture = PlatformDC.get().tryGetBMF(Assets.FONT_PRICE).getRegion().getTexture();
        priceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        PlatformDC.get().getPlayer().waitFinish(Utils.getAssetManager());
    }

    @Override
    public void dispose() {
        unloadResource();
        super.dispose();
    }


    void loadAudios() {

        //load music
        for (String music_file : Assets.music_files) {
            // This only queues the files, which load on a later update or finishLoading.
            assetManager.load(Assets.MUSIC_PREFIX + music_file, Music.class);
        }

        //load sound effect
        for (String sound_file : Assets.sound_files) {
            assetManager.load(Assets.SOUND_PREFIX + sound_file, Sound.class);
        }
    }


    public void loadResource() {
        prepareSpines();

        Array<String> fileNames = Assets.getLoadAtlasNames();
        // With the empty atlas list this loop does not run.
        for (int i = 0; i < fileNames.size; i++) {
            Utils.load(fileNames.get(i), TextureAtlas.class);
        }

        fileNames = Assets.getLoadBMNames();
        for (int i = 0; i < fileNames.size; i++) {
            Utils.load(fileNames.get(i), BitmapFont.class);
        }

        loadAudios();
    }

    @Override
    public void pause() {
        super.pause();
        PlatformDC platformDC = PlatformDC.get();
        // Returns early without saving when no PlatformDC instance exists.
        if (platformDC == null) {
            return;
        }
        platformDC.getPlayer().pauseAll();

        // The elapsed time is stored as the last-offline mark and flushed at once, so it is
        // written out while the app is paused.
        long now = PlatformUtils.queryElapsedTime();
        PlatformDC.get().getSettings().putLastOffline(now);
        PlatformDC.get().getSettings().flush();
    }

    @Override
    public void resume() {
        super.resume();
        PlatformDC platformDC = PlatformDC.get();
        if (platformDC != null && platformDC.getPlayer() != null) {
            // Players resume only when isFocused(true) reports focus. Otherwise they stay paused.
            if (PlatformUtils.isFocused(true)) {
                platformDC.getPlayer().resumeAll();
            }
        }
    }

    public void unloadResource() {
        Array<String> unloadResourceNames = Assets.getUnloadResourceNames();
        for (String name : unloadResourceNames) {
            Utils.unload(name);
        }
        // The list is a fresh copy for each call, so clearing it affects nothing else.
        unloadResourceNames.clear();
    }


    /**
     * Empty hook that loadResource calls before queuing other assets.
     */
    void prepareSpines() {
    }


}
