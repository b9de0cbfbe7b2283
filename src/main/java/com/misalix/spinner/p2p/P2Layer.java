/*
 * Runs a two-player online spinner match. It builds a Box2D world holding the local spinner and
 * starts a network agent on its own thread. Server packets (hello, match start, snapshots) are
 * handled by posting one-shot Actions that run inside act(). In play state 2, each frame steps
 * physics, adds to the score, advances the match clock, sends snapshots at a growing interval, and
 * turns the opponent's sprite from its reported speed. The match ends when time and both speeds
 * run out, or when the opponent reports its last snapshot. setup() must run before the first
 * act(); it creates the agent, world, spinner and score logic, and queues start().
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.net.Agent2;
import com.misalix.net.AgentConfig;
import com.misalix.net.Command;
import com.misalix.net.PacketType;
import com.misalix.net.Proto;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.WorldData;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ScoreLogic;
import com.misalix.spinner.Spinner;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.SpinnerListener;
import com.misalix.spinner.SpinningSound;
import com.misalix.spinner.ui.LevelOverUI;
import com.misalix.spinner.ui.ShopLayer;
import com.misalix.spinner.ui.UIHook;

import java.util.List;

/**
 * Takes the game-layer, loader-hook, retry-hook and match-processor roles at once, so the screen,
 * physics loader, result UI and network agent all call back into this one object and share its
 * fields.
 */
