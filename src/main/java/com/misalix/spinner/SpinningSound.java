/*
 * Ties sound 0 of the platform player to the spinner's speed. The constructor stops any earlier
 * instance, play starts it and keeps its handle, and each update maps speed onto volume and pitch
 * for that handle. update does nothing until play has run.
 */
package com.misalix.spinner;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.PlatformDC;

public class SpinningSound
{
    SoundPlayer.Data soundData;
    AbstractSpinnerScreen screen;
    private final double minSpeed = 0.10471975511965977;
    private final double maxSpeed = 94.24777960769379;

    public SpinningSound()
    {
        init();
    }

    void init()
    {
        PlatformDC.get().getPlayer().stopSound(0);
    }

    public void play()
    {
        soundData = PlatformDC.get().getPlayer().play(0, true);
    }

    public void setScreen(AbstractSpinnerScreen screen)
    {
        this.screen = screen;
    }

    public void stop()
    {
        PlatformDC.get().getPlayer().stopSound(0);
    }

    public void update(float speed)
    {
        if (soundData == null)
        {
            return;
        }
        // Normalises speed so minSpeed gives 0 and maxSpeed gives 1; slower speeds go negative and
        // faster ones pass 1, and the clamps below bound both.
        double v = (speed - minSpeed) / (maxSpeed - minSpeed);
        double volume = interpolateVolume(v);
        double pitch = interpolatePitch(v);
        float fv = MathUtils.clamp((float) volume, 0.0f, 1.0f);
        // Pitch spans 0.5 to 2.0: at v = 0 it is 0 + 0.5, at v = 1 it is clamp(1.5) + 0.5 = 2.0,
        // while volume runs 0 to 1 over the same range.
        float fp = MathUtils.clamp((float) (pitch * 1.5), 0f, 1.5f) + 0.5f;
        // a negative id means the sound is not playing
        if (soundData.id >= 0L)
        {
            soundData.sound.setPitch(soundData.id, fp);
            soundData.sound.setVolume(soundData.id, fv);
        }
    }

    double interpolateVolume(double v)
    {
        return v;
    }

    double interpolatePitch(double v)
    {
        return v;
    }
}
