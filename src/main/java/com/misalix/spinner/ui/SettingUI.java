/*
 * Builds the settings dialog, with on/off switches for music, sound and notifications plus a close
 * button, over a full-screen dimming mask. setup creates the actors, update_switch paints each
 * switch from the persisted Settings, and the group then grows in with a bounce that keeps touches
 * disabled until it finishes. Each click flips one setting and repaints all switches. Closing
 * flushes the settings, shrinks the dialog and fades out the mask; onExit drops the back-key
 * registration and the dialog's own atlas.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.misalix.common.BaseScreen;
import com.misalix.common.Config;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp{

    private static final int MUSIC = 1;
    private static final int SOUND = 2;
    private static final int CLOSE = 3;
    private static final int NOTIFICATION = 4;

    ScalableAnchorActor mask;
    MyBaseButton switch_music, switch_sound, switch_notification, X;
    Stage stage;
    Settings settings;
    TextureRegion region_on, region_off;
    String atlas = "settings.atlas";

    public SettingUI() {
        super(0);
        // Group transform must be on for the scale animations in scale_in and scale_out to affect
        // how the children draw.
        setTransform(true);
    }

    public void setup(Stage stage) {
        this.stage = stage;
        settings = PlatformDC.get().getSettings();

        TextureAtlas ta_main = Utils.load_get("main.atlas");
        ScalableAnchorActor black = Helper.getMaskSprite(ta_main);
        // Sized to the full 480x800 layout and anchored at its corner, so it covers the whole
        // screen from the origin.
        black.setSize(480, 800);
        black.setAnchor(0, 0);
        black.setColor(Config.maskColor);
        mask = black;
        Actor bg = Helper.makeUiBg(ta_main.findRegion("uiBg9"));
        bg.setSize(465, 360);

        X = makeButton1(MySimpleButton.class, ta_main, "btnX", CLOSE);

        TextureAtlas atlas_set = Utils.load_get(atlas);
        ScalableAnchorActor titleSetting = UI.makeSprite(atlas_set, "setting");

        AnchorActor titleMusic = UI.makeSprite(atlas_set, "music");
        AnchorActor titleSound = UI.makeSprite(atlas_set, "sound");
        AnchorActor titlePush = UI.makeSprite(atlas_set, "notification");

        // Created without a texture; update_switch assigns their on or off region once the regions
        // are looked up below.
        switch_music = makeButton1(MySimpleButton.class, null, MUSIC);
        switch_sound = makeButton1(MySimpleButton.class, null, SOUND);
        switch_notification = makeButton1(MySimpleButton.class, null, NOTIFICATION);

        switch_music.setSoundID(Assets.S_BUTTON);
        switch_sound.setSoundID(Assets.S_BUTTON);
        switch_notification.setSoundID(Assets.S_BUTTON);
        X.setSoundID(Assets.S_BUTTON);

        region_on = atlas_set.findRegion("on");
        region_off = atlas_set.findRegion("off");
        // Must follow the two region lookups, or the switches would be given null regions.
        update_switch();


        add(bg, 240, 400);
        // Puts the close button near the top-right corner of the 360-high background: y = 400 +
        // 180 - 24 = 556.
        add(X, 450, 400 + bg.getHeight() / 2 -24);
        add(titleSetting, 240, 500);

        titleMusic.setAnchorX(0);
        titleSound.setAnchorX(0);
        titlePush.setAnchorX(0);

        // Titles and switches go into two columns with the same starting y and spacing and in the
        // same order, so each switch sits level with its title.
        addCol(60, 300, 55, titlePush, titleMusic, titleSound);
        addCol(365, 300, 55, switch_notification, switch_music, switch_sound);

        scale_in();
    }

    /**
     * Reads every flag from Settings on each call rather than tracking which switch changed, so
     * the display always matches the stored values.
     */
    void update_switch() {
        if (settings.isMusicOn()) {
            switch_music.setTextureRegion(region_on);
        } else {
            switch_music.setTextureRegion(region_off);
        }
        if (settings.isSoundOn()) {
            switch_sound.setTextureRegion(region_on);
        } else {
            switch_sound.setTextureRegion(region_off);
        }
        if (settings.isNotificationOn()) {
            switch_notification.setTextureRegion(region_on);
        } else {
            switch_notification.setTextureRegion(region_off);
        }
    }

    @Override
    public UIEffect scale_in() {
        // Starts almost invisible, and touches stay off until the grow animation completes, so
        // half-scaled switches can't be tapped.
        setScale(0.01f);
        setTouchable(Touchable.disabled);

        // The sequence runs the custom action only after the 0.2-second bounce; returning true
        // makes that action finish after a single call.
        SequenceAction act = Actions.sequence(Actions.scaleTo(1,1,0.2f, Interpolation.bounce), new Action(){
            @Override
            public boolean act(float v) {
                onScaleInDone();
                return true;
            }
        });
        addAction(act);
        return this;
    }

    @Override
    public void onScaleInDone() {
        setTouchable(Touchable.enabled);
    }

    @Override
    public void onBack(BaseScreen previous) {
        // The back key closes the dialog the same way the X button does.
        onClose();
    }

    private void _pop() {
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
    }

    private void releaseAtlas() {
        System.out.printf("release atlas %s\n", atlas);
        Utils.unload(atlas);
    }

    @Override
    protected void onEnter() {
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
        // Places the mask directly beneath the dialog in the parent, so it dims the screen behind
        // it.
        getParent().addActorBefore(this, mask);
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Removes this layer from the back-key stack once it leaves the stage.
        _pop();
        releaseAtlas();

    }

    @Override
    protected void on_click(MyBaseButton button, int btn_tag) {
        switch (btn_tag) {
            case MUSIC: {
                boolean on = !settings.isMusicOn();
                settings.setMusic(on);
                // The player is switched right away, so music stops or starts without waiting for
                // a flush.
                PlatformDC.get().getPlayer().toggleMusic(on);
            } break;
            case SOUND: {
                boolean on = !settings.isSoundOn();
                settings.setSound(on);
            } break;
            case CLOSE: {
                onClose();
            } return; // don't update
            case NOTIFICATION: {
                boolean on = settings.isNotificationOn();
                settings.setNotification(!on);
                PlatformUtils.call0(32);
            } break;
        }
        update_switch();
    }

    void onClose() {
        // Persists all flags before the dialog leaves; the setters above only change the in-memory
        // values.
        settings.flush();
        // Blocks repeat clicks during the 0.3-second close animation.
        switch_music.setTouchable(Touchable.disabled);
        switch_sound.setTouchable(Touchable.disabled);
        X.setTouchable(Touchable.disabled);
        float dur = 0.3f;
        scale_out(dur);
        // The mask fades out over the same duration as the scale-out, then removes itself from its
        // parent.
        mask.addAction(Actions.sequence(Actions.alpha(0, dur), Actions.removeActor()));
    }
}
