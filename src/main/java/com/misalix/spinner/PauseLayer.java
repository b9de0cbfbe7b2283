/*
 * Pause overlay. setup builds the background, title, menu and resume buttons, plus a video button
 * when one is available, and then scales in. onEnter places the mask behind the layer, registers
 * for the back key, counts an ad interruption, saves settings and stops loop sound 0. Menu goes to
 * the main screen; resume and the back key both run on_resume. on_resume fades the layer out,
 * sends UI_RESUME, pops the back-key entry, removes the layer, and restarts the BGM and loop sound
 * 0. setup must run before the layer is added, because onEnter uses mask.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

public class PauseLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    public static final int TAG_RESUME = 2;
    public static final String TAG = "PauseLayer";

    public static final int TAG_MENU = 1;
    ScalableAnchorActor mask;
    MyBaseButton resume, menu;

    Stage stage;

    public PauseLayer(int glv) {
        super(glv);
        // The fixed name lets other code look up this layer by name.
        setName(TAG);
    }

    @Override
    protected void onEnter() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(screen, this);

        Group g = getParent();
        g.addActorBefore(this, mask);

        PlatformDC.get().getAdPolicy().addInterrupt();
        PlatformDC.get().getSettings().flush();
        // Loop sound 0 is stopped here and started again in on_resume.
        PlatformDC.get().getPlayer().stopSound(0);
    }


    VideoButton videoButton;

    public PauseLayer setup(Stage stage) {
        this.stage = stage;
        TextureAtlas ta = Utils.load_get("ui.atlas");
        this.mask = Helper.getMaskSprite(ta);

        NinePatchActor bg = Helper.makeUiBg(ta.findRegion("uiBg9"));
        bg.setSize(465, 425);
        menu = makeButton1(MyScaleButton.class, ta, "menu", TAG_MENU).setScaleFactor(1.1f);
        resume = makeButton1(MyScaleButton.class, ta, "resume", TAG_RESUME).setScaleFactor(1.1f);
        ScalableAnchorActor title = makeSprite(ta, "PAUSE");

        float w2 = 240, h2 = 400;
        add(bg, w2, h2);
        add(title, w2, 540);
        addCol(w2, 300, 135, menu, resume);
        if (VideoButton.isAvailable()) {
            videoButton = new VideoButton(ta.findRegion("ads1"), ta.findRegion("ads0"));
            add(videoButton, 60, 110);
        }

        scale_in();
        return this;
    }

    void toMain() {
        Helper.toMain();
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_MENU:
                toMain();
                break;
            case TAG_RESUME:
                on_resume();
                break;
            default:
                break;
        }
    }

    boolean resuming;

    void on_resume() {
        // Runs once: touch is disabled for a second tap, and the flag stops a second back press
        // during the fade (touch is also off while the layer scales in, so it can't be the test).
        if (resuming) return;
        resuming = true;
        setTouchable(Touchable.disabled);
        float dt = 0.2f;
        // The order is: fade for 0.2 seconds, then send UI_RESUME and pop, then remove, so the
        // game resumes only after the overlay has faded.
        addAction(Actions.sequence(Actions.fadeOut(dt), new Action() {
            @Override
            public boolean act(float v) {
                PlatformDC.get().getHub()
                        .sendMessage(null, MessageChannels.UI_RESUME);
                _pop();
                return true;
            }
        }, Actions.removeActor()));
        // The mask is not a child of this layer, so it fades and removes itself in parallel.
        mask.addAction(Actions.sequence(Actions.alpha(0, dt), Actions.removeActor()));

        // Audio restarts immediately, not after the fade.
        PlatformDC.get().getPlayer().resumeBGM();
        PlatformDC.get().getPlayer().playLoopSound(0);

        // try to close
        PlatformUtils.closeFeatureView();
    }

    /**
     * The pop runs after the fade, so a back press during the fade still reaches this layer and is
     * stopped by the resuming flag.
     */
    private void _pop() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(screen, this);
    }

    @Override
    public void onBack(BaseScreen bs) {
        // The back key behaves exactly like the resume button.
        on_resume();
    }
}