public class P2Layer extends Group implements GameLayer,
        Hub.Listener<Bundle>,
        Disposable,
        SpinnerListener.Proxy,
        Box2dLoader.Hook,
        UIHook,
        MatchProcessor {

    /**
     * Converts the opponent's speed in radians per second into the degrees used for sprite
     * rotation.
     */
    static final float rad2degree = 180 / (float) Math.PI;

    /**
     * Scale that syncSnapData applies to a speed multiplied by the spinner's maximum angular
     * velocity, before the value reaches the speed display.
     */
    final float factor = 0.01061033f;

    class MyListener extends SpinnerListener {

        MyListener(Proxy proxy) {
            super(proxy);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Touches are refused before play state 2 and after the clock reaches the limit, so
            // the spinner can only be driven during the match.
            if (!screen.isState((short) 2) || running_time_elapsed >= limit_time) {
                return false;
            }
            boolean ret = super.touchDown(event, x, y, pointer, button);
            // Only the first accepted touch posts FIRST_SPINNING; nothing in this class resets
            // touched, so later touches never repeat it.
            if (!touched && ret) {
                touched = true;
                PlatformDC.get().getHub().sendMessage(null, MessageChannels.FIRST_SPINNING);
            }
            return ret;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // note: when time's up, cancel touching point
            if (running_time_elapsed >= limit_time) {
                cancelPoint();
                return;
            }
            super.touchDragged(event, x, y, pointer);
        }
    }

    World world;
    Spinner spinner;
    P2pUI pui;
    Agent2 agent;
    boolean robotPeer;
    /**
     * One snapshot object is reused for every send; sendSnapData overwrites its speed, score and
     * last flag each time.
     */
    Proto.MatchSnapData snapData = new Proto.MatchSnapData();
    ScalableAnchorActor opp;

    ConnectDialog2 dialog;
    /**
     * opp_dest_score holds the latest positive score the opponent reported, and decides the
     * result; opp_old_score is the shown value, which updateOppScore eases toward it.
     */
    long opp_dest_score, opp_old_score;
    /**
     * Radians per second, decoded from the snapshot's thousandths and reduced each frame by the
     * opponent spinner's damping.
     */
    float opp_speed = 0;
    float limit_time, ready_time;
    ScoreLogic scoreLogic;

    SpinningSound spinningSound;

    private Array<ImageDrawer> drawers = new Array<ImageDrawer>();
    SpinnerData spinnerData;
    SpinnerData spinnerData_opp;


    /**
     * Physics to pixel scale
     */
    final float phy2pix = 120f;
    /**
     * With 120 pixels per meter, the spinner's pixel centre 240,220 becomes 2 m by about 1.833 m.
     */
    final float pix2phy = 1 / phy2pix;
    final Vector2 v2 = new Vector2();
    boolean touched;
    /**
     * Set when the opponent sends its last snapshot; it makes check_spinning end the match on the
     * next play frame.
     */
    boolean timeout;
    /**
     * Wall-clock milliseconds of the last received snapshot, or of the match start; check_offline
     * measures silence from here.
     */
    long last_snap_time;
    P2Screen screen;

    P2Layer(P2Screen screen) {
        this.screen = screen;
    }


    /**
     * Synchronized with the agent thread's callbacks, so the actions and snapshot fields they set
     * are never changed while a frame runs.
     */
    @Override
    public synchronized void act(float delta) {
        // super.act runs the queued Actions, which include the posted network callbacks, before
        // physics steps in the same frame.
        super.act(delta);
        if (shouldUpdateWorld()) {
            // The step uses the frame delta directly, with 8 velocity and 4 position iterations,
            // so step size follows the frame rate.
            world.step(delta, 8, 4);
        }
        // 1. check win/lose
        // 2. update score
        // 3. update time
        // 4. send snap data
        // 5. play sfx
        if (screen.isState((short) 2)) {
            // The state is tested once for this block, so if check_spinning ends the match, the
            // score, time and speed updates below still run for this one frame.
            check_spinning();
            updateScore(delta);
            updateTime(delta);
            updateSpeed(delta);
            check_offline();
            spinningSound.update(Math.abs(spinner.getBody().getAngularVelocity()));
        }
        if (!screen.isState((short) 1)) {
            // The shown opponent score keeps easing in every state except 1, including on the
            // result screen.
            updateOppScore(delta);
        }
    }

    void addHandler() {
        setTouchable(Touchable.enabled);
        setBounds(0, 0, 480, 465);
        addListener(new MyListener(this));
    }

    /**
     * In play state, 5000 ms without a snapshot moves the screen to state 3 and shows the offline
     * dialog; act stops calling this check once the state is no longer 2.
     */
    void check_offline() {
        long interval = System.currentTimeMillis() - last_snap_time;
        if (interval >= 5000) {
            onTooLongToRecvData();
            spinningSound.stop();
        }
    }

    void check_spinning() {
        if (!screen.isState((short) 2)) {
            return;
        }
        // Because && binds tighter than ||, the match fails on an opponent's last snapshot, on
        // reaching 2 s past the limit, or once time is up with both spinners below 0.1 rad/s. For
        // example, at -1 s left with the opponent still at 0.5 rad/s, play continues until it
        // slows or -2 s is reached.
        boolean fail = timeout || getLeftTime() <= -2
                || getLeftTime() <= 0 // time's up
                && Math.abs(opp_speed) < 0.1f // opp speed < 0.1
                && Math.abs(spinner.getBody().getAngularVelocity()) < 0.1f; // player speed < 0.1

        if (fail) {
            onEnd();
        }
    }


    @Override
    public void dispose() {
        if (world != null) {
            // Nulling the world keeps a second dispose call from disposing it again.
            world.dispose();
            world = null;
        }
        if (agent != null) {
            agent.setQuit();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The Box2D image drawers paint after the child actors, so the spinner is drawn over them.
        draw_box2d_layer(batch, parentAlpha);
    }

    void draw_box2d_layer(Batch batch, float parentAlpha) {
        for (ImageDrawer drawer: drawers) {
            drawer.draw(batch, parentAlpha);
        }
    }

    float getLeftTime() {
        // Goes negative once the limit passes; check_spinning allows down to -2 s.
        return limit_time - running_time_elapsed;
    }


    // from GameLayer
    @Override
    public long getScore() {
        return scoreLogic.getScore();
    }

    // from GameLayer
    @Override
    public BaseSpinnerScreen getScreen() {
        return screen;
    }

    @Override
    public Spinner getSpinner() {
        return spinner;
    }

    // from Box2dLoader.Hook
    @Override
    public void init(WorldData world_data, World world) {
    }

    // from Box2dLoader.Hook
    @Override
    public void preLoadBody(BodyData body_data, BodyDef body_def) {
    }

    // from Box2dLoader.Hook
    @Override
    public void preLoadFixture(FixtureData fixture_data, FixtureDef fixture_def) {

    }

    // from Box2dLoader.Hook
    @Override
    public void postLoadBody(BodyData body_data, Body body) {
        if (body.getType() == BodyDef.BodyType.DynamicBody) {
            MassData mass_data = body.getMassData();
            mass_data.I = spinnerData.getInertia();
            body.setMassData(mass_data);

            body.setAngularDamping(spinnerData.getDamping());
        }
    }

    // from Box2dLoader.Hook
    @Override
    public void postLoadFixture(FixtureData fixture_data, Fixture fixture) {
    }

    // from Box2dLoader.Hook
    @Override
    public void finished(WorldData world_data, World world, Box2dLoader box2dLoader) {
    }

    void init_spinner() {
        PlatformDC pf = PlatformDC.get();
        Settings settings = pf.getSettings();

        int equip_index = settings.getEquipIndex();

        // The saved equip index is used directly as a list index.
        spinnerData = pf.getSpinnerDataArray().get(equip_index);
        v2.set(240, 220).scl(pix2phy);
        spinner = Spinner.create(spinnerData, world, v2, phy2pix, this);
        // draw_box2d_layer paints the spinner through this drawer.
        drawers.add(spinner.getDrawer());
    }

    void initOppSpinner(int spinnerId) {
        PlatformDC dc = PlatformDC.get();
        TextureAtlas atlas = dc.getSpinnerLoader().load_get(spinnerId);
        // The atlas region name is "spin" followed by the id, e.g. "spin3" for id 3.
        Actor actor = opp = new ScalableAnchorActor(atlas.findRegion("spin" + spinnerId));
        Helper.add(this, actor, 240, 670);
        opp.setScale(0.65f);
    }

    void initOppName(String name) {
        pui.o_name.setStr(name);
    }

    void initSpeed() {
        pui.setOpponentSpeed(0);
    }

    void initWorld(float gravityX, float gravityY) {
        // The false flag disables body sleeping in Box2D, so a slow spinner keeps being simulated.
        world = new World(v2.set(gravityX, gravityY), false);
    }

    @Override
    public boolean hook(Object target) {
        // Charges the entrance fee when the result UI's retry is used. With too few coins, it
        // opens the shop on the UI's parent and returns false.
        LevelOverUI ui = (LevelOverUI) target;
        {
            Settings settings = PlatformDC.get().getSettings();
            int fee = screen.getEntranceFee();
            if (!settings.tryUseCoins(fee)) {
                ShopLayer shopLayer = new ShopLayer();
                shopLayer.setup();
                ui.getParent().addActor(shopLayer);
                System.out.printf("not enough coins\n");
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void onConnected(final boolean ok) {
        // Posted as a one-shot Action so the dialog is changed inside act() rather than from the
        // calling thread. The same pattern is used for the other network callbacks, which all
        // hold this layer's lock like act().
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onConnected_(ok);
                return true;
            }
        });
    }

    void onConnected_(boolean ok) {
        // Runs on the render thread via the Action posted by onConnected.
        System.out.printf("on connected %b\n", ok);
        if (ok) {
            dialog.show_looking();
        } else {
            dialog.show_connection_failed();
        }
    }

    void onEnd() {
        if (!screen.isState((short) 2)) {
            return;
        }
        PlatformDC pf = PlatformDC.get();
        Settings settings = pf.getSettings();
        settings.incPlayCount();
        FlurryMessage msg = FlurryMessage.p2p();
        // Equal scores also count as win for the screen state 4; the reward branches below still
        // tell a draw apart.
        boolean win = getScore() >= opp_dest_score;

        screen.setState(win ? (short) 4 : (short) 6);
        LevelOverUI ui = new LevelOverUI();
        ui.setRetryHook(this);
        Bundle bundle = screen.getConfig();
        bundle.put("score_p", getScore());
        bundle.put("score_o", opp_dest_score);
        Integer fee = bundle.get("fee", Integer.class);
        // A missing fee counts as 0, giving the key "m_0".
        if (fee == null) {
            fee = 0;
        }
        msg.key = "m_" + fee;
        // A draw refunds the fee, a loss gets no reward, and a win takes "bonus" if present or
        // else twice the fee, e.g. a fee of 50 gives 100.
        if (getScore() == opp_dest_score) {
            bundle.put("reward", fee);
            // Against a robot peer, the result label gets the "player_" prefix.
            msg.val = robotPeer ? "player_draw" : "draw";
        } else if (getScore() < opp_dest_score) {
            bundle.put("reward", null);
            msg.val = robotPeer ? "player_lose" : "lose";
            settings.incLoseCount();
        } else {
            Integer reward = bundle.get("bonus", Integer.class);
            if (reward == null) {
                reward = fee * 2;
            }
            bundle.put("reward", reward);
            msg.val = robotPeer ? "player_win" : "win";
            settings.incWinCount();
        }
        PlatformUtils.flurry(msg);
        PlatformUtils.flurry(FlurryMessage.p2p("spinner_id", "" + settings.getEquipIndex()));

        ui.setup(bundle);
        screen.ui_stage.addActor(ui);
        spinningSound.stop();
    }

    @Override
    public synchronized void onError(int errno) {
        System.out.printf("error code = %d\n", errno);
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                dialog.show_connection_failed();
                return true;
            }
        });
    }

    void onMatchStart(Command cmd) {
        final String opp_name = cmd.getString("Username", "^#^");
        // A missing or out-of-range SpinnerID is clamped to a valid index into the spinner data
        // list.
        final int spinner_id = MathUtils.clamp(cmd.getInt("SpinnerID", 0), 0, PlatformDC.get().getSpinnerDataArray().size() - 1);

        // Times arrive in milliseconds; an MTime of 60000 gives a 60 s limit.
        this.limit_time = cmd.getLong("MTime", 0) / 1000f;
        this.frame_time = cmd.getLong("FTime", 0) / 1000f;
        this.ready_time = cmd.getLong("RTime", 0) / 1000f;
        // Only the exact string "true" marks a robot peer.
        this.robotPeer = cmd.getString("Robot", "false").equals("true");

        List<SpinnerData> array = PlatformDC.get().getSpinnerDataArray();
        int oppIndex = spinner_id < 0 ? 0 : spinner_id;
        if (oppIndex >= array.size()) {
            oppIndex = array.size() - 1;
        }
        spinnerData_opp = array.get(oppIndex);

        // The delay counts act deltas, so onStart runs ready_time seconds of frames later on the
        // render thread.
        this.addAction(Actions.delay(ready_time, new Action() {
            @Override
            public boolean act(float delta) {
                onStart();
                return true;
            }
        }));

        // Runs on the next frame, well before the delayed start, so the clock, opponent sprite,
        // name and score display are set during the countdown.
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // reinit
                pui.setTime(limit_time);
                initOppSpinner(spinner_id);
                initOppName(opp_name);
                pui.setOppScore(0);
                pui.setOpponentSpeed(0);
                dialog.setReady(ready_time);
                return true;
            }
        });
    }

    void onRecvServerHello(Command cmd) {
        String version = cmd.getString("Version");
        System.out.printf("server version = '%s'\n", version);
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The match request is sent from the render thread once the server hello arrives.
                agent.try_do_match_req();
                dialog.show_looking();
                return true;
            }
        });
    }

    void onRecvSnapData(Command cmd) {
        // The receive time is stored before parsing, so any snapshot, even one without a score,
        // counts as the peer being alive.
        last_snap_time = System.currentTimeMillis();
        long score = cmd.getLong("Score", -1);
        long speed = cmd.getLong("Speed", 0);

        // A missing score (-1) or zero keeps the last reported value.
        if (score > 0)
            opp_dest_score = score;
        // Speed travels as thousandths, e.g. 12500 becomes 12.5 rad/s.
        opp_speed = speed / 1000f;

        // the opponent sent its last snapshot
        String last = cmd.getString("Last", null);
        if (last != null && last.equals("true")) {
            // timeout alone would also end the match in check_spinning; onEnd's state check makes
            // whichever call comes second return early.
            timeout = true;
            this.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    onEnd();
                    return true;
                }
            });
        }
    }

    // --------------- implement MatchProcessor

    @Override
    public void onStart() {
        // last_snap_time is reset so the offline check counts from the start, not from the
        // countdown.
        screen.setState((short) 2);
        last_snap_time = System.currentTimeMillis();

        PlatformUtils.flurry(FlurryMessage.p2p("req_fee", "" + screen.getEntranceFee()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "spinner", "idx_" + spinnerData.getId()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "play_mode", "p2p"));

        spinningSound.play();
        // Starts the sound at zero speed, matching the still spinner.
        spinningSound.update(0);
        screen.tryAddGuide();
    }

    void onTooLongToRecvData() {
        System.out.printf("too long to recv data\n");
        screen.setState((short) 3);
        dialog.show_offline();
    }

    @Override
    public synchronized void processMatchResponse(Agent2 src, PacketType type, Command cmd) {
        // Runs on the agent thread under this layer's lock; other packet types are ignored.
        switch (type) {
            case SERVER_HELLO:
                onRecvServerHello(cmd);
                break;
            case MATCH_START:
                onMatchStart(cmd);
                break;
            case MATCH_SNAP_DATA:
                onRecvSnapData(cmd);
                break;
        }
    }


    /**
     * Snapshot interval, starting at 40 ms and growing toward frame_time in updateTime.
     */
    float dyna_frame_time = 0.04f;
    float send_snap_elapsed;
    float running_time_elapsed;
    float frame_time;

    @Override
    public boolean receiveMessage(int message, Bundle bundle) {
        return false;
    }

    void sendSnapData() {
        float speed = Math.abs(spinner.getBody().getAngularVelocity());
        // Marks the final snapshot once time is up and the local spinner is below 0.1 rad/s; the
        // receiving peer ends its match on it.
        boolean last = running_time_elapsed >= limit_time && speed < 0.1f;
        // Speed is sent times 1000, the inverse of the decode in onRecvSnapData.
        snapData.speed(speed * 1000).score(scoreLogic.getScore()).last(last);

        agent.trySendSnapData(snapData);
    }

    P2Layer setup() {
        {
            AgentConfig config = AgentConfig.getConfig();
            agent = new Agent2(config);
            agent.setProcessor(this);
            agent.setUsername(config.name);

            Bundle param = screen.getConfig();
            Integer fee = param.get("fee", Integer.class);
            int fee_val = 0;
            // A missing fee is requested as 0.
            if (fee != null) {
                fee_val = fee;
            }
            agent.setReqFee(fee_val);
        }
        // The screen's UI and dialog must already exist when setup runs.
        this.pui = screen.pui;
        this.dialog = screen.dialog;
        initWorld(0, 0);
        init_spinner();

        // Spinner details are given to the agent before its thread starts.
        agent.setSpinnerID(spinnerData.getId());
        agent.setScoreFactor(spinnerData.getRawScoreFactor());
        agent.setSpinnerLV(spinnerData.clv());

        spinningSound = new SpinningSound();
        spinningSound.setScreen(screen);
        scoreLogic = new ScoreLogic(spinner);

        addHandler();
        // start() runs on the first act after setup, so the agent thread is not started inside
        // setup itself.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                start();
                return true;
            }
        });
        return this;
    }

    void start() {
        dialog.setAgent(agent);
        // The agent runs on its own thread; its callbacks arrive there, which is why they
        // synchronize with act().
        new Thread(agent).start();
    }

    void syncSnapData(float speed, float oppSpeed) {
        float coeff = factor;
        // Both speeds are scaled by the local and opponent maxima and then by factor: a speed of
        // 10 with a maximum of 20 shows about 2.12.
        speed = speed * spinnerData.getMaxAngularVelocity();
        oppSpeed = oppSpeed * spinnerData_opp.getMaxAngularVelocity();
        speed *= coeff;
        oppSpeed *= coeff;

        pui.setPlayerSpeed(Math.abs(speed));
        pui.setOpponentSpeed(Math.abs(oppSpeed));
    }

    boolean shouldUpdateWorld() {
        return true;
    }

    void updateOppScore(float delta) {
        final float max = 0.95f;
        // p is capped at 0.95, so at 60 fps each frame closes 5% of the gap (0 toward 1000 gives
        // 50); at a delta of 0.2 s p is 0.7 and closes 30%.
        float p = Math.min(max, 1f - delta * 1.5f);
        long newScore = (long) (opp_old_score * p + (1f - p) * opp_dest_score);
        // When truncation leaves the value unchanged, it jumps to the target: from 990 toward
        // 1000, the step gives 990.5, which truncates to 990, so it becomes 1000.
        if (newScore == opp_old_score) {
            newScore = opp_dest_score;
        }
        pui.setOppScore(newScore);
        opp_old_score = newScore;
    }

    void updateScore(float delta) {
        // Scoring stops at the limit while the physics body keeps spinning.
        if (limit_time <= running_time_elapsed) {
            return;
        }
        scoreLogic.calculateScore(delta);
        pui.setPlayerScore(scoreLogic.getScore());
    }

    void updateSpeed(float delta) {
        if (opp == null) return;
        float angle = opp.getRotation();
        // At 3 rad/s and a delta of 0.016 s, the sprite turns about 2.75 degrees.
        angle += opp_speed * rad2degree * delta;
        opp.setRotation(angle);
        // Divides by 1 plus damping times delta, the same form Box2D uses for angular damping, so
        // the opponent slows like a local body with that damping.
        opp_speed /= 1 + spinnerData_opp.getDamping() * delta;
        // Only updates the two speed displays; nothing is sent from here.
        syncSnapData(spinner.getBody().getAngularVelocity(), opp_speed);
    }

    void updateTime(float delta) {
        running_time_elapsed += delta;

        float rest_time = getLeftTime();
        pui.setTime(rest_time);

        send_snap_elapsed += delta;
        // The remainder is kept rather than reset. With a frame_time of 0.2, gaps run 0.04, 0.09,
        // 0.14, 0.19, then 0.2 from then on. With a frame_time of 0 they stay at 0.04.
        if (send_snap_elapsed >= dyna_frame_time) {
            send_snap_elapsed -= dyna_frame_time;
            if (dyna_frame_time < frame_time) { // grow by 50ms up to frame_time
                dyna_frame_time += 0.05f;
                if (dyna_frame_time > frame_time)
                    dyna_frame_time = frame_time;
            }
            sendSnapData();
        }
    }

    @Override
    public long getBestScore() {
        // This mode keeps no best score.
        return 0;
    }

}
