/*
 * Checks that SoundPlayer gates sound effects and background music on the Settings flags. The test
 * builds its own AssetManager, whose loaders return counting mock sounds and a mock music that
 * tracks play state. It loads every sound file and the first music file through that manager and
 * hands it to SoundPlayer.waitFinish. Settings are backed by preferences from a file that does not
 * exist and are placed in PlatformDC's settings field. Each flag is changed before the player
 * call, so every check sees the new setting.
 */
package com.misalix.platform;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.misalix.entry.Assets;
import com.misalix.entry.SoundPlayer;
import org.junit.Test;

import java.io.File;
import java.util.function.Supplier;

import static org.junit.Assert.*;

/** SoundPlayer plays sounds and music only while Settings has them on. */
public class SoundPlayerTest {
    static class CountingSound extends MockSound {
        /**
         * Counts play and loop calls. play returns 7 and loop returns 8, so an id of 8 shows a
         * looped sound was started.
         */
        int plays;
        @Override public long play() { plays++; return 7; }
        @Override public long loop() { plays++; return 8; }
    }

    static class PlayingMusic extends MockMusic {
        /**
         * play sets this flag, pause and stop clear it, and isPlaying reports it.
         */
        boolean playing;
        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void stop() { playing = false; }
        @Override public boolean isPlaying() { return playing; }
    }

    /**
     * Registers a loader for the type that ignores the file and returns a new object from make, so
     * no asset file has to exist; null dependencies mean nothing is loaded before it.
     */
    static <T> void loader(AssetManager am, Class<T> type, Supplier<T> make) {
        am.setLoader(type, new SynchronousAssetLoader<T, AssetLoaderParameters<T>>(am.getFileHandleResolver()) {
            @Override
            public T load(AssetManager m, String name, FileHandle file, AssetLoaderParameters<T> p) {
                return make.get();
            }

            @Override
            public Array<AssetDescriptor> getDependencies(String name, FileHandle file, AssetLoaderParameters<T> p) {
                return null;
            }
        });
    }

    @Test
    public void soundsAndMusicFollowTheSettings() {
        PlatformDC.init(null);
        Settings settings = new Settings().init(new HeadlessPreferences(new FileHandle(new File("no-such-prefs-file"))));
        PlatformDC.get().settings = settings;
        // The resolver maps each name straight to a FileHandle, which the loaders never open.
        AssetManager am = new AssetManager(name -> new FileHandle(name));
        loader(am, Sound.class, CountingSound::new);
        loader(am, Music.class, PlayingMusic::new);
        for (String f : Assets.sound_files)
            am.load(Assets.SOUND_PREFIX + f, Sound.class);
        am.load(Assets.MUSIC_PREFIX + Assets.music_files[0], Music.class);
        SoundPlayer player = new SoundPlayer();
        // Called once every load is queued; getSound below then returns the CountingSound built
        // for the button file.
        player.waitFinish(am);
        CountingSound button = (CountingSound) player.getSound(Assets.S_BUTTON);
        PlayingMusic bgm = (PlayingMusic) am.get(Assets.MUSIC_PREFIX + Assets.music_files[0], Music.class);

        settings.setSound(false);
        player.play(Assets.S_BUTTON);
        assertEquals(0, button.plays);
        // With sound off, a looped sound returns an id of -1.
        assertEquals(-1, player.play(Assets.S_SPINNING, true).id);
        settings.setSound(true);
        player.play(Assets.S_BUTTON);
        assertEquals(1, button.plays);
        // With sound on, the id is the 8 that CountingSound.loop returns.
        assertEquals(8, player.play(Assets.S_SPINNING, true).id);

        settings.setMusic(false);
        player.playBGM(Assets.BGM);
        // With music off, playBGM leaves the music stopped.
        assertFalse(bgm.isPlaying());
        settings.setMusic(true);
        // The flag and the argument agree here, so the check holds whichever of the two
        // toggleMusic follows.
        player.toggleMusic(true);
        assertTrue(bgm.isPlaying());
        settings.setMusic(false);
        player.toggleMusic(false);
        assertFalse(bgm.isPlaying());
    }
}
