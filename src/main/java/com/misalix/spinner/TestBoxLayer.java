/*
 * A scene2d group acting as the game layer, where a drag gesture spins a StimulantSpinner rather
 * than a Box2D body. setup creates a zero-gravity Box2D world, builds a Box2D Spinner from the
 * equipped data to read its inertia, angular damping and position, adds a StimulantSpinner with
 * those values, and installs the touch listener and ScoreLogic. Each act steps the world while the
 * screen state is 2 (spinning) and watches the speed. A round ends once the speed stays at or
 * below 0.05 for 0.5 s. Pause and resume hub messages move the state between 2 and 3.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;

public class TestBoxLayer extends Group
        implements Hub.Listener<Bundle>, Disposable, GameLayer, SpinnerListener.Proxy {
    World world;
    private StimulantSpinner mySpinner;
    ScoreLogic logic;
    Settings settings;
    float running_time_elapsed;     // 在运行状态(可能减速，但未停)下记录旋转时间
    final float check_interval = 0.5f;
    /**
     * Reset to 0 in onStart and on any frame whose speed is above the stop threshold, so only
     * consecutive slow time counts.
     */
    float check_elapsed = 0;
    // 停转时间 check_elapsed 达到 check_interval，判定完全停转

    private Array<ImageDrawer> drawers = new Array<ImageDrawer>();

    private AbstractSpinnerScreen screen;
    MyListener listener;

    private long startTime = -1;

    Metric metric = new Metric();

    TestBoxLayer setRotateImpulse(float K) {
        metric.rotateImpulse = K;
        return this;
    }

    /**
     * setI and setDamping forward to mySpinner, so they work only after setup has created it.
     */
    TestBoxLayer setI(float I) {
        mySpinner.setInertia(I);
        return this;
    }

    TestBoxLayer setDamping(float d) {
        mySpinner.setDamping(d);
        return this;
    }

    /** 临时变量 */
    final Vector2 v2 = new Vector2();


    public TestBoxLayer (final AbstractSpinnerScreen screen) {
        this.screen = screen;

        settings = PlatformDC.get().getSettings();

        // The action returns true, so it runs once, on the first act after construction: the hub
        // subscription happens then, not in the constructor.
        addAction(new Action() {
            public boolean act(float v) {
                onEnter();
                return true;
            }
        });
    }

    void onEnter() {
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
    }

    void initWorld() {
        // Zero gravity, and the false flag disables body sleeping.
        world = new World(v2.set(0, 0), false);
    }

    void setup(Box2dLoader.Hook hook) {
        // The world must exist before addSpinner creates bodies in it. addHandler runs last, after
        // the spinner is in place.
        initWorld();

        PlatformDC dc = PlatformDC.get();
        Settings settings = dc.getSettings();
        int equipped = settings.getEquipIndex();
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(equipped);

        addSpinner(spinnerData, hook);

        addHandler();
    }

    /**
     * Same as the other setup, but places the spinner at ballPos, in pixels, instead of the
     * default point.
     */
    void setup(Box2dLoader.Hook hook, Vector2 ballPos) {
        initWorld();

        PlatformDC dc = PlatformDC.get();
        Settings settings = dc.getSettings();
        int equipped = settings.getEquipIndex();
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(equipped);

        addSpinner(spinnerData, ballPos, hook);

        addHandler();
    }

    void setup() {
        // Passes a null hook, so the loaded bodies get no post-load changes.
        setup(null);
    }

    void updateScore(float delta) {
        // calculateScore returns the whole points newly earned this frame, and only a positive
        // amount is added to the stored total.
        long score = logic.calculateScore(delta);
        if (score > 0)
            settings.addScore(score);
    }

    @Override
    public long getScore() {
        return logic.getScore();
    }

    @Override
    public long getBestScore() {
        return settings.getFreeBestScore();
    }

    /**
     * At 60 fps (delta about 0.0167), 30 consecutive frames with |w| ≤ 0.05 reach 0.5 s; the state
     * then becomes 4 and onEnd runs once, since this code runs only in state 2. Score is updated
     * only on frames that are not slow.
     */
    void check_spinning(float delta) {
        // state 2: spinning
        if (screen.state == 2) {
            running_time_elapsed += delta;
            float w = mySpinner.getAngularVelocity();
            boolean stop = Math.abs(w) <= 0.05f;
            if (stop) {
                check_elapsed += delta;
                if (check_elapsed >= check_interval) {
                    screen.state = 4;
                    onEnd();
                }
            }
            else {
                updateScore(delta);
                check_elapsed = 0;
            }
        }
    }

    boolean shouldUpdateWorld() {
        return screen.state == 2;
    }

    public void act(float delta) {
        super.act(delta);

        // The step is fixed regardless of delta, with 10 velocity and 10 position iterations, and
        // happens only in state 2. The StimulantSpinner moves in its own act, separately from the
        // world.
        if (shouldUpdateWorld()) {
            // 设置时间步长为1/60秒
            world.step(1 / 60f, 10, 10);
        }

        // Runs after super.act, so the child spinner has already moved and damped its speed for
        // this frame.
        check_spinning(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        draw_box2d_layer(batch, parentAlpha);
    }

    static float r2(Vector2 v) {
        // Equals (len/240)², capped at 1 and scaled by 10. A 120 px movement gives 0.25·10 = 2.5,
        // and 240 px or more gives 10.
        float a = v.len2() * 4 / (480 * 480);
        float K = 10f;
        return Math.min(a, 1f) * K;
    }

    /**
     * Broadcasts START_GAME, sends analytics for level, mode and equipped spinner, then enters
     * state 2, clears the stop timer and starts player sound 0.
     */
    public void onStart() {
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.START_GAME);
        Settings settings = PlatformDC.get().getSettings();
        int lv = settings.lv();
        FlurryMessage message = FlurryMessage.level(
                "level_start", lv);
        PlatformUtils.flurry(message);
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "play_mode", "freeSpin") );
        int equip = settings.getEquipIndex();
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "spinner", "idx_" + equip));
        screen.state = 2;
        check_elapsed = 0f;
        PlatformDC.get().getPlayer().play(0, true);
    }

    /**
     * Sends END_GAME, hands the final score to settings and stops sound 0.
     */
    void onEnd() {
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.END_GAME);

        settings.checkoutFinalScore_free(logic. getScore());

        PlatformDC.get().getPlayer().stopSound(0);
    }

    boolean isState(short state) {
        return screen.state == state;
    }

    public Spinner getSpinner() {
        return null;
    }

    public BaseSpinnerScreen getScreen() {
        return (BaseSpinnerScreen) screen;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Any point no child claims returns this layer, even outside its bounds, so the listener
        // sees every touch routed here.
        Actor a = super.hit(x, y, touchable);
        return a != null ? a : this;
    }

    void addHandler() {
        setTouchable(Touchable.enabled);
        // The bounds cover the full 480x800 design area.
        setBounds(0, 0, 480, 800);
        listener = new MyListener();
        addListener(listener);

        logic = new ScoreLogic(getSpinner());
    }

    void tryApply(float angularImpulse) {
        mySpinner.applyImpulse(angularImpulse);
    }

    void draw_box2d_layer(Batch batch, float parentAlpha) {
        for (ImageDrawer imageDrawer : drawers) {
            imageDrawer.draw(batch, parentAlpha);
        }
    }

    public void addSpinner(final SpinnerData spinnerData, Box2dLoader.Hook loader_hook) {
        // Default spin point, in pixels. v2 is the shared temporary, and the overload converts it
        // in place.
        addSpinner(spinnerData, v2.set(240, 420), loader_hook);
    }

    public void addSpinner(final SpinnerData spinnerData, Vector2 v2, Box2dLoader.Hook loader_hook) {
        // scl converts pixels to physics units in place, so the caller's vector is changed.
        v2.scl(screen.pix2phy);

        // The Box2D spinner supplies the inertia, damping and position. The new StimulantSpinner
        // replaces any previous mySpinner.
        Spinner spinner = Spinner.create(spinnerData, world, v2, screen.phy2pix, loader_hook);
        StimulantSpinner stimulantSpinner = new StimulantSpinner(spinnerData, screen.phy2pix);
        stimulantSpinner.setInertia(spinner.I);
        stimulantSpinner.setDamping(spinner.body.getAngularDamping());
        mySpinner = stimulantSpinner;

        final Vector2 pos = spinner.body.getPosition();
        // The body position passed here is in physics units, matching how drawSpinner reads actor
        // x/y.
        Helper.add(this, stimulantSpinner, pos.x, pos.y);
    }

    /** 在游戏运行期间切换当前使用Spinner */
    void switchSpinner(SpinnerData spinnerData) {
        Spinner spinner = getSpinner();
        // The old drawer is removed by identity before the switch, and the spinner's new drawer is
        // added after it, so the draw list never holds both.
        drawers.removeValue(spinner.getDrawer(), true);
        spinner.switchSpinner(spinnerData, world);
        drawers.add(spinner.getDrawer());
    }

    public boolean receiveMessage(int channel, Bundle dataMap) {
        // Messages are ignored while the layer is detached. Resume moves state 3 to 2 and pause
        // moves 2 to 3; other states stay as they are, but audio is still resumed or paused. Only
        // these two channels return true.
        if (getParent() != null) {
            switch (channel) {
                case MessageChannels.UI_RESUME:
                    if (screen.state == 3)
                        screen.state = 2;
                    PlatformDC.get().getPlayer().resumeAll();
                    return true;
                case MessageChannels.UI_PAUSE:
                    if (screen.state == 2)
                        screen.state = 3;
                    PlatformDC.get().getPlayer().pauseAll();
                    return true;
            }
        }
        return false;
    }

    public void dispose() {
        if (world != null) {
            world.dispose();
            // Nulling the world makes a second dispose call do nothing.
            world = null;
        }
    }

    /** ability metric */
    static class Metric {
        float rotateImpulse = 1;
        float damping = 1;
        float inertia = 1;

        boolean pause = false;
    }

    /**
     * Tracks one pointer at a time; pointer -1 means no touch is held.
     */
    class MyListener extends InputListener {
        Vector2 lastPointer = new Vector2();
        int pointer = -1;
        long lastTimestamp;

        void setPointer(InputEvent event) {
            float x = mySpinner.getX() * screen.phy2pix;
            float y = mySpinner.getY() * screen.phy2pix;
            lastPointer.set(event.getStageX() - x, event.getStageY() - y);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int _pointer, int button) {
            // The touch is accepted only when none is held and the state is 1 or 2. Returning
            // false means this touch's drag and up events are not delivered here.
            boolean ok = pointer == -1 && (isState((short) 2) || isState((short) 1));
            if (ok) {
                pointer = _pointer;
                Vector2 v = getSpinner().getPositionInPixel(null);
                // The touch position is stored relative to the spinner center, in pixels.
                lastPointer.set(event.getStageX() - v.x, event.getStageY() - v.y);
                lastTimestamp = System.currentTimeMillis();
            }

            return ok;
        }


        @Override
		public void touchDragged(InputEvent event, float x, float y,
				int _pointer) {
			if (pointer == _pointer
					&& (isState((short) 2) || isState((short) 1))) {
                if (startTime < 0)
                    startTime = System.currentTimeMillis();
                Spinner spinner = getSpinner();
                Vector2 v = spinner.getPositionInPixel(null);

                // pointer movement since the last event
                v2.set(event.getStageX()  - v.x, event.getStageY() - v.y).sub(lastPointer);
                if (screen.state == 1) {
                    // Before the round starts, moves with squared length under 30 (about 5.5 px)
                    // are ignored. Because lastPointer is not updated on that path, the movement
                    // builds up from the touch-down point until it is large enough to call
                    // onStart.
                    if (v2.len2() < 30)
                        return;

                    onStart();
                }
                // 方向问题：radian>0表示逆时针方向
                float ang = lastPointer.crs(v2);

                float K = r2(v2);
                float f = ang/spinner.I * K;
                long now = System.currentTimeMillis();
                // Milliseconds since the last accepted event, converted to seconds.
                float dt = (now - lastTimestamp) / 1000f;
                lastTimestamp = now;
                // reset point, make rotation keep continuous
                lastPointer.set(event.getStageX()  - v.x, event.getStageY() - v.y);

                // Pointer speed in px/s times 0.00055, with dt floored at 20 ms. 20 px over 20 ms
                // gives 1000 px/s, so 0.55. The sign of the cross product gives the direction, so
                // the impulse is clamped to -6..6.
                float impulse = Math.signum(ang) * v2.len() / Math.max(dt, 1f/50f) * 0.00055f;
                System.out.printf("impulse = %f\n", impulse);
                impulse = MathUtils.clamp(impulse, -6, 6);

                tryApply(impulse);
            }
		}

        @Override
        public void touchUp(InputEvent event, float x, float y, int _pointer, int button) {
            // Only the accepted touch reaches touchUp, since touchDown returned true only for it.
            // Clearing the pointer lets the next touch be taken.
            pointer = -1;
        }
    }

}
