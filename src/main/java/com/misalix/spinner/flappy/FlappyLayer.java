/*
 * Runs one flappy-style level in a Box2D world: the spinner body is driven forward at the level's
 * speed on fixed steps, taps set its upward velocity, and any contact with it leads to a revive
 * offer or the level end. setup must run in its order, because blocks need the level data and the
 * world, and the spinner needs the speed. act then steps physics, moves the camera, recycles
 * blocks and ground, and scores while the screen is in state 2. Screen state codes gate each step:
 * 1 waits for a tap, 3 is paused, 8 follows a hit, 9 follows a revive, 4 is success and 6 is
 * failure.
 */
package com.misalix.spinner.flappy;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.ArrayQueue;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.WorldData;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.Spinner;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.ui.ReviveLayer;

import misalix.core.base.BaseActor;

import java.util.List;

public class FlappyLayer extends Group implements GameLayer, Hub.Listener<Bundle>,
        Disposable, ReviveLayer.ReviveListener, Box2dLoader.Hook, ContactListener {
    Spinner spinner;
    SpinnerActor spinnerActor;
    /**
     * Forward speed in pixels per second, taken from the level data; toPhy converts it for
     * physics.
     */
    float x_speed_pix;

    long targetScore;
    /**
     * Revive prices in order: the first revive costs 100 and the third 500. The table's length of
     * 3 caps how many revives a level can have.
     */
    private short[] reviving_cost = {100, 300, 500}; // 复活价格表
    int revive_count;

    /**
     * 关卡数据
     */
    FlappyLevelData levelData;

    FontActor stage_value;

    Settings settings;

    FlappyScoreLogic scoreLogic;
    World world;

    /**
     * Physics step length, giving 40 fixed steps per second of running time.
     */
    final float FIX_STEP_TIME = 1/40f;
    final float tap_cooling_time = 0.15f;
    float tap_acc = 1.15f;

    final Vector2 v2 = new Vector2();
    /**
     * Pixels per metre: toPix(2.4) is 120 px and toPhy(480) is 9.6 m.
     */
    final float phy2pix = 50f;
    final int BLOCK_NUMBER = 4;
    /**
     * Downward gravity in m/s²; init_world passes it negated to the World.
     */
    final float Gy = 40f;

    /**
     * Upward velocity in m/s that each accepted tap sets on the spinner.
     */
    final float Jump_Velocity = 10f;

    FlappyScreen screen;
    FlappyLayer(FlappyScreen screen) {
        this.screen = screen;
        box_camera = screen.box_stage.getCamera();

        // Runs onEnter on the layer's first act. Returning true completes the action, so scene2d
        // removes it and it runs only once.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    /**
     * 关卡结束，可能成功，也可能失败
     */
    private void onEnd() {
        PlatformDC.get().getSettings().incPlayCount();

        PlatformDC.get().getPlayer().stopSound(0);
        final boolean ok = reachTarget();
        // Sends END_GAME 0.02 s later through the shared bundle, carrying the level index, the
        // success flag, a title key and the reward from putReward.
        final Action result_action_delay = Actions.delay(0.02f, new Action() {
            @Override
            public boolean act(float delta) {
                Hub hub = PlatformDC.get().getHub();
                Bundle mail = PlatformDC.get().getBundle().clear();
                mail.i = lv();
                mail.b = ok;
                mail.put("G-title", "titleFlappy");
                putReward(mail);
                hub.sendMessage(mail, MessageChannels.END_GAME);
                return true;
            }
        });
        addAction(result_action_delay);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        boolean isRunning = screen.isState((short) 2);
        // In states 6 and 7 the world steps once per frame on the raw delta. preSolve disables
        // spinner–block contacts in those states, so the spinner falls through the blocks.
        if (screen.isStateAny((short) 6, (short) 7)) {
            world.step(delta, 8, 8);
        }
        else if (isRunning) {

            updateBox2dWorld(delta);

            // State 2 is checked again because a contact during updateBox2dWorld can call kick,
            // which switches to state 8. That must stop the camera, blocks and score in the same
            // frame.
            if (screen.isState((short) 2)) {
                update_camera();
                update_blocks();
                update_ground();
                updateScore(delta);
                running_time += delta;
            }
        }
    }

    /**
     * Shows the target score and a "STAGE n" label, where n is lv() + 1, centred at x 240 of a
     * 480-wide layout.
     */
    void addAdditionalUI(Group root) {
        Helper.addTargetScore(root, Utils.load_get("ui.atlas"), targetScore());

    	BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
    	FontActor a = new FontActor(bmf, "STAGE " + (lv()+1));
    	stage_value = a;
    	Helper.add(root, a, 480/2f, 95);
    	a.setScale(1.15f);
    	a.setColor(254/255f, 213/255f, 130/255f, 1);
    }

    /**
     * Order matters here. init_level sets levelData and x_speed_pix, which block creation and
     * spinner body loading read. init_world must come before the ground, spinner and blocks, which
     * all create bodies in it.
     */
    void setup(Bundle bundle) {
        settings = PlatformDC.get().getSettings();
        init_level(bundle);
        init_world();
        world.setContactListener(this);
        init_ground();
        initSpinner();
        init_blocks();
        addHandler();
        addAdditionalUI(screen.ui_stage.getRoot());
    }

    long targetScore() {
        return targetScore;
    }

    void addHandler() {
        addListener(new FlappyListener());
    }

    @Override
    public void beginContact(Contact contact) {
        Object obj_A = contact.getFixtureA().getUserData();
        Object obj_B = contact.getFixtureB().getUserData();

        // A contact where either fixture carries spinnerActor as user data means the spinner
        // touched something. kick ignores it outside state 2.
        if (obj_A == spinnerActor) {
            kick(contact);
        }
        else if (obj_B == spinnerActor) {
            kick(contact);
        }
    }

    /**
     * Puts the spinner back just before the first block pair at or ahead of it, at that pair's
     * centre y; if every pair lies behind, the last one checked is used. Example: with a pair at x
     * 10 m and x_gap_0 220, half the gap is 110 px, or 2.2 m, so the revive x is 7.8 m. The camera
     * is then eased four times, leaving alpha⁴ of its old offset.
     */
    void do_revive() {
        Body bd = spinner.getBody();
        float spinner_x = bd.getPosition().x;

        BlockPair block = null;
        for (int i = 0, N = blocks.size(); i< N; ++i) {
            block = blocks.get(i);
            if (block.getX() >= spinner_x) {
                break;
            }
        }
        if (block == null) {
            return;
        }

        float revive_x = block.getX() - toPhy(levelData.x_gap_0/2);
        float revive_y = block.getCenterY();

        bd.setActive(false);
        bd.setTransform(revive_x, revive_y, 0);
        bd.setActive(true);

        for (int i = 0; i< 4; ++i) {
            update_camera();
        }
    }

    /**
     * Only a running level can end, so callers in other states set state 2 first. Success moves to
     * state 4 and failure to 6.
     */
    void end() {
        if (!screen.isState((short) 2)) {
            return;
        }

        final Settings settings = PlatformDC.get().getSettings();
        final boolean success = reachTarget();
        final int i = success ? 4 : 6;
        screen.setState((short) i);
        if (success) {
            is_first_clear = settings.getLvFlappy() == lv();
            settings.tryUpgradeLvFlappy(lv());
        }
        onEnd();
        PlatformUtils.flurry(FlurryMessage.make("FLAPPY_LEVEL", success ? "SUCCESS" : "FAIL", ""+lv()));
    }

    @Override
    public void dispose() {
        PlatformDC.get().getHub().unsubscribe(this);
        if (world != null) {
            world.dispose();
            world = null;
        }
    }

    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        // Only in states 6 and 7: a contact between the spinner and a BlockPair fixture is
        // disabled for this step, so the spinner passes through the blocks. Other contacts are
        // left as they are.
        if (screen.isStateAny((short) 6, (short) 7) == false) {
            return;
        }

        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        Object result = null;
        if (fa.getUserData() == spinnerActor)
            result = fb.getUserData();
        else if (fb.getUserData() == spinnerActor)
            result = fa.getUserData();
        else
            return;

        if (result instanceof BlockPair) {
            contact.setEnabled(false);
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * Pixel x where the next recycled pair goes, and the y given to the latest pair; genNextBlockY
     * chains the y values.
     */
    float last_x;
    float last_y;

    /**
     * 下一个block的y坐标
     */
    float genNextBlockY() {
        // Picks a random vertical move from last_y within the band 140..650 px, clamps the move to
        // -400..350, then clamps the result back into the band and stores it. Example: last_y 400
        // allows moves in -260..250, so the next y lies in 140..650.
        final float min_box_y = 140f;
        final float max_box_y = 650f;

        float lyy = last_y;

        float move_y_min = min_box_y - lyy;
        float move_y_max = max_box_y - lyy;
        if (move_y_min >= move_y_max) {
            float tmp = move_y_min;
            move_y_min = move_y_max;
            move_y_max = tmp;
        }

        float move_y = MathUtils.random(move_y_min, move_y_max);
        move_y = MathUtils.clamp(move_y, -400, 350);
        last_y = MathUtils.clamp(last_y + move_y, min_box_y, max_box_y);

        return last_y;
    }

    /**
     * 在box2d中的camera
     */
    Camera box_camera;

    void init_world() {
        // Gravity points down at Gy, and the true flag lets resting bodies sleep.
        world = new World(v2.set(0, -Gy), true);
    }

    /**
     * Block pairs and ground bodies are recycled as queues: as used here, index 0 is the oldest
     * entry, pop removes it and push appends it at the far end.
     */
    final ArrayQueue<BlockPair> blocks = new ArrayQueue<BlockPair>();
    final ArrayQueue<Body> ground = new ArrayQueue<Body>();

    /**
     * Time not yet stepped, carried between frames. After updateBox2dWorld it is below
     * FIX_STEP_TIME, and update_camera uses it as its blend factor.
     */
    float box2d_time_acc;
    void init_blocks() {
        WorldData block_data = JsonLoader.load("rube/block.json");
        last_y = 400;

        // Lays out BLOCK_NUMBER pairs starting at x 500 px, each a random x gap after the previous
        // one. last_x ends one gap past the last pair, which is where a recycled pair goes next.
        float start_x = 500;
        float b_x = start_x;
        for (int i = 0; i< BLOCK_NUMBER; ++i) {
            BaseActor blockActor = new BaseActor();
            BlockPair up_down = new BlockPair();

            up_down.init(this, world, block_data,
                    b_x, genNextBlockY(),
                    levelData.getYGap()
            );

            blockActor.setDrawable(up_down);
            addActor(blockActor);

            blocks.push(up_down);
            b_x += levelData.getXGap();
        }
        last_x = b_x;
    }

    /**
     * Builds two kinematic bodies, each carrying a 480 px wide, 1 m thick strip below y 0 and
     * another above y 800 px. With the body at y 8 m, offsets of ±8.5 m put the strip centres at
     * -0.5 m and 16.5 m. Group index -2 keeps these fixtures from colliding with any fixture that
     * shares that negative group.
     */
    void init_ground() {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.KinematicBody;

        final float floor_half_y = toPhy(800/2f);
        final float wide = 0.5f;

        FixtureDef fd = new FixtureDef();
        Filter filter = fd.filter;
        filter.groupIndex = -2;

        PolygonShape ps = new PolygonShape();
        fd.shape = ps;
        float floor_half_x = toPhy(480/2f);
        bd.position.set(floor_half_x, floor_half_y);
        Body ground_bd = world.createBody(bd);


        ps.setAsBox(floor_half_x, wide, v2.set(0, -floor_half_y - wide), 0);
        ground_bd.createFixture(fd);

        ps.setAsBox(floor_half_x, wide, v2.set(0, +floor_half_y + wide), 0);
        ground_bd.createFixture(fd);

        ground.push(ground_bd);

        // The second body starts at 480 px and the first at 240 px; update_ground leapfrogs them
        // forward.
        bd.position.x = 2*floor_half_x;
        ground_bd = world.createBody(bd);

        ps.setAsBox(floor_half_x, wide, v2.set(0, -floor_half_y - wide), 0);
        ground_bd.createFixture(fd);

        ps.setAsBox(floor_half_x, wide, v2.set(0, +floor_half_y + wide), 0);
        ground_bd.createFixture(fd);

        ground.push(ground_bd);
        // The shape can be disposed once the fixtures exist, because Box2D copies the shape into
        // each fixture.
        ps.dispose();
    }

    /**
     * A level index past the list's end reuses the last entry; for example, lv 12 with 10 entries
     * loads entry 9. The target adds Helper.getHighestMission() to the level's own score.
     */
    void init_level(Bundle mail) {
        int lv = mail.get("lv", Integer.class);
        List<FlappyLevelData> list = PlatformDC.get().getFlappyLevelDataList();
        FlappyLevelData level = list.get(lv >= list.size() ? (list.size()-1) : lv);
        levelData = level;
        targetScore = levelData.getTargetScore() + Helper.getHighestMission();
        x_speed_pix = level.getMoveSpeed();

        scoreLogic = new FlappyScoreLogic();
        scoreLogic.layer = this;
    }

    /**
     * Places the equipped spinner at pixel (160, 300), which is (3.2, 6) m, and links its body to
     * spinnerActor through user data.
     */
    void initSpinner() {
        Settings settings = PlatformDC.get().getSettings();
        int idx = settings.getEquipIndex();

        SpinnerData sp_data = PlatformDC.get().getSpinnerDataArray().get(idx);

        v2.set(160, 300).scl(1/phy2pix);

        spinnerActor = new SpinnerActor();
        spinner = Spinner.create(sp_data, world, v2, phy2pix, this);
        spinner.getBody().setUserData(spinnerActor);

        addActor(spinnerActor);
    }

    /**
     * Runs only in state 2, so a hit during a revive or after the end is ignored. It cancels the
     * spinner's forward velocity and knocks it down, shows an explosion at the average contact
     * point, switches to state 8 and schedules startRevive after 0.7 s if a revive is left, or 0.2
     * s if not.
     */
    void kick(Contact contact) {
        if (!screen.isState((short) 2)) {
            return;
        }

        Body bd = spinner.getBody();
        float mass = bd.getMass();
        float vx = bd.getLinearVelocity().x;
        // An impulse of -vx·mass zeroes the x velocity, and mass·-20 changes the y velocity by -20
        // m/s.
        float impulsex = -vx * mass;
        bd.applyLinearImpulse(v2.set(impulsex, mass*-20), bd.getWorldCenter(), true);

        Vector2[] contactPoints = contact.getWorldManifold().getPoints();
        int contactPointSize = contact.getWorldManifold().getNumberOfContactPoints();
        // When Box2D reports no contact points, the method returns after the knock, with no
        // effect, no state change and no revive.
        if (contactPoints == null || contactPoints.length == 0
                || contactPointSize < 1) {
            return;
        }
        // 爆炸
        float x = 0, y = 0;
        for (int i = 0, N = contactPointSize; i< N; ++i) {
            Vector2 p = contactPoints[i];
            x += p.x;
            y += p.y;
        }
        x /= contactPointSize;
        y /= contactPointSize;

        x = toPix(x);
        y = toPix(y);

        TextureAtlas atlas = Utils.load_get("flappy.atlas");
        TextureRegion region = atlas.findRegion("bombEffect");
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        SequenceAction action = Actions.sequence(
            Actions.scaleTo(1, 1, 0.2f, Interpolation.bounceOut),
            Actions.alpha(0f, 0.4f)
        );
        actor.setScale(0.01f);
        actor.addAction(action);

        Vector3 pos3 = box_camera.position;
        // Converts world pixels to ui_stage pixels by subtracting the camera centre and adding
        // half of the 480×800 view.
        actor.setPosition(x - pos3.x + 480/2f, y - pos3.y + 800/2f);

        screen.ui_stage.addActor(actor);
        screen.setState((short) 8);

        final float revive_delay = hasReviveCount() ? 0.7f : 0.2f;
        addAction(Actions.delay(revive_delay, new Action() {
            @Override
            public boolean act(float delta) {
                startRevive();
                return true;
            }
        }));

        PlatformDC.get().getPlayer().play(4);
    }

    int lv() {
        return levelData.lv;
    }

    void onEnter() {
        PlatformDC.get().getHub().subscribe(this, MessageChannels.QUICK_END_INVOKE, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
        PlatformUtils.flurry(FlurryMessage.make("FLAPPY_LEVEL", "ENTER", ""+lv()));
    }

    /**
     * Called on the first accepted tap in state 1. It switches to running and reports the start to
     * analytics and to the START_GAME channel.
     */
    void onStart() {
        screen.setState((short) 2);
        System.out.printf("onStart ...\n");
        PlatformUtils.flurry(FlurryMessage.level("level_start", settings.lv()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION","play_mode", "flappy_level"));
        PlatformUtils.flurry(FlurryMessage.make("MISSION","spinner", "idx_" + settings.getEquipIndex()));
        PlatformDC.get().getUnlockOptimizer().tryUpdate();
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.START_GAME);
    }

    void on_tap() {

    }

    /**
     * Fixed-step loop: for each whole FIX_STEP_TIME in the accumulator, an impulse sets the x
     * velocity to the level speed before the step. Example: 120 px/s is 2.4 m/s, and a delta of
     * 0.06 s with an empty accumulator runs two steps and keeps 0.01 s.
     */
    void updateBox2dWorld(float delta) {
        box2d_time_acc += delta;
        final float base_time = FIX_STEP_TIME;

        Body bd = spinner.getBody();
        for (; box2d_time_acc >= base_time; ) {
            float vx = bd.getLinearVelocity().x;
            float next_vx = toPhy(x_speed_pix);
            float vxi = next_vx - vx;
            float px = vxi * bd.getMass();
            Vector2 point = bd.getWorldCenter();
            bd.applyLinearImpulse(px, 0, point.x, point.y, true);

            world.step(base_time, 4, 8);
            box2d_time_acc -= base_time;
        }
    }

    void updateScore(float delta) {
        // Ends the level on the frame the score reaches the target. end moves to state 4, so
        // calculateScore then adds nothing.
        if (reachTarget()) {
            end();
        }

        long addScore = scoreLogic.calculateScore(delta);
        if (addScore > 0) {
            // Only positive gains are added to the settings' running score.
            this.settings.addScore(addScore);
        }
    }

    void updateSteps() {
    }

    /**
     * Recycles the oldest pair once its upper body lies left of the view's left edge minus 80 px;
     * with the camera at 1000 px that threshold is 680 px. The pair is reset at last_x with a new
     * y and gap and queued last, and last_x moves on by a fresh x gap. At most one pair is
     * recycled per frame.
     */
    void update_blocks() {
        BlockPair block_ud = blocks.get(0);
        float pix = box_camera.position.x - 480/2f - 80;

        if (pix < toPix(block_ud.up.getPosition().x)) {
            return;
        }

        blocks.pop();
        block_ud.reset(last_x, genNextBlockY(), levelData.getYGap());
        blocks.push(block_ud);

        last_x += levelData.getXGap();
    }

    void update_camera() {
        // Eases the camera x toward a point 80 px ahead of the spinner. alpha is the unstepped
        // fraction from 0 to 1, so alpha 0.4 gives 0.6·target + 0.4·old. Only x moves.
        float alpha = box2d_time_acc / FIX_STEP_TIME;
        Body bd = spinner.getBody();
        Vector2 t = bd.getPosition();
        float next_x = toPix(t.x) + 80;
        Vector3 pos = box_camera.position;
        pos.x = (1-alpha) * next_x + alpha * pos.x;
    }

    /**
     * 地面区域更新
     */
    void update_ground() {
        // Once the camera centre is 480 px or more ahead of the oldest ground body, that body
        // jumps 480 px forward and is queued last, one body per frame.
        Body head_bd = ground.get(0);
        Vector2 head_t = head_bd.getPosition();

        float pix = box_camera.position.x - toPix(head_t.x);
        if (pix < 480) {
            return;
        }

        ground.pop();

        head_bd.setActive(false);
        head_bd.setTransform(head_t.x + toPhy(480), head_t.y, 0);
        head_bd.setActive(true);

        ground.push(head_bd);
    }

    float toPhy(float v) { return v/phy2pix; }
    float toPix(float v) { return v*phy2pix; }

    float running_time = 0;
    /**
     * 22 pauses audio and play (state 2 to 3). 21 resumes audio and a paused play (state 3 to 2);
     * other states stay. 62 ends the level only in state 2. Always returns false.
     */
    @Override
    public boolean receiveMessage(int message, Bundle mail) {
        switch (message) {
            case MessageChannels.UI_PAUSE -> {
                if (screen.isState((short) 2)) screen.setState((short) 3);
                PlatformDC.get().getPlayer().pauseAll();
            }
            case MessageChannels.UI_RESUME -> {
                if (screen.isState((short) 3)) screen.setState((short) 2);
                PlatformDC.get().getPlayer().resumeAll();
            }
            case MessageChannels.QUICK_END_INVOKE -> {
                if (screen.isState((short) 2)) {
                    end();
                }
            }
        }
        return false;
    }

    boolean reachTarget() {
        return scoreLogic.getScore() >= targetScore;
    }

    @Override
    public long getScore() {
        return scoreLogic.getScore();
    }

    @Override
    public long getBestScore() {
        return 0;
    }

    @Override
    public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {

    }

    @Override
    public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
        fixture.setUserData(spinnerActor);
    }

    @Override
    public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {
        bodyDef.linearVelocity.x = toPhy(x_speed_pix);
    }

    @Override
    public void postLoadBody(BodyData bodyData, Body body) {

    }

    @Override
    public void finished(WorldData worldData, World world, Box2dLoader loader) {

    }

    @Override
    public void init(WorldData w, World world) {

    }

    void startRevive() {
        // After three revives the level ends at once. State 2 is set first because end only acts
        // in state 2. Otherwise the next price is taken, the count is raised, and a ReviveLayer is
        // shown with this layer as its listener.
        if (revive_count >= reviving_cost.length) {
            screen.setState((short) 2);
            end();
            return;
        }

        short price = reviving_cost[revive_count++];
        screen.setState((short) 8);
        ReviveLayer layer = new ReviveLayer();
        layer.setListener(this);
        layer.setup(price);
        screen.ui_stage.addActor(layer);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Returns the layer itself when no child is hit, so a tap anywhere reaches FlappyListener.
        Actor hit = super.hit(x, y, touchable);
        return hit == null ? this : hit;
    }

    @Override
    public void revive() {
        do_revive();
        // State 9 holds the world still, since act steps nothing in it, until the next tap
        // switches back to state 2.
        screen.setState((short) 9);
        PlatformUtils.flurry(FlurryMessage.make("FLAPPY_LEVEL", "REVIVE", ""+revive_count));
    }

    boolean hasReviveCount() {
        return revive_count < reviving_cost.length;
    }

    /** Set by end() before the level upgrade: a clear of the stored level is a first clear. */
    boolean is_first_clear;

    /**
     * A failed level stores a null reward. Success pays the level reward times the equipped
     * spinner's coin factor, truncated, or half of that in integer division unless it is a first
     * clear. Example: 100 × 1.5 gives 150 on a first clear and 75 afterwards.
     */
    void putReward(Bundle mail) {
        boolean b = reachTarget();
        if (b == false) {
            mail.put("reward", null);
            return;
        }

        Settings s = PlatformDC.get().getSettings();

        int reward = levelData.getReward();
        int equipSpinnerIndex = s.getEquipIndex();
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(equipSpinnerIndex);
        float factor = spinnerData.getCoinOutputFactor();
        int real_reward = (int)(reward * factor);

        mail.put("reward", is_first_clear ? real_reward : real_reward / 2);
    }

    @Override
    public void reviveFailed() {
        // Returns to state 2 so that end can run.
        screen.setState((short) 2);
        end();
    }

    /**
     * Accepts one pointer at a time, and only in states 1, 2 and 9. Each accepted tap sets the
     * spinner's upward velocity, moves state 9 back to 2, and starts the level when in state 1.
     */
    class FlappyListener extends InputListener {
        long startTime;
        float startStageX, startStageY;
        int ptr = -1;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (ptr != -1) {
                return false;
            }

            if (!screen.isStateAny((short) 2, (short) 1, (short) 9))
                return false;

            if (screen.isState((short) 9)) {
                screen.setState((short) 2);
            }
            ptr = pointer;

            // 覆盖当前速度
            Body bd = spinner.getBody();
            // An impulse of mass·(10 − vy) makes vy exactly 10 m/s; falling at -6 m/s needs a
            // change of 16.
            float dy = Jump_Velocity - bd.getLinearVelocity().y;
            float p = bd.getMass() * dy;
            v2.set(0, p);
            Vector2 ct = bd.getWorldCenter();
            bd.applyLinearImpulse(v2, ct, true);

            if (screen.isState((short) 1)) {
                onStart();
            }

            PlatformDC.get().getPlayer().play(5);
            // Returning true makes this listener receive touchUp, which frees the pointer slot.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            ptr = -1;
        }
    }

    /**
     * Spins at 1999 degrees per second in states 1, 2, 6, 7 and 9, and draws the spinner through
     * its drawer at this rotation.
     */
    class SpinnerActor extends Actor {
        @Override
        public void act(float delta) {
            super.act(delta);
            if (!screen.isStateAny((short) 2, (short) 1, (short) 9, (short) 6, (short) 7))
                return;
            float v = 1999;
            setRotation(getRotation() + v * delta);
        }

        @Override
        public void draw(Batch ssb, float parentAlpha) {
            spinner.getDrawer().draw(ssb, parentAlpha, spinnerActor.getRotation());
        }
    }
}
