/*
 * Shows a revive offer with a four-second countdown. Paying the coin cost revives the player,
 * while expiry or the close button reports failure to the listener. setup builds the actors and
 * lays them out, onEnter slips the mask in behind the dialog and registers for the back key, and
 * act drives updateTimer every frame. A shared StringBuilder carries the countdown digits to the
 * time actor, and elapsed doubles as a state flag that goes negative once the dialog closes. When
 * coins run short, a ShopLayer opens on the stage and the countdown pauses while that layer stays
 * attached.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;

public class ReviveLayer extends UIEffect implements BackKeyObject.BackKeyOp{

    /**
     * Receives exactly one outcome per dialog: revive after a successful purchase, or reviveFailed
     * after timeout or close.
     */
    public interface ReviveListener {
        void revive();
        void reviveFailed();
    }
    private static final int TAG_CLOSE = 1;
    private static final int TAG_BUY = 2;
    MyBaseButton buy_btn;
    MyBaseButton closeX;
    NinePatchActor back_board;
    ScalableAnchorActor mask;
    ReviveListener listener;
    TexStringActor time;
    NinePatchActor timeBg;
    FontActor coin_value;
    ShopLayer shopLayer;

    /**
     * Countdown length in seconds; setup also prints it as the starting digit, so the timer first
     * shows "4".
     */
    float T = 4;
    /**
     * Seconds counted so far, or -1 once the dialog has closed or expired.
     */
    float elapsed;
    int cost_coin_number;

    String atlas = "revive.atlas";

    public ReviveLayer setup(int cost_coin_number) {
        this.cost_coin_number = cost_coin_number;
        TextureAtlas ta = Utils.load_get("ui.atlas");
        mask = Helper.getMaskSprite(ta);
        back_board = Helper.makeUiBg(ta.findRegion("uiBg9"));


        TextureString txs_time = new TextureString();
        txs_time.addDigits(ta, "cd");
        // Fills the shared buffer before the actor is built, so the first frame already shows
        // digits.
        count_buffer.append((int)T);
        // The actor gets the buffer itself, and updateTimer rewrites that buffer in place rather
        // than handing over a new string.
        time = new TexStringActor(txs_time, count_buffer);


        Class buttonClass = MySimpleButton.class;
        TextureAtlas revive_ta = Utils.load_get(atlas);
        closeX = makeButton1(buttonClass, revive_ta, "btnX", TAG_CLOSE);
        buy_btn = makeButton1(buttonClass, revive_ta, "reviveBtn", TAG_BUY);

        MyNinePatch timeBgPatch = new MyNinePatch(revive_ta.findRegion("timeBg"), 24, 24, 24, 24);
        timeBg = new NinePatchActor(timeBgPatch);

        PlatformDC dc = PlatformDC.get();
        BitmapFont fnt = dc.tryGetBMF("font/price.fnt");
        coin_value = new FontActor(fnt, "" + cost_coin_number);
        // Must come after all the actors above exist, since layout positions each of them.
        layout();
        return this;
    }

    @Override
    public void onBack(BaseScreen previous) {
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Puts the full-screen mask just below this layer in the parent's draw order, so it dims
        // what lies behind the dialog but not the dialog.
        getParent().addActorBefore(this, mask);
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    @Override
    protected void onExit() {
        // Releases the revive atlas loaded in setup; the shared ui.atlas stays loaded.
        Utils.unload(atlas);
        super.onExit();
    }

    public void setListener(ReviveListener listener) {
        this.listener = listener;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateTimer(delta);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        eatAllEvent = false;
        Actor a = super.hit(x, y, touchable);
        // A touch that lands on none of the dialog's touchable children goes to the mask instead,
        // so it never reaches the game underneath.
        return a == null ? mask : a;
    }

    final  StringBuilder count_buffer = new StringBuilder();

    void updateTimer(float delta) {
        // Freezes the countdown while the shop opened by fail is still on the stage.
        if (shopLayer != null && shopLayer.getParent() != null)
            return;
        // A negative elapsed marks a countdown that expired or was closed, so onCancel fires only
        // once from here and never after a revive.
        if (elapsed < 0)
            return;
        elapsed += delta;
        // The cast truncates toward zero: with elapsed 1.3 the display is (int)2.7 = 2, and with
        // elapsed 5.2 it is (int)(-1.2) = -1, which is clamped to 0 below.
        int cd = (int)(T - elapsed);
        if (cd < 0)
            cd = 0;
        count_buffer.setLength(0);
        count_buffer.append(cd);
        if (elapsed >= T) {
            // Set before onCancel so that no later frame can fire a second cancel.
            elapsed = -1;
            onCancel();
        }
    }

    @Override
    protected void on_click(MyBaseButton button, int btn_tag) {
        switch (btn_tag) {
            case TAG_CLOSE:
                onCancel();
                break;
            case TAG_BUY:
                onBuy();
                break;
        }
    }

    void ok() {
        close();
        if (listener != null) {
            listener.revive();
        }
    }

    void onBuy() {
        // tryUseCoins both checks and deducts; it returns false without charging when the balance
        // is too low.
        boolean ok = PlatformDC.get().getSettings().tryUseCoins(cost_coin_number);
        if (ok) {
            // Broadcasts the new balance so that subscribers such as an open ShopLayer refresh
            // their coin display.
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
            ok();
        } else {
            fail();
        }
    }

    void debug(String msg) {
        System.out.printf("debug : %s\n", msg);
        close();
    }

    void fail() {
        // Opens the shop instead of closing, so the player can buy coins while the revive dialog
        // waits with its timer paused.
        shopLayer = new ShopLayer();
        shopLayer.setup();
        getStage().addActor(shopLayer);
    }

    void onCancel() {
        close();
        if (listener != null)
            listener.reviveFailed();
    }

    void close() {
        // Stops updateTimer, so a close from the button or a purchase cannot be followed by a
        // timeout cancel.
        elapsed = -1;
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
        scale_out(0.2f);
        // The mask goes at once, while the dialog itself shrinks away over 0.2 seconds.
        mask.remove();
    }

    void layout() {
        back_board.setSize(400, 360);
        timeBg.setSize(200, 100);
        coin_value.setColor(0xfe/255f,0xea/255f,0x79/255f,1);

        add(back_board, 240, 400);
        add(timeBg, 240, 470);

        add(closeX, 415, 550);
        add(buy_btn, 240, 330);
        // Uses buy_btn's position, so it must run after buy_btn has been added.
        add(coin_value, 274, buy_btn.getY() - 15);

        // Reads timeBg's position, so it depends on timeBg being added first.
        add(time, 240, timeBg.getY());

        // Decorative actors ignore touches, so taps reach the buttons or fall through to the mask
        // in hit.
        coin_value.setTouchable(Touchable.disabled);
        timeBg.setTouchable(Touchable.disabled);
        time.setTouchable(Touchable.disabled);
        back_board.setTouchable(Touchable.disabled);
    }
}
