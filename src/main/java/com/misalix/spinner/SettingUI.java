/*
 * Shows a settings dialog over a full-screen mask, with on/off switches for music, sound and
 * notifications and a close button. setup reads the platform Settings, builds actors from
 * main.atlas and settings.atlas, sets each switch image from the current values and starts a
 * bounce scale-in. The dialog stays untouchable until the scale-in ends. A switch click flips its
 * setting and redraws all switches. Closing flushes the settings, shrinks the dialog and fades the
 * mask; onExit then drops the back-key registration and unloads settings.atlas.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Config;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp {

    private static final int MUSIC = 1;
    private static final int SOUND = 2;
    private static final int CLOSE = 3;
    private static final int NOTIFICATION = 4;
    ScalableAnchorActor mask;
    MyBaseButton X;
    Stage stage;
    MyBaseButton switch_music, switch_sound, switch_notification;
    TextureRegion region_on, region_off;
    Settings settings;

    String atlas = "settings.atlas";

    public SettingUI() {
        // Transform is on so that the scale actions in scale_in and scale_out scale the whole
        // dialog together with its children.
        super(0);
        setTransform(true);
    }

    @Override
    protected void onEnter() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);

        Group g = getParent();
        // Inserting the mask just before this dialog in the parent makes it draw underneath; setup
        // must have run first so that mask is set.
        g.addActorBefore(this, mask);
    }

    public void setup(Stage stage) {
        this.stage = stage;
        settings = PlatformDC.get().getSettings();
        TextureAtlas ta = Utils.load_get("main.atlas");

        ScalableAnchorActor bg = Helper.getMaskSprite(ta);
        // The mask covers the full 480 by 800 area from the bottom-left corner, tinted with
        // Config.maskColor.
        bg.setSize(480, 800);
        bg.setAnchor(0, 0);
        bg.setColor(Config.maskColor);
        mask = bg;

        NinePatchActor bg_ui = Helper.makeUiBg(ta.findRegion("uiBg9"));
        bg_ui.setSize(465, 360);
        X = makeButton1(MySimpleButton.class, ta, "btnX", CLOSE);
        // From here on ta refers to settings.atlas; the mask, panel and close button above come
        // from main.atlas.
        ta = Utils.load_get(atlas);

        ScalableAnchorActor setting, music, sound, notification;
        setting = makeSprite(ta, "setting");
        music = makeSprite(ta, "music");
        sound = makeSprite(ta, "sound");
        notification = makeSprite(ta, "notification");
        // Switches start with no image; update_switch gives each one the on or off region from the
        // current settings a few lines below.
        switch_music = makeButton1(MySimpleButton.class, null, MUSIC);
        switch_sound = makeButton1(MySimpleButton.class, null, SOUND);
        switch_notification = makeButton1(MySimpleButton.class, null, NOTIFICATION);

        switch_music.setSoundID(2);
        switch_sound.setSoundID(2);
        switch_notification.setSoundID(2);
        X.setSoundID(2);

        region_on = ta.findRegion("on");
        region_off = ta.findRegion("off");
        update_switch();

        // layout
        float posx = 240;
        float posy_back = 400;
        add(bg_ui, posx, posy_back);

        float dx = 24;
        float xx = 450;
        // This places the close button near the panel's top edge: 400 + 360/2 - 24 = 556.
        float yy = posy_back + bg_ui.getHeight()/2 - dx;
        add(X, xx, yy);

        float yy_sett = 500;
        add(setting, posx, yy_sett);

        float x0 = 80-20;
        float x1 = 365;
        float y0 = 300;
        float dy = 55;
        float anchor = 0;
        notification.setAnchorX(anchor);
        music.setAnchorX(anchor);
        sound.setAnchorX(anchor);
        // Labels are left-anchored at x 60 and switches sit at x 365; both columns start at y 300
        // with 55 between rows, in the order notification, music, sound, so each label lines up
        // with its switch.
        addCol(x0, y0, dy, notification, music, sound);
        addCol(x1, y0, dy, switch_notification, switch_music, switch_sound);

        scale_in();
    }

    @Override
    public UIEffect scale_in() {
        setScale(0.01f);
        setTouchable(Touchable.disabled);
        Action a0 = Actions.scaleTo(1, 1, 0.2f, Interpolation.bounce);
        // Runs once after the 0.2 second bounce; returning true ends the action, so onScaleInDone
        // is called a single time and touch comes back on.
        Action a1 = new Action() {
            @Override
            public boolean act(float delta) {
                onScaleInDone();
                return true;
            }
        };
        Action a2 = Actions.sequence(a0, a1);
        addAction(a2);
        return this;
    }

    @Override
    public void onScaleInDone() {
        setTouchable(Touchable.enabled);
    }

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
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            // Returns at once, so the switches are not refreshed while the dialog is closing.
            case CLOSE:
                onClose();
                return;
            case MUSIC: {
                boolean b = !settings.isMusicOn();
                settings.setMusic(b);
                // Music also starts or stops the player right away, while sound only stores the
                // flag.
                PlatformDC.get().getPlayer().toggleMusic(b);
            } break;
            case SOUND: {
                boolean b = !settings.isSoundOn();
                settings.setSound(b);
            } break;
            case NOTIFICATION: {
                boolean b = settings.isNotificationOn();
                settings.setNotification(!b);
                PlatformUtils.call0(32);
            } break;
            default:
                break;
        }
        update_switch();
    }

    void onClose() {
        // Writes the changed flags to storage before the close animation starts.
        settings.flush();
        switch_music.setTouchable(Touchable.disabled);
        switch_sound.setTouchable(Touchable.disabled);
        X.setTouchable(Touchable.disabled);
        float secs = 0.3f;
        scale_out(secs);
        Action fade0 = Actions.alpha(0, secs);
        // The mask fades over the same 0.3 seconds as the scale-out and then removes itself from
        // its parent.
        Action act_rm = Actions.sequence(fade0, Actions.removeActor());
        mask.addAction(act_rm);
    }

    @Override
    protected void onExit() {
        super.onExit();
        _pop();
        // Only settings.atlas is unloaded here; main.atlas, which this dialog also uses, stays
        // loaded.
        releaseAtlas();
    }

    private void releaseAtlas() {
        System.out.printf("release atlas %s\n", atlas);
        Utils.unload(atlas);
    }

    private void _pop() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
    }

    @Override
    public void onBack(BaseScreen bs) {
        // The back key closes the dialog the same way the close button does.
        onClose();
    }
}
