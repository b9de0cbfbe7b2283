/*
 * Shows a vertically scrolling three-column grid of level buttons, clipped to a 480x696 stage
 * band, with a progress bar above it. setup(option) loads the font, builds the progress bar, then
 * builds one actor per level: finished levels get a check mark, the current level is highlighted,
 * and later levels are locked images. Level numbers are drawn over the buttons after the children,
 * using a shared font whose scale and colour are switched for the pass. ScrollListener drags the
 * group with some overscroll and samples recent positions to start a fling, which handleFinal
 * animates back into the clamped range.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.ArrayQueue;
import com.misalix.entry.Assets;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.Helper;
import com.misalix.spinner.LevelModeOption;

public class LevelUI extends Group{
    final short col = 3;
    FontActor tmp_lv;
    /**
     * dy is the row pitch in pixels, matching the 120 step in layout; clampY and locateLevel
     * scroll by whole rows of it.
     */
    final short dx = 140, dy = 120;
    /**
     * Stage-space vertical band where touches count, the same height as the clip rectangle.
     */
    final short board_y_low = 0, board_y_high = 696;
    LevelModeOption option;
    //items
    Array<Actor> level_items = new Array<>();

    BitmapFont font;
    void addHandler() {
        addListener(new ScrollListener());
    }

    void addProgress(){
        TextureAtlas atlas = Utils.load_get("main.atlas");
        Actor progressBg= new NinePatchActor( new MyNinePatch(atlas.findRegion("levelBg"), 17, 17, 17, 17));
        progressBg.setSize(440, 58);
        // For example "4/10" when level 4 of 10 is current.
        String progressText = option.getCurrentLevel()+ "/" + option.getLevelNumber();
        Actor progressLabel = new FontActor(font, progressText);
        progressLabel.setColor(0,1,252/255f, 1);
        Helper.add(this, progressBg, 240, 90);
        // The label uses the background's y after Helper.add has placed it, so it sits on the bar.
        Helper.add(this, progressLabel, 240, progressBg.getY());
    }
    void clickLv(int i){
        System.out.printf("click lv = %d\n", i);
        Bundle bundle = new Bundle();
        // The zero-based index is passed under "lv"; the button text shows lv+1.
        bundle.put("lv", i);
        option.openLevel(bundle);
    }

    class LevelItem extends MySimpleButton{
        //输入
        int lv;
        //输出
        String number_str;
        float number_off_x;
        float number_off_y;
        public LevelItem(TextureRegion region) {
            super(region);
        }
        /**
         * Needs tmp_lv to exist already, so setup_levels creates it before building any item.
         */
        void setup(int lv){
            this.lv = lv;
            number_str = (lv+1) + "";
            tmp_lv.setStr(number_str);
            // The shared tmp_lv measures the text at number_scale; shifting left by half its width
            // centres the number on the item's x.
            number_off_x = - tmp_lv.getWidth() *.5f;
            number_off_y = 5 + tmp_lv.getHeight() *.5f;
            setBubble(true);
        }
        void drawCheck(SpriteBatch batch){
            float x = getX() - 15, y = getY() - 60;
            batch.draw(check, x, y);
        }
        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            super.drawMe(batch, parentAlpha);
            // Only levels below the current one are finished, so only they get the check mark.
            if(lv < getCurrent()){
                drawCheck(batch);
            }
        }
        void drawNumber(Batch batch){
            // onTouchDown darkens the tint to 0.6, so a red channel under 0.9 means the button is
            // held.
            boolean pressed = getColor().r < .9f;
            if(pressed){
                tmpColor.set(font.getColor());
                // mul changes the font's own colour in place, so the earlier value is kept in
                // tmpColor and put back after drawing.
                font.setColor(font.getColor().mul(getColor()));
            }
            font.draw(batch, number_str, getX() + number_off_x, getY() + number_off_y);
            if(pressed){
                font.setColor(tmpColor);
            }
        }
        @Override
        public void invoke() {
            invoke_now();
        }
        @Override
        public void onClick() {
            clickLv(lv);
        }
        @Override
        protected boolean onTouchDown(InputEvent event, float x, float y) {
            boolean ok = super.onTouchDown(event, x, y);
            float stage_y = event.getStageY();
            // Touches outside the visible band are refused, so items scrolled under the clip edge
            // cannot be pressed.
            ok = ok && stage_y > 0 && stage_y < board_y_high;
            if(ok){
                getColor().mul(.6f, .6f, .6f, 1);
            }
            return ok;
        }
        @Override
        protected boolean onTouchUp(InputEvent event, float x, float y) {
            boolean ok = super.onTouchUp(event, x, y);
            // Resetting to white undoes the 0.6 darkening whatever the outcome of the touch.
            setColor(Color.WHITE);
            return ok;
        }
    }
    int levelNumber(){
        return option.getLevelNumber();
    }
    int getCurrent(){
        return option.getCurrentLevel();
    }
    TextureRegion check;
    void setup_levels(){
        tmp_lv = new FontActor(font);
        tmp_lv.setScale(number_scale);
        final int current         =   getCurrent();
        final int levelNumber = levelNumber();

        TextureAtlas atlas = Utils.load_get("main.atlas");
        TextureAtlas.AtlasRegion green = atlas.findRegion("bgGreen");
        TextureAtlas.AtlasRegion blue = atlas.findRegion("bgBlue");
        TextureAtlas.AtlasRegion lock = atlas.findRegion("bgLock");
        check = atlas.findRegion("lvCheck");

        // With current=4 and 10 levels: indices 0–3 are green, index 4 is blue, and indices 5–9
        // are locked.
        int i = 0;
        for (; i < current; i++) {
            LevelItem sb = new LevelItem(green);
            sb.setup(i);
            level_items.add(sb);
            sb.setSoundID(Assets.S_BUTTON);
        }
        if(i < levelNumber()) {
            LevelItem sb = new LevelItem(blue);
            sb.setup(i);
            level_items.add(sb);
            sb.setSoundID(Assets.S_BUTTON);
        }
        for (; i < levelNumber; i++) {
            // Locked entries are plain images, so they take no clicks and drawNumbers skips them.
            ScalableAnchorActor sb = new ScalableAnchorActor(lock);
            level_items.add(sb);
        }
        layout();
    }
    ScalableAnchorActor debugMask = new ScalableAnchorActor(null);
    int getRows(){
        // Rounds up; 10 levels give 4 rows.
        return (levelNumber() + 2)/ 3;
    }
    void layout(){
        int lv = levelNumber();
        float[] col_x = {100f, 240f, 380f};
        for(int i = 0; i < lv; ++i){
            float x = col_x[i%3];
            // Rows go downward from y=0, so the group's y must grow to bring lower rows into view.
            float y = 0 + -120*(i/3);
            Helper.add(this, level_items.get(i), x, y);
        }
        // Puts tmp_lv on the current level's item when one exists.
        if(getCurrent() < lv) {
            Actor last = level_items.get(getCurrent());
            tmp_lv.setPosition(last.getX(), last.getY());
        }
    }
    final Color tmpColor = new Color();
    final Vector2 v = new Vector2();
    float number_scale = 1.3f;
    void drawNumbers(Batch batch){
        int i = 0, current = getCurrent();
        float scale1 = font.getScaleX();
        float scale2 = font.getScaleY();
        // The font is shared, so its scale is saved here and restored at the end of the pass.
        font.getData().setScale(number_scale);

        font.setColor(1f/255, 240f/255, 121f/255, 1);
        for (; i < current; i++) {
            LevelItem sb = (LevelItem) level_items.get(i);
            sb.drawNumber(batch);
        }
        if(i < levelNumber()) {
            font.setColor(0,1,252/255f, 1);
            LevelItem sb = (LevelItem) level_items.get(i);
            sb.drawNumber(batch);
        }
        font.getData().setScale(scale1, scale2);
    }
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
        // Drawn after the children so the numbers lie on top of the button backgrounds, still
        // inside the scissor set up in draw.
        drawNumbers(batch);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushes first so sprites batched earlier are not clipped by the new scissor.
        batch.flush();
        // clip is in stage coordinates; calculateScissors turns it into the screen rectangle.
        getStage().calculateScissors(clip, scissors);
        ScissorStack.pushScissors(scissors);
        super.draw(batch, parentAlpha);
        // The clipped content must reach the GPU before the scissor is popped.
        batch.flush();
        ScissorStack.popScissors();
    }

    Rectangle scissors = new Rectangle(), clip = new Rectangle(0,0,480,696);

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        localToStageCoordinates(v.set(x, y));
        // Points outside the band hit nothing, matching the clip.
        if(v.y <= board_y_low || v.y >= board_y_high) return null;
        Actor a = super.hit(x, y, touchable);
        // Empty space inside the band still returns the group, so the ScrollListener gets drags
        // that start between buttons.
        if(a == null)return this;
        return a;
    }
    LevelUI locateLevel(int lv){
        // For example lv=7 is row 2, giving y=348+240=588 before clamping.
        setY(clampY(348 + (lv/3)*dy));
        return this;
    }

    /**
     * option and font must be set before addProgress and setup_levels use them.
     */
    LevelUI setup(LevelModeOption option){
        this.option = option;
        font = PlatformDC.get().tryGetBMF("font/price.fnt");
        addProgress();
        setup_levels();
        addHandler();

        // A 1x1 sub-region of maskPlane stretched over the 480x696 clip area and tinted
        // half-transparent red.
        debugMask.setTextureRegion(new TextureRegion(Utils.load_get("main.atlas").findRegion("maskPlane"), 1,1,1,1));
        debugMask.setSize(480,696);
        debugMask.setPosition(0,0);
        debugMask.setAnchor(0,0);
        debugMask.setColor(.5f,0,0,.5f);
        return this;
    }
    float clampY(float y){
        final float top    = 556;
        // For 10 rows the range is 556 to 140+120*9=1220.
        final float bottom = 140 + dy * (getRows()-1);
        return MathUtils.clamp(y, top, bottom);
    }
    // allows overscrolling by 80 beyond the regular range
    float clampYOut(float y){
        // Same range widened by 80 on both ends; it applies only while dragging and during the
        // first stage of a fling.
        final float top    = 556 - 80;
        final float bottom = 140 + 80 + dy * (getRows()-1);
        return MathUtils.clamp(y, top, bottom);
    }
    void setGY(float y){
        setY(clampY(y));
    }
    int getCols() {
        return 3;
    }
    class ScrollListener extends InputListener{
        /**
         * Pointer that owns the drag, or -1 when none.
         */
        int ptr = -1;
        float stage_y;
        final int MAX = 16;
        ArrayQueue<Long> timestamp = new ArrayQueue<>();
        ArrayQueue<Float> sample_y = new ArrayQueue<>();

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A second finger is ignored while one is already scrolling.
            if(ptr != -1) return false;
            ptr = pointer;
            stage_y = event.getStageY();
            clearActions();

            long now = System.currentTimeMillis();
            timestamp.clear();
            sample_y.clear();
            // Filling all 16 slots with the touch-down sample makes the measured velocity zero if
            // the finger lifts without moving.
            for(int i = 0; i< MAX; ++i){
                timestamp.push(now); sample_y.push(stage_y);
            }
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            float stage_yy = event.getStageY();
            float dy =stage_yy - stage_y;
            stage_y += dy;
            // Moves by the finger's delta, allowing overscroll up to 80 pixels.
            LevelUI.this.setY(clampYOut(LevelUI.this.getY() + dy));
            // One old sample out and one new one in keeps the window at MAX entries.
            timestamp.pop(); sample_y.pop();
            timestamp.push(System.currentTimeMillis());sample_y.push(stage_y);
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if(ptr == pointer) ptr = -1;
            // The lift position is recorded as the last sample before the velocity is measured.
            touchDragged(event,x,y, pointer);
            finalSlide();
        }

        void finalSlide() {
            long t1 = timestamp.get(0), t2 = timestamp.get(timestamp.size() - 1);
            float y0 = sample_y.get(0), y1 = sample_y.get(sample_y.size() - 1);
            final long t12 = (t2 - t1);
            final float y12 = y1 - y0;
            // Skips zero elapsed time, which would divide by zero, and moves under 4 pixels,
            // treated as taps.
            if(t12 == 0 || Math.abs(y12) < 4) return;
            // Velocity in pixels per second; 60 pixels over 100 ms gives 600.
            handleFinal(y12 * 1000 / t12);
        }
    }
    void handleFinal(float v){
        // Slide time grows with speed, capped at 0.5 s: 600 px/s gives min(1.2, 0.5)=0.5.
        float t = Math.min(Math.abs(v/500), .5f);
        // Distance of a steady slowdown to rest, v*t/2; for 600 px/s that is 150 pixels.
        float y = getY() + v * t /2;

        float dy = y - getY();
        float min_dy = 16;
        // For example 100 px/s gives t=0.2 and a 10-pixel slide, so the list just settles into
        // range.
        if(Math.abs(dy) < min_dy) {
            addAction(Actions.moveTo(0, clampY(y), 0.12f, Interpolation.swingOut));
            return;
        }
        // k is the share of the slide possible within the overscroll limit, and it shortens the
        // first move to match.
        float k = (clampYOut(y) - getY())/(dy);
        // Slides to the overscrolled target, then snaps back into the regular range in at most
        // 0.15 s.
        addAction(Actions.sequence(Actions.moveTo(0, clampYOut(y), t * k, Interpolation.swingOut),
                Actions.moveTo(0, clampY(y), Math.min(0.15f, t * k/4))));
    }
}
