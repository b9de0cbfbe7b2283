package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

/**
 * Sound ids are positions in Assets.sound_files, music ids positions in Assets.music_files. The
 * clips are loaded by the AssetManager and picked up by waitFinish. Sounds play only while
 * Settings.isSoundOn(), music only while Settings.isMusicOn().
 */
public class SoundPlayer {
    /** The last instance played of one sound; id is -1 while it is not playing. */
    public static class Data {
        public long id = -1;
        public Sound sound;
    }

    final Sound[] sounds = new Sound[Assets.sound_files.length];
    final Music[] musics = new Music[Assets.music_files.length];
    final Data[] data = new Data[Assets.sound_files.length];
    final IntMap<Data> tagged = new IntMap<Data>();
    int bgm = -1;

    public SoundPlayer() {
        for (int i = 0; i < data.length; i++)
            data[i] = new Data();
    }

    Settings settings() {
        return PlatformDC.get().getSettings();
    }

    public void waitFinish(AssetManager am) {
        am.finishLoading();
        for (int i = 0; i < sounds.length; i++) {
            String name = Assets.SOUND_PREFIX + Assets.sound_files[i];
            if (am.isLoaded(name, Sound.class))
                data[i].sound = sounds[i] = am.get(name, Sound.class);
        }
        for (int i = 0; i < musics.length; i++) {
            String name = Assets.MUSIC_PREFIX + Assets.music_files[i];
            if (am.isLoaded(name, Music.class))
                musics[i] = am.get(name, Music.class);
        }
    }

    public Sound getSound(int id) {
        return sounds[id];
    }

    public void play(int id) {
        play(id, false);
    }

    /** A looped sound replaces the loop of the same id that is still playing. */
    public Data play(int id, boolean loop) {
        Data d = data[id];
        if (loop && d.id >= 0)
            d.sound.stop(d.id);
        d.id = -1;
        if (d.sound != null && settings().isSoundOn())
            d.id = loop ? d.sound.loop() : d.sound.play();
        return d;
    }

    /** Plays sound resID and remembers it under tag for stopByTag. */
    public void play(int tag, int resID, boolean loop) {
        Data d = play(resID, loop);
        Data t = new Data();
        t.id = d.id;
        t.sound = d.sound;
        tagged.put(tag, t);
    }

    /** Returns the handle for stopSound, which is the sound id. */
    public int playLoopSound(int id) {
        play(id, true);
        return id;
    }

    public void stopSound(int handle) {
        Data d = data[handle];
        if (d.sound != null)
            d.sound.stop();
        d.id = -1;
    }

    public void stopByTag(int tag) {
        Data t = tagged.remove(tag);
        if (t != null && t.id >= 0)
            t.sound.stop(t.id);
    }

    public void playBGM(int id) {
        if (bgm >= 0 && bgm != id && musics[bgm] != null)
            musics[bgm].stop();
        bgm = id;
        resumeBGM();
    }

    public void resumeBGM() {
        if (bgm < 0 || musics[bgm] == null || !settings().isMusicOn())
            return;
        Music m = musics[bgm];
        m.setLooping(true);
        if (!m.isPlaying())
            m.play();
    }

    /** Starts or stops the BGM at once; the music flag itself is kept by Settings. */
    public void toggleMusic(boolean on) {
        if (on)
            resumeBGM();
        else if (bgm >= 0 && musics[bgm] != null)
            musics[bgm].pause();
    }

    public void pauseAll() {
        for (Music m : musics)
            if (m != null)
                m.pause();
        for (Sound s : sounds)
            if (s != null)
                s.pause();
    }

    public void resumeAll() {
        if (settings().isSoundOn())
            for (Sound s : sounds)
                if (s != null)
                    s.resume();
        resumeBGM();
    }

    public void dispose() {
        for (Music m : musics)
            if (m != null)
                m.stop();
        for (int i = 0; i < sounds.length; i++)
            if (sounds[i] != null)
                stopSound(i);
        tagged.clear();
    }
}
