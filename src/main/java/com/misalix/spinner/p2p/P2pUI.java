/*
 * Draws the match header panel: both names and speeds, both scores, and a centre countdown inside
 * a nine-patch box flanked by two side bars. Scores and time use digit glyphs from the ui atlas,
 * and names and speeds use a bitmap font. Each text actor is built around its own StringBuilder
 * buffer. The public setters rewrite that buffer in place with setLength(0) and append, and the
 * speed setters also call resetSize on their actor.
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.MyNinePatch;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.Helper;

public class P2pUI extends Group {
    FontActor p_name, o_name, p_speed, o_speed;
    TexStringActor p_score, o_score, time;
    XpatchActor left, right;
    NinePatchActor mid;

    public P2pUI() {
        // The buffer fields are declared below but are initialised before this constructor body
        // runs, so init receives non-null builders.
        init();
        layout();
    }

    void init() {
        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        p_name = new FontActor(font, "");
        o_name = new FontActor(font, "");
        p_speed = new FontActor(font, p_speed_buffer);
        o_speed = new FontActor(font, o_speed_buffer);
        TextureAtlas atlas = Utils.load_get("ui.atlas");

        TextureString tex_str = new TextureString();
        // The score glyph set is the digits from regions prefixed "g" plus a comma for thousands
        // separators.
        tex_str.addDigits(atlas, "g");
        tex_str.add(',', atlas.findRegion("gComma"));

        p_score = new TexStringActor(tex_str, p_score_buffer);
        o_score = new TexStringActor(tex_str, o_score_buffer);

        tex_str = new TextureString();
        // The countdown uses a second glyph set, "cd" digits with a dot, because times are shown
        // to tenths.
        tex_str.addDigits(atlas, "cd");
        tex_str.add('.', atlas.findRegion("cdDot"));
        time = new TexStringActor(tex_str, time_buffer);

        left = new XpatchActor(Xpatch.create(atlas.findRegion("p2pLR"), 1, 1));
        right = new XpatchActor(Xpatch.create(atlas.findRegion("p2pLR"), 1, 1));
        mid = new NinePatchActor(new MyNinePatch(atlas.findRegion("p2pBox"), 30, 30, 30, 30));
    }

    void layout() {
        mid.setSize(220, 110);
        left.setWidth(140);
        // This is read before Helper.add places left, so with left still at its starting x it
        // gives right the same 140 width.
        right.setWidth(left.getRight());
        left.setAnchorX(0);
        right.setAnchorX(1);

        time.setScale(0.72f);

        p_score.setScale(0.5f);
        o_score.setScale(p_score.getScaleX());

        p_name.setColor(0.101960786f, 0.95686275f, 0.76862746f, 1);
        o_name.setColor(p_name.getColor());
        p_name.setScale(0.6f);
        o_name.setScale(p_name.getScaleX());

        //speed
        p_speed.setColor(0.83137256f, 0.83137256f, 0.83137256f, 1);
        o_speed.setColor(p_speed.getColor());

        p_speed.setScale(0.5f);
        o_speed.setScale(p_speed.getScaleX());
        p_speed.setAnchorX(1);
        o_speed.setAnchorX(1);

        Helper.add(this, left, 0, 465);
        Helper.add(this, right, 480, 465);
        Helper.add(this, mid, 240, 465);
        // time is placed at mid's position, which is only set by the Helper.add call just above.
        Helper.add(this, time, mid.getX(), mid.getY());

        Helper.addColCenter(this, 240, 465, 140, p_score, o_score);
        Helper.addColCenter(this, 68, 465, 54, p_name, o_name);
        Helper.addColCenter(this, 470, 465, 50, p_speed, o_speed);

        String my_name = PlatformDC.get().getSettings().getUsername();
        p_name.setStr(my_name);
        o_name.setStr("");

        // These seed the buffers so the panel shows a zero speed, 0.0 time and zero score before
        // the first update.
        setPlayerSpeed(0);
        time_buffer.append("0.0");

        setPlayerScore(0);
    }

    StringBuilder time_buffer = new StringBuilder();
    /**
     *
     * @param _sec seconds
     */
    public void setTime(float _sec) {
        // Converts to whole tenths, clamping negatives to zero and truncating. For example, 7.86
        // becomes 78 and then "7.8", and -2 becomes "0.0".
        int sec = (int)((_sec < 0 ? 0 : _sec) * 10);
        time_buffer.setLength(0);
        time_buffer.append(sec / 10).append('.').append(sec % 10);
    }

    final String speed_suffix = "/min";

    StringBuilder p_speed_buffer = new StringBuilder();
    public void setPlayerSpeed(float r) {
        p_speed_buffer.setLength(0);
        // The speed is truncated toward zero, so 123.9 is shown as "123/min". The text length
        // changes, so the actor's size is reset.
        p_speed_buffer.append((int)r).append(speed_suffix);
        p_speed.resetSize();
    }

    StringBuilder o_speed_buffer = new StringBuilder();
    public void setOpponentSpeed(float r) {
        o_speed_buffer.setLength(0);
        o_speed_buffer.append((int)r).append(speed_suffix);
        o_speed.resetSize();
    }

    StringBuilder p_score_buffer = new StringBuilder();
    void setPlayerScore(long r) {
        p_score_buffer.setLength(0);
        // The score text goes through thousand-separator formatting, and the comma glyph
        // registered in init covers the separator.
        p_score_buffer.append(Helper.formatNumberThousandSeparator(r));
    }

    StringBuilder o_score_buffer = new StringBuilder();
    void setOppScore(long r) {
        o_score_buffer.setLength(0);
        o_score_buffer.append(Helper.formatNumberThousandSeparator(r));
    }

    public void setOppName(String name) {
        o_name.setStr(name);
    }
}
