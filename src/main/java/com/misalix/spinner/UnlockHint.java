/*
 * A scene2d group that pops up a newly unlocked spinner's icon with a "new" tag over it. It
 * bounces in from 1% scale, stays for five seconds, bounces out and removes itself. Clicking the
 * icon calls onEquip and removes the group at once. Each frame, act copies the icon's scale onto
 * the tag, times 0.6, so the tag grows and shrinks with the icon's press feedback.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;

/**
 *   unlock a new spinner, show an icon and other info for a while
 */
public class  UnlockHint extends Group {
    ScalableAnchorActor tag;
    MyBaseButton  icon;
    int  spinner_id;
    /**
     * Set to 0.6 in the constructor; act multiplies the icon's current scale by it. The local of
     * the same name inside init has the same value.
     */
    final float tag_scale;

    public  UnlockHint(int spinner_id) {
        tag_scale = 0.6f;
        init(spinner_id);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The tag follows the icon's scale: an icon pressed down to 0.9 gives the tag 0.9 × 0.6 =
        // 0.54.
        tag.setScale(icon.getScaleX() * tag_scale, icon.getScaleY() * tag_scale);
    }

    void equipNow() {
        onEquip();  remove();
    }

    void init(int  spinner_id) {
        this.spinner_id = spinner_id;

        TextureAtlas atlas = Utils.load_get("ui.atlas");
        tag = new ScalableAnchorActor(atlas.findRegion("new1"));

        TextureAtlas spin_atlas = PlatformDC.get().getSpinnerLoader().load_get(spinner_id);
        icon = new MyScaleButton(spin_atlas.findRegion("spin"+spinner_id)) {
            @Override
            public void onClick() {
                equipNow();
            }
        };

        final float icon_scale = 0.4f;
        final float tag_scale = 0.6f;
        System.out.printf("icon size= %f x %f, scale= %f, %f, anchor= %f, %f \n",
                icon.getWidth(), icon.getHeight(),  icon.getScaleX(), icon.getScaleY(),
                icon.getAnchorX(), icon.getAnchorY());
        // The icon is shrunk to 40% of its region size, and its origin is set to the new center so
        // any scaling happens around the middle.
        final float w = icon.getWidth() * icon_scale, h = icon.getHeight() * icon_scale;
        icon.setSize(w, h);
        icon.setOrigin(w/2, h/2);
        icon.setTouchable(Touchable.enabled);
        tag.setScale(tag_scale);
        // The offsets give fixed group coordinates: the icon at (212−132, 420−240) = (80, 180) and
        // the tag at (212−80, 420−180) = (132, 240).
        final float  center_x = 212.0f, center_y = 420.0f;
        Helper.add(this, icon, center_x - 132.0f, center_y + -240.0f);
        Helper.add(this, tag, center_x - 80.0f, center_y + -180.0f);
        tag.setTouchable(Touchable.disabled);
        // The origin is the icon's position minus the tag's, e.g. (80−132, 180−240) = (−52, −60),
        // so the tag scales about the icon's corner.
        tag.setOrigin(icon.getX() - tag.getX(), icon.getY() - tag.getY());

        // The group starts at 1% scale and fully transparent, pivoting on the icon's position, so
        // it appears to grow out of the icon.
        this.setOrigin(icon.getX(), icon.getY());
        this.setScale(0.01f);
        this.getColor().a = 0.0f;
        // Alpha jumps to 1 with no duration, then the group bounces to full size in 0.6 s, holds 5
        // s, shrinks in 0.5 s and detaches, about 6.1 s in all.
        this.addAction(Actions.sequence(
                Actions.delay(0.0f),
                Actions.alpha(1.0f),
                Actions.scaleTo(1.0f, 1.0f, 0.6f, Interpolation.bounceOut),
                Actions.delay(5.0f),
                Actions.scaleTo(0.01f, 0.01f, 0.5f, Interpolation.bounceIn),
                Actions.removeActor()
        ));
    }

    /**
     * Only logs the spinner id; equipNow calls it just before removing the group.
     */
    void onEquip() {
        System.out.printf("on equip %d\n", spinner_id);
    }
}
