/*
 * Runs a vertical climbing round on a Box2D world scaled at 60 pixels per metre. setup builds the
 * world, a pair of side walls, the spinner and a first run of sticks, then attaches a swipe
 * listener. Each frame in state 2, act steps physics at a fixed rate, scrolls the camera, recycles
 * sticks and walls, and checks the score. The contact callbacks let the spinner pass up through
 * sticks and land on them from above, and jumpState_ gates when a new swipe is accepted. A fall
 * below the view offers a paid revive or ends the round, and analytics and hub messages report
 * entry, start and end.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.utils.Selector;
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
import com.misalix.rube.WorldData;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.Spinner;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.SpinningSound;
import com.misalix.spinner.ui.ReviveLayer;

import misalix.core.base.ThreePatchDrawable;

import java.util.List;

/**
 * A scene2d group that also serves as loader hook, contact listener, hub listener and revive
 * listener, so every physics and message callback lands here. Pixel values are body positions in
 * metres times phy2pix.
 */
public class JumpLayer extends Group implements GameLayer, Box2dLoader.Hook, ContactListener, Disposable,
        Hub.Listener<Bundle>, ReviveLayer.ReviveListener
{
    /**
     * Holds the state number that every input and update check reads, and the ui_stage that
     * receives the extra UI and the revive dialog.
     */
    JumpScreen screen;
    Settings settings;

    /**
     * Created in initWorld; dispose sets it to null so that a second dispose does nothing.
     */
    World world;
    Box2DDebugRenderer renderer = new Box2DDebugRenderer();
    Matrix4 M = new Matrix4();
    /**
     * Pixels per metre; for example 300 px is 5 m and 240 px is 4 m.
     */
    public final static float phy2pix = 60;
    /**
     * Reused by addStickAlpha, so each call overwrites the keys of the previous one.
     */
    final Bundle bundle = new Bundle();
    BodyDef bodyDef = new BodyDef();
    /**
     * Mutated by addBoardAt for each wall; the right wall reuses the left wall's settings with
     * only x changed.
     */
    BodyDef boardDef = new BodyDef();
    // libGDX 1.x loads the Box2D natives with the first World; this shape is made before it.
    static { Box2D.init(); }
    /**
     * One shape is reset with setAsBox before each use and shared with the stick builder; dispose
     * releases it.
     */
    PolygonShape polygonShape = new PolygonShape();
    SpinnerData spinnerData;
    Spinner spinner;
    JumpLevelData levelData;
    /**
     * Scratch vector shared by touchUp, getSpinnerPositionPix, initWorld, initSpinner and
     * do_revive, so a caller must not keep its value across another of these calls.
     */
    Vector2 v2 = new Vector2();

    /**
     * Marker whose identity tags wall fixtures; contact code compares user data against it with
     * ==.
     */
    final Object groundData = new Object();
    /**
     * Spinner velocity captured when it starts touching a wall, which endContactBoard then
     * mirrors.
     */
    final Vector2 touchVelocity = new Vector2();
    /**
     * Last swipe speed in px/s, recorded before the swipe vector is normalised.
     */
    private float touchSpeed;

    /**
     * Swipe-speed breakpoints in px/s for vToI; they must ascend and match i_points in length.
     */
    float[] v_points = new float[] {
            300, 800, 1000, 1600, 2000, 2400, 2700, 3000
    };

    /**
     * Impulse magnitudes paired index by index with v_points.
     */
    float[] i_points = new float[] {
            40,     60,     70,     80,     85,     88,     92,      100
    };

    /**
     * Indexes into stick_drawables; the add order in init_stick_drawables must stay white, yellow,
     * red, green to match.
     */
    public static final short STICK_WHITE = 0;
    public static final short STICK_YELLOW = 1;
    public static final short STICK_RED = 2;
    public static final short STICK_GREEN = 3;

    /**
     * Grows only while act runs in state 2.
     */
    float running_time = 0;
    JumpScoreLogic scoreLogic;
    /**
     * Camera target in pixels; getDestCameraY only ever raises it.
     */
    float dest_camera_y = 400;
    float scroll_speed = 60;  //liquid rise up speed
    /**
     * Moving stick that the spinner last touched; syncToPlat drags the spinner with it until the
     * vertical offset leaves range.
     */
    StickMoveX plat_stick = null;

    /**
     * Defers onEnter to the first act, when the group has a stage; the action returns true, so it
     * runs once and is removed.
     */
    JumpLayer(JumpScreen screen) {
        super();
        this.screen = screen;
        addAction(new Action(){
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    @Override
    public void init(WorldData wd, World world) {
    }

    @Override
    public void finished(WorldData wd, World world, Box2dLoader loader) {
    }

    //for ground
    private boolean checkBoard(Contact contact) {
        Fixture f1 = contact.getFixtureA(), f2;
        if (f1 == null || f1.getUserData() == groundData ) {
            contact.setEnabled(false);
            return true;
        }

        f2 = contact.getFixtureB();
        if (f2 == null || f2.getUserData() == groundData ) {
            contact.setEnabled(false);
            return true;
        }
        return false;
    }

    @Override
    public void preLoadBody(BodyData data, BodyDef def) {
        // The spinner body becomes a bullet, for continuous collision against thin sticks, with
        // fixed rotation, so its spin is only the drawn rotation of SpinnerActor.
        if (data.getName().equals("spin")) {
            def.bullet = true;
            def.fixedRotation = true;
            def.angle = 0;
        }
    }

    @Override
    public void postLoadBody(BodyData data, Body body) {
        // Replaces the loaded inertia with the value from the equipped SpinnerData and tags the
        // body with the spinner.
        if (data.getName().equals("spin")) {
            MassData ms = body.getMassData();
            ms.I = spinnerData.getInertia();
            body.setMassData(ms);
            body.setUserData(spinner);
        }
    }

    @Override
    public void preLoadFixture(FixtureData data, FixtureDef def) {
    }

    @Override
    public void postLoadFixture(FixtureData data, Fixture fixture) {
        // Every loaded fixture is tagged with spinnerActor, which is how beginContact and
        // endContact recognise the spinner.
        fixture.setUserData(spinnerActor);
    }

    /**
     * Tracks one pointer at a time from press to release and turns the swipe into a single linear
     * impulse on the spinner.
     */
    class JumpListener extends InputListener
    {
        long startTime;
        float startStageX, startStageY;
        int ptr = -1;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A second finger is refused while ptr holds the first one.
            if (ptr != -1) return false;
            if (!canJump()) return false;
            // Presses count only in states 2, 1 and 9; a press in state 9, after a revive, puts
            // play back in state 2.
            if (!(screen.isStateAny((short) 2, (short) 1, (short) 9)))
                return false;
            if (screen.isState((short) 9)) {
                screen.setState((short) 2);
            }
            ptr = pointer;
            startStageX  = event.getStageX();
            startStageY  = event.getStageY();
            startTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Cleared before any early return so that the next press is accepted.
            ptr = -1;
            float dx = event.getStageX() - startStageX;
            float dy = event.getStageY() - startStageY;
            // Swipe velocity in stage pixels per second, measured from press to release. For
            // example, 300 px in 0.25 s gives 1200 px/s. Press and release handled in one frame
            // count as one millisecond apart.
            float dt = Math.max(1, System.currentTimeMillis() - startTime) / 1000f;
            final float touchVX = dx/dt;
            final float touchVY = dy/dt;
            v2.set(touchVX, touchVY);
            // Order matters. The swipe is first turned into an impulse in place, then
            // guardFirstTime may reject or replace it, and only then is it applied.
            touchSpeedToImpulse(v2);
            // A rejected first swipe leaves the spinner untouched and the screen in state 1.
            if (!guardFirstTime(v2)) return;
            Body body = spinner.getBody();
            Vector2 p1 = body.getWorldCenter();
            body.applyLinearImpulse(v2, p1, true);
            // Blocks further jumps until poll_jump or a stick contact finds the spinner resting
            // again.
            jumpState_ = JUMP_STATE_JUMPING;
            // The first accepted swipe in state 1 starts the round.
            if (screen.isState((short) 1)) {
                onStart();
            }
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
        }

        /**
         * Records the speed, normalises v in place and scales it to vToI(speed); a zero swipe
         * stays a zero vector because nor leaves it unchanged.
         */
        public Vector2 touchSpeedToImpulse(Vector2 v) {
            float speed = v.len();
            touchSpeed = speed;
            return v.nor().scl(vToI(speed));
        }
    } // ~JumpListener

    class SpinnerActor extends Actor
    {
        float rotateSpeed = 1757;
        @Override
        public void act(float delta) {
            super.act(delta);
            // Runs in every state, so a moving stick keeps carrying the spinner even outside play.
            syncToPlat();
            if (screen.isStateAny((short) 2, (short) 1, (short) 9)) {
                setRotation(getRotation() + rotateSpeed * delta);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            spinner.getDrawer().draw(batch, parentAlpha, spinnerActor.getRotation());
        }
    };
    final SpinnerActor spinnerActor = new SpinnerActor();

    /**
     * scoreLogic is only created at the end of setup, so this cannot be called before it.
     */
    @Override
    public long getScore() {
        return scoreLogic.getScore();
    }

    @Override
    public long getBestScore() {
        return 0;
    }

    /**
     * Returns the shared v2 itself, in pixels; copy it before another call reuses v2.
     */
    Vector2 getSpinnerPositionPix() {
        Body b = spinner.getBody();
        return v2.set(b.getPosition()).scl(phy2pix);
    }

    JumpLevelData getLevelData() {
        return levelData;
    }

    float getTouchSpeed() {
        return touchSpeed;
    }

    /**
     * Physics and fall checks run before the children act; camera, sticks, walls and score follow,
     * and all of them only in state 2.
     */
    public void act(float delta) {
        boolean playing = screen.isState((short) 2);
        if (playing) {
            checkSpinner(delta);
            update(delta);
        }
        super.act(delta);
        if (playing) {
            updateCamera2(delta);
            tryUpdateStick();
            updateBoard();
            running_time += delta;
            updateScore(delta);
        }
    }

    boolean reachTarget() {
        return targetScore() <= getScore();
    }

    /**
     * Enters state 9, in which the next accepted press resumes state 2, and restarts the spinning
     * sound.
     */
    @Override
    public void revive() {
        screen.setState((short) 9);
        do_revive();
        spinningSound.play();
        spinningSound.update(600);
        PlatformUtils.flurry(FlurryMessage.make("LAVA_LEVEL", "REVIVE", "" + revive_count));
    }

    @Override
    public void reviveFailed() {
        // end only acts in state 2, so that state is restored first to let the failure be
        // recorded.
        screen.setState((short) 2);
        end();
    }

    /**
     * Subscribes to the three channels that receiveMessage handles; dispose unsubscribes.
     */
    void onEnter() {
        addAdditionalUI(screen.ui_stage.getRoot());
        PlatformDC.get().getHub().subscribe(this, MessageChannels.QUICK_END_INVOKE, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
        PlatformUtils.flurry(FlurryMessage.make("LAVA_LEVEL", "ENTER", "" + lv()));
    }

    private static final short JUMP_STATE_READY = 1;
    private static final short JUMP_STATE_JUMPING = 2;
    /**
     * Counts revives offered and indexes reviving_cost.
     */
    int revive_count = 0;
    int jumpState_ = JUMP_STATE_READY;

    /**
     * Allows a jump only when ready and the spinner's pixel height plus 20 is below the view top
     * (camera y plus 400). For example, with the camera at 1000 the top is 1400, so a spinner at
     * 1390 px cannot jump.
     */
    boolean canJump() {
        if (jumpState_ != JUMP_STATE_READY) return false;
        Stage stage = getStage();
        if (stage == null) return false;
        Camera camera = stage.getCamera();
        if (camera == null) return false;
        return  camera.position.y + 400 >
                toPix(spinner.getBody().getPosition().y) + 20;
    }

    /**
     * Countdown that makes checkSpinner run on every fifth call: 4, 3, 2, 1 and 0 skip, then the
     * counter resets at -1.
     */
    int checking_count = 4;

    /**
     * Samples the spinner height in pixels for jump-end detection and starts a revive once it is
     * at or below the view bottom, camera y minus 400.
     */
    void checkSpinner(float delta) {
        if (checking_count-- > 0) return;
        checking_count = 4;

        if (!screen.isState((short) 2)) return;
        Stage stage = getStage();
        if (stage == null) return;
        Camera camera = stage.getCamera();
        if (camera == null) return;
        float h = spinner.getBody().getPosition().y;
        h = toPix(h);

        // This sample feeds the three-sample window that decides when a jump has ended.
        poll_jump(h);
        float y = camera.position.y;
        // spinner fell below the bottom of the view
        if (h - (y - 400) <= 0) {
            startRevive();
        }
    }

    /**
     * Last few sampled heights in whole pixels, used only while jumping.
     */
    ArrayQueue<Integer> check_jump_q = new ArrayQueue<Integer>();
    final int check_size = 3;

    /**
     * When ready, the window is emptied. While jumping, a full window of three samples gives dd =
     * |2*get(1) - get(0) - get(2)| / 3, so the jump ends when the height curve is nearly straight.
     * For example, 500, 510 and 520 give 0 and end it, while 500, 700 and 600 give 100 and keep it
     * going.
     */
    void poll_jump(float h) {
        if (jumpState_ == JUMP_STATE_READY) {
            check_jump_q.clear();
            return;
        }
        int hh = (int)h;
        if (check_jump_q.size() == check_size) {
            check_jump_q.pop();
        }
        check_jump_q.push(hh);
        if (check_jump_q.size() < check_size) return;

        int n = check_jump_q.size();
        float sum = 0;
        for (int i = 0; i < n; ++i) {
            sum += check_jump_q.get(i);
        }
        float avg = sum / n;
        float dd = Math.abs(2 * avg - (check_jump_q.get(0) + check_jump_q.get(n - 1)));
        if (dd < 20) {
            jumpState_ = JUMP_STATE_READY;
            check_jump_q.clear();
        }
    }

    void check_jump_state() {
    }

    /**
     * Sticks update before the step so that their new positions or velocities apply to it; the
     * step uses 10 velocity and 8 position iterations.
     */
    void updateFix(float delta) {
        for (StickActor stickActor : stickActors) {
            stickActor.update(delta);
        }
        world.step(delta, 10, 8);
    }

    void interpolate(float alpha) { }

    /**
     * Routes spinner contacts to the wall or stick handlers whichever fixture the spinner is on; a
     * contact without the spinner, such as stick against wall, is disabled.
     */
    @Override
    public void beginContact(Contact contact) {
        Fixture f1 = contact.getFixtureA();
        Fixture f2 = contact.getFixtureB();
        Object d1 = f1.getUserData();
        Object d2 = f2.getUserData();
        if (d1 instanceof SpinnerActor) {
            if (d2 == groundData) {
                beginContactBoard(contact, (SpinnerActor)d1, f2);
            } else if (d2 instanceof StickActor) {
                beginContactStick(contact, (SpinnerActor)d1, f2);
            }
        } else if (d2 instanceof SpinnerActor) {
            if (d1 == groundData) {
                beginContactBoard(contact, (SpinnerActor)d2, f1);
            } else if (d1 instanceof StickActor) {
                beginContactStick(contact, (SpinnerActor)d2, f1);
            }
        } else {
            contact.setEnabled(false);
        }
    }

    /**
     * Remembers a moving stick as the platform, or clears it for other kinds. It ends a jump when
     * the spinner centre is at least 1 m above the stick and falling slower than 35 m/s upward.
     * The contact is disabled while the spinner rises or is less than 0.5 m above, so it passes
     * through from below.
     */
    void beginContactStick(Contact contact, SpinnerActor spinnerActor, Fixture stickFixture) {
        System.out.printf("begin contact stick ...\n");
        StickActor stickActor = (StickActor)stickFixture.getUserData();
        plat_stick = stickActor instanceof StickMoveX ? (StickMoveX)stickActor : null;
        Body b1 = spinner.getBody();
        Body b2 = stickFixture.getBody();
        Vector2 p1 = b1.getPosition();
        Vector2 p2 = b2.getPosition();

        final float dv = b1.getPosition().y - b2.getPosition().y;

        final float height = toPhy(stickActor.stick.stick_height/2);
        if (dv >= 1f && jumpState_ == JUMP_STATE_JUMPING && b1.getLinearVelocity().y < 35) {
            jumpState_ = JUMP_STATE_READY;
        }
        final float delta_y = toPhy(stickActor.stick.stick_height);
        if (b1.getLinearVelocity().y > 0) {
            contact.setEnabled(false);
            return;
        }
        if (p1.y - p2.y < 0.5f) {
            contact.setEnabled(false);
        }
    }

    /**
     * Stores the arrival velocity that endContactBoard will reflect.
     */
    void beginContactBoard(Contact contact, SpinnerActor spinnerActor, Fixture boardFixture) {
        Body body = spinner.getBody();
        Vector2 p = body.getLinearVelocity();
        touchVelocity.set(p);
    }

    void setWorldListener() {
        world.setContactListener(this);
    }

    /**
     * After the swap f1 and d1 always describe the non-spinner fixture. A wall goes to
     * endContactBoard; anything else is treated as a stick.
     */
    @Override
    public void endContact(Contact contact) {
        Fixture f1 = contact.getFixtureA();
        Fixture f2 = contact.getFixtureB();
        if (f1 == null || f2 == null) return;
        Object d1 = f1.getUserData();
        Object d2 = f2.getUserData();
        if (d1 instanceof SpinnerActor) {
            f1 = f2;
            d1 = d2;
        } else if (!(d2 instanceof SpinnerActor)) return;
        if (d1 == groundData) {
            endContactBoard(contact, spinnerActor);
            return;
        }
        StickActor stickActor = (StickActor)d1;
        Body b1 = spinner.getBody();
        Body b2 = spinner.getBody();

        Vector2 p1 = b2.getLinearVelocity();
        float dv = spinner.getBody().getPosition().y - f1.getBody().getPosition().y;
        // Landing window in metres: with an 11 px stick, 11/2 is 5 in int division, so height =
        // 5/60 + 1 ≈ 1.083, and dv must lie between 0.95 and about 2.17.
        final float height = toPhy(stickActor.stick.stick_height/2) + 1f;
        if (dv >= 0.95f && dv <= height * 2 &&
                jumpState_ == JUMP_STATE_JUMPING && Math.abs(p1.y) < 5) {
            jumpState_ = JUMP_STATE_READY;
        }
        System.out.printf("dy=%f, height=%f, vy=%f\n", dv, height, b1.getLinearVelocity().y);
        // The sideways stop below only applies while leaving upward slower than 1 m/s with the
        // spinner centre inside the stick's half width.
        if (p1.y  <= 0) return;
        //dont push to side if touching body horizontally
        if (Math.abs(b1.getPosition().x - stickActor.stick.body.getPosition().x) >=
                toPhy(stickActor.stick.stick_width/2)) {
            return;
        }
        if (p1.y >= 1) return;
        final float mass = spinner.getMass();
        Vector2 p = b2.getWorldCenter();
        float fx = -mass * p1.x;
        float fy = 0;
        b2.applyLinearImpulse(fx, fy, p.x, p.y, true);
    }

    /**
     * Counts calls to getNextStickX so the first two sticks from it sit at x = 0.
     */
    int stick_index = 0;
    void end() {
        // Acts only in state 2 and leaves it: state 4 on success, 6 otherwise. Whether this is a
        // first clear is read from the stored level before the upgrade, for putReward.
        if (!screen.isState((short) 2)) return;
        Settings settings = PlatformDC.get().getSettings();
        boolean target = reachTarget();
        screen.setState(target ? (short) 4 : (short) 6);
        if (target) {
            firstFinish = settings.getLvJump() == lv();
            settings.tryUpgradeLvJump(lv());
        }
        onEnd();
        spinningSound.stop();
        PlatformUtils.flurry(FlurryMessage.make("LAVA_LEVEL", target ? "SUCCESS" : "FAIL", "" + lv()));
    }

    /**
     * Sets the spinner velocity to the stored arrival velocity with x mirrored and scaled by 0.7.
     * The impulse is mass times (target - current); for example, arrival vx 10 becomes -7 while vy
     * is kept. touchVelocity is changed in place and refilled at the next wall contact.
     */
    void endContactBoard(Contact contact, SpinnerActor spinnerActor) {
        Body spin = spinner.getBody();
        Vector2 p2 = spin.getLinearVelocity();
        Vector2 p1 = touchVelocity;
        p1.x = -p1.x * .7f;
        final float mass = spin.getMass();
        final Vector2 p2c = spin.getWorldCenter();
        spin.applyLinearImpulse(p1.sub(p2).scl(mass), p2c, true);
    }

    /**
     * Half-height in metres as passed to setAsBox, so each wall is 1 m wide and 80 m tall; walls
     * are stacked 80 m apart so the segments meet.
     */
    final float boardHeight = 40;
    final float boardWidth = 1;

    /**
     * Pixel y at which the next stick is placed; each placement raises it by 180 to 190.
     */
    float highest_y;

    /**
     * Adds a static wall pair with centres at x = ±4.5 m, so the inner faces sit at ±4 m, that is
     * ±240 px. Entries at the same index in leftBoard and rightBoard belong to the same pair.
     */
    void addBoardAt(float y) {
        BodyDef def = boardDef;
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(-4.5f, y);
        Body body = world.createBody(def);
        polygonShape.setAsBox(boardWidth/2, boardHeight);
        Fixture fixture = body.createFixture(polygonShape, 1);
        fixture.setFriction(0);
        fixture.setRestitution(0.5f);
        fixture.setUserData(groundData);
        leftBoard.add(body);
        System.out.printf("add ground at (%f, %f)\n", def.position.x, def.position.y);

        //right board
        def.position.x = 4.5f;
        body = world.createBody(def);
        polygonShape.setAsBox(boardWidth/2, boardHeight);
        fixture = body.createFixture(polygonShape, 1);
        fixture.setFriction(0);
        fixture.setRestitution(0.5f);
        fixture.setUserData(groundData);
        rightBoard.add(body);
        System.out.printf("add ground at (%f, %f)\n", def.position.x, def.position.y);
    }

    /**
     * 40 physics steps per second.
     */
    final float FIXED_TIME_STEP = 1/40f;

    void update(float delta) {
        updateBoxWorld(delta);
    }

    float acc = 0;
    /**
     * Same accumulator as updateBoxWorld but steps the world without updating sticks; both read
     * and write acc.
     */
    void update2(float delta) {
        acc += delta;
        while (acc >= FIXED_TIME_STEP) {
            world.step(FIXED_TIME_STEP, 10, 8);
            acc -= FIXED_TIME_STEP;
        }
    }

    /**
     * Runs as many fixed steps as the accumulated time allows and carries the rest. For example,
     * 0.06 s with acc at 0 gives two steps and leaves 0.01 s.
     */
    void updateBoxWorld(float delta) {
        acc += delta;
        while (acc >= FIXED_TIME_STEP) {
            acc -= FIXED_TIME_STEP;
            updateFix(FIXED_TIME_STEP);
            // Fraction of a step left over, from 0 up to just below 1.
            float alpha = acc / FIXED_TIME_STEP;
            interpolate(alpha);
        }
    }

    Array<Body> leftBoard = new Array<Body>();
    Array<Body> rightBoard = new Array<Body>();

    /**
     * Destroys wall pairs lying wholly below the view bottom and adds at most one pair per frame
     * on top. A new pair is added while the top pair's centre minus 80 m is below the view top.
     * For example, with a view top of 13.3 m, pairs appear at 80 and then 160 m, and stop once the
     * top centre is 160.
     */
    void updateBoard() {
        Stage stage = getStage();
        if (stage == null) return;
        Camera camera = stage.getCamera();
        if (camera == null) return;
        float y = camera.position.y;
        y = y - 400;
        y = y/phy2pix;
        int i = -1;
        for (i = 0; i < leftBoard.size; ++i) {
            if (leftBoard.get(i).getPosition().y + boardHeight > y) {
                break;
            }
        }
        //remove board before

        for (; --i >= 0; ) {
            world.destroyBody(leftBoard.get(i));
            world.destroyBody(rightBoard.get(i));
            leftBoard.removeIndex(i);
            rightBoard.removeIndex(i);
        }

        // If every pair fell below the view, no walls remain and none are added here.
        if (leftBoard.size == 0) return;
        y = leftBoard.get(leftBoard.size - 1).getPosition().y;

        float y1 = camera.position.y + 400;
        y1 = y1/phy2pix;
        if (y - boardHeight * 2 < y1) {
            addBoardAt(y + boardHeight * 2);
        }
    }

    /**
     * Moves the camera 30% of the way to the target each frame; for example, from 400 toward 500
     * it goes to 430.
     */
    void updateCamera2(float delta) {
        float dy = getDestCameraY(delta);
        Stage stage = getStage();
        if (stage == null) return;
        Camera camera = stage.getCamera();
        Vector3 p = camera.position;
        final float gold = 0.3f;
        p.y = p.y * (1 - gold) + dy * gold;
    }

    /**
     * Raises the target by scroll_speed times delta and never lets it fall below spinner pixel y
     * minus 800. For example, a spinner at 30 m (1800 px) holds the target at 1000 or more.
     */
    float getDestCameraY(float delta) {
        float dy = dest_camera_y;
        dy += scroll_speed * delta;
        float dat = spinner.getBody().getPosition().y * phy2pix - 800;
        dy = Math.max(dy, dat);
        return dest_camera_y = dy;
    }

    /**
     * Repeats the one-way stick rule after solving: it disables the contact while the spinner
     * rises or is under 0.5 m above the stick, marks landing, and cancels the spinner's horizontal
     * velocity while its centre is within the stick's half width.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        StickActor stickActor = getStickActor(contact);
        if (stickActor == null) return;
        Body spin = spinner.getBody();
        Stick stick = stickActor.getStick();
        Body body = stick.body;

        final int stick_h = stickActor.stick.stick_height;
        Vector2 p1 = spin.getLinearVelocity();
        if (p1.y > 0) {
            contact.setEnabled(false);
            return;
        }

        Vector2 p2 = spin.getPosition();
        Vector2 p3 = body.getPosition();

        float dy = p2.y - p3.y;
        if (dy >= 1f && jumpState_ == JUMP_STATE_JUMPING && spin.getLinearVelocity().y < 35) {
            jumpState_ = JUMP_STATE_READY;
        }
        if (dy < 0.5f) {
            contact.setEnabled(false);
            return;
        }

        //dont push to side if touching body horizontally
        //if touch by edges push
        if (Math.abs(p2.x - p3.x) >=  toPhy(stickActor.stick.stick_width/2)) {
            return;
        }
        Vector2 c = spin.getWorldCenter();
        final float vx = -spin.getMass() * p1.x;
        final float vy = 0;
        spin.getMass();
        spin.applyLinearImpulse(vx, vy, c.x, c.y, true);
    }

    /**
     * Fixture A is checked first; null when neither fixture carries a stick.
     */
    StickActor getStickActor(Contact contact) {
        Object d1 = contact.getFixtureA().getUserData();
        if (d1 instanceof StickActor) {
            return (StickActor) d1;
        }

        d1 = contact.getFixtureB().getUserData();
        if (d1 instanceof StickActor) {
            return (StickActor) d1;
        }
        return null;
    }

    float getI() {
        return vToI(touchSpeed);
    }

    /**
     * Maps swipe speed to impulse by linear interpolation between breakpoints, clamped to 40 below
     * 300 and 100 at or above 3000. For example, 1300 lies halfway between 1000 and 1600, giving
     * 70 + 10 * 0.5 = 75. Exactly 1000 gives 70 from either side, so the curve has no jumps.
     */
    float vToI(float v) {
        float[] v_p = v_points;
        float[] i_p = i_points;
        final int n = v_p.length;
        if (v < v_p[0]) {
            return i_p[0];
        }
        if (v >= v_p[n - 1]) {
            return i_p[n - 1];
        }
        for (int i = 1; i < n; ++i) {
            if (v <= v_p[i]) {
                float v0 = v_p[i - 1];
                float i0 = i_p[i - 1];
                float v1 = v_p[i];
                float i1 = i_p[i];
                float dv = v1 - v0;
                float portion = (v - v0) / dv;
                return i0 + (i1 - i0) * portion;
            }
        }
        return i_p[n - 1];
    }

    /**
     * The "lv" entry must be present; a level past the end of the list uses the last entry.
     */
    void init_params(Bundle params) {
        int lv = params.get("lv", Integer.class);
        List<JumpLevelData> list = PlatformDC.get().getLavaLevelDataList();
        levelData = list.get(lv < list.size() ? lv : list.size() - 1);
        highest_y = 120;
    }

    /**
     * Needs setup to have run, because targetScore reads the spinner; onEnter calls it from the
     * first act. The stage label shows lv + 1.
     */
    void addAdditionalUI(Group root) {
        addLava();
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        long targetScore = targetScore();
        Helper.addTargetScore(root, atlas, targetScore);
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        Helper.add(root, stage_value = new FontActor(bmf, "STAGE " + (lv() + 1)), 240, 95);
        stage_value.setScale(1.15f);
        stage_value.setColor(254/255f, 213/255f, 130/255f, 1);
    }

    /**
     * Both lava animations loop on the UI stage rather than in this group, so the game camera does
     * not move them.
     */
    void addLava() {
        TextureAtlas texture_atlas = Utils.load_get("spine/lava.atlas");
        SkeletonBinary skeletonBinary = new SkeletonBinary(texture_atlas);
        SkeletonData skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("spine/lavaDots.skel"));
        SkeletonActor skeletonActor = new SkeletonActor(skeletonData);
        skeletonActor.setMode(SkeletonActor.BatchMode.MODE_POLYGON_SPRITE_BATCH);
        skeletonActor.getAnimationState().setAnimation(0, "animation", true);
        screen.ui_stage.addActor(skeletonActor);
        skeletonActor.setPosition(240, 0);

        skeletonBinary = new SkeletonBinary(texture_atlas);
        skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("spine/lava.skel"));
        skeletonActor = new SkeletonActor(skeletonData);
        skeletonActor.setMode(SkeletonActor.BatchMode.MODE_POLYGON_SPRITE_BATCH);
        skeletonActor.getAnimationState().setAnimation(0, "animation2", true);
        screen.ui_stage.addActor(skeletonActor);
        skeletonActor.setPosition(240, -100);
    }

    FontActor stage_value;

    void initBoard() {
        addBoardAt(0);
    }

    /**
     * The equipped index selects the spinner data; the body starts at (0, 300 px), i.e. (0, 5 m).
     */
    void initSpinner() {
        Settings settings = PlatformDC.get().getSettings();
        int idx = settings.getEquipIndex();
        List<SpinnerData> spinnerDatas = PlatformDC.get().getSpinnerDataArray();
        spinnerData = spinnerDatas.get(idx);
        final float xd = 0;
        Vector2 p = v2.set(xd, 300f).scl(1/phy2pix);   //with 60 pixel/metre
        spinner = Spinner.create(spinnerData, world, p, phy2pix, this);
        spinner.getBody().setUserData(spinner);
        addActor(spinnerActor);
    }

    /**
     * Lays a full-width stick 1.2 m below the spinner, then up to ten more. The first three are
     * static; the rest come from the selector, stopping once highest_y passes 1000. For example,
     * from 5 m the line sits at 228 px and the next stick at about 433 px.
     */
    void initSticks() {
        highest_y = toPix(spinner.getBody().getPosition().y - 1.2f);
        addStickStaticLine();
        update_highest_y();
        highest_y += 20;

        for (int i = 0; i < 10; ++i) {
            if (i < 3) {
                addStickStatic();
                update_highest_y();
            } else {
                addStick();
            }
            if (highest_y > 1000) break;
        }
    }

    /**
     * MathUtils.random with ints includes both ends, so gaps are 180 to 190 px.
     */
    void update_highest_y() {
        final int MIN_GAP = 180;
        final int MAX_GAP = 190;
        highest_y += MathUtils.random(MIN_GAP, MAX_GAP);
    }

    /**
     * Runs before each solve of a stick contact. It drops stick-wall contacts, lets a rising or
     * low spinner pass through, and otherwise zeroes the spinner's horizontal velocity while its
     * centre is within the stick's half width, so it does not slide off.
     */
    @Override
    public void preSolve(Contact c, Manifold m) {
        StickActor stickActor;
        stickActor = getStickActor(c);
        if (stickActor == null) return;
        if (checkBoard(c)) return;

        Body b1 = spinner.getBody();
        Body b2 = stickActor.getStick().body;
        final float stick_h = stickActor.stick.stick_height;
        Vector2 p1 = b1.getLinearVelocity();
        if (p1.y > 0) {
            c.setEnabled(false);
            return;
        }
        Vector2 p2 = b1.getPosition();
        Vector2 p3 = b2.getPosition();
        if (p2.y - p3.y < 0.5f) {
            c.setEnabled(false);
            return;
        }


        if (Math.abs(p2.x - p3.x) >= toPhy(stickActor.stick.stick_width/2)) {
            return;
        }

        Vector2 center = b1.getWorldCenter();
        float vx = -b1.getMass() * p1.x;
        float vy = 0;
        b1.getMass();
        b1.applyLinearImpulse(vx, vy, center.x, center.y, true);
    }

    /**
     * Filled in the order of the STICK_ constants.
     */
    Array<ThreePatchDrawable> stick_drawables = new Array<ThreePatchDrawable>();
    void init_stick_drawables() {
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        ThreePatchDrawable white = new ThreePatchDrawable(atlas.findRegion("stickW"), 18, 18);
        ThreePatchDrawable yellow = new ThreePatchDrawable(atlas.findRegion("stickY"), 18, 18);
        ThreePatchDrawable green = new ThreePatchDrawable(atlas.findRegion("stickG"), 18, 18);
        ThreePatchDrawable red = new ThreePatchDrawable(atlas.findRegion("stickR"), 18, 18);
        stick_drawables.add(white);
        stick_drawables.add(yellow);
        stick_drawables.add(red);
        stick_drawables.add(green);
    }

    /**
     * Gravity of -80 m/s², with body sleeping turned off.
     */
    void initWorld(Bundle params) {
        world = new World(v2.set(0, -80), false);
        world.setAutoClearForces(true);
    }
    int cc = 0;
    /**
     * Kept from lowest to highest: sticks are added as highest_y rises, and tryUpdateStick removes
     * from the front.
     */
    Array<StickActor> stickActors = new Array<StickActor>();

    /**
     * Selector index 0 adds a static stick, 1 a horizontally moving one and 2 a fading one. Any
     * other index adds nothing and leaves highest_y unchanged, so the next attempt uses the same
     * height.
     */
    void addStick() {
        int index = selector.select();
        switch (index) {
            case 0:
                addStickStatic();
                break;
            case 1:
                addStickMoveX();
                break;
            case 2:
                addStickAlpha();
                break;
            default:
                return;
        }
        update_highest_y();
    }

    Selector selector;

    /**
     * The level's integer weights go to the Selector in the order of addStick's cases.
     */
    void init_level_data() {
        scroll_speed = levelData.getScrollSpeed();

        int[] delta_prob = levelData.stick_type_prob;
        float[] prob = new float[delta_prob.length];
        for (int i = 0; i < prob.length; ++i) {
            prob[i] = delta_prob[i];
        }
        selector = new Selector(prob);
    }

    // keeps a stick from leaving too narrow a gap to the side walls
    float safeX(float stickX, float stickWidthPix) {
        float CORRECTION = 0.1f;
        float SCREEN_W_PHY = toPhy(240);
        float wallGap = SCREEN_W_PHY - 1f;
        float minWallGap = SCREEN_W_PHY - 2f;
        float width2Phy = toPhy(stickWidthPix/2);
        float w = minWallGap - CORRECTION;
        float w_max = wallGap + CORRECTION;
        float xPhy = toPhy(stickX);
        if (Math.abs(xPhy) + width2Phy <= w ||
                Math.abs(xPhy) + width2Phy >= w_max)
        {
            return stickX;
        }
        if (Math.abs(xPhy) + width2Phy > (w + w_max)/2)  {
            w = toPix(w_max);
            return xPhy > 0 ? (w - stickWidthPix/2) : (-w + stickWidthPix/2);
        } else {
            w = toPix(w);
            return xPhy > 0 ? (w - stickWidthPix/2) : (-w + stickWidthPix/2);
        }
    }

    /**
     * Timings are in milliseconds and become seconds in addStickAlpha(Bundle): 1.0, 0.8, 4.0 and
     * 0.8.
     */
    void addStickAlpha() {
        Bundle b = bundle;
        int stickX = getNextStickX();
        int stickWidth = 160 + MathUtils.random(0, 40);
        b.put("x", (int)safeX(stickX, stickWidth)).put("width", stickWidth)
                .put("a0", 1000).put("a01", 800).put("a1", 4000).put("a10", 800);
        addStickAlpha(b);
    }

    /**
     * Unlike the static and fading sticks, x skips safeX; range and speed are in pixels and
     * converted to metres later.
     */
    void addStickMoveX() {
        Bundle b = new Bundle();
        int stickX = getNextStickX();
        int stickWidth = 160 + MathUtils.random(0, 40);
        int range = 100;
        int speed = 80;

        b.put("width", stickWidth).put("x", stickX).put("range", range).put("speed", speed);
        addStickMoveX(b);
    }

    /**
     * First two calls give 0, then a uniform integer from -150 to 150.
     */
    int getNextStickX() {
        int stickX;
        if (stick_index++ < 2) {
            stickX = 0;
        } else {
            stickX = - 150 + MathUtils.random(0, 300);
        }
        return stickX;
    }

    /**
     * Vertical mover built like the horizontal one, with its centre height, range and speed
     * converted to metres and the green drawable.
     */
    void addStickMoveY(Bundle b) {
        float x = b.get("x", Integer.class);
        float width = b.get("width", Integer.class);
        int range = b.get("range", Integer.class);
        int speed = b.get("speed", Integer.class);
        StickMoveY stickActor;
        stickActor = (StickMoveY) new Stick.Builder().phy2pix(phy2pix)
                .position(x, highest_y)
                .size(width, 11)
                .gravityScale(0).mass(1)
                .owner(new StickMoveY())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(STICK_GREEN), world, bodyDef, polygonShape);
        stickActor.stick = stickActor.getObject(Stick.class.getSimpleName(), Stick.class);
        final Body body = stickActor.stick.body;
        stickActor.range_phy = toPhy(range);
        stickActor.initY_phy = toPhy(highest_y);
        stickActor.speedValue = toPhy(speed);
        MassData ms = body.getMassData();
        ms.mass = 1;
        body.setMassData(ms);
        setStickUserData(stickActor);
        stickActors.add(stickActor);
        addActor(stickActor);
        spinnerActor.toFront();
    }

    /**
     * Same vertical mover with fixed 20 px range and 50 px speed.
     */
    void addStickMoveY(float x, float width) {
        StickMoveY stickActor;
        stickActor = (StickMoveY) new Stick.Builder().phy2pix(phy2pix)
                .position(x, highest_y)
                .size(width, 11)
                .gravityScale(0).mass(1)
                .owner(new StickMoveY())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(STICK_GREEN), world, bodyDef, polygonShape);
        stickActor.stick = stickActor.getObject(Stick.class.getSimpleName(), Stick.class);
        final Body body = stickActor.stick.body;
        final float speed = 50;
        final int range = 20;
        stickActor.range_phy = toPhy(range);
        stickActor.initY_phy = toPhy(highest_y);
        stickActor.speedValue = toPhy(speed);
        MassData ms = body.getMassData();
        ms.mass = 1;
        body.setMassData(ms);
        setStickUserData(stickActor);
        stickActors.add(stickActor);
        addActor(stickActor);
        spinnerActor.toFront();
    }

    /**
     * Contact handling finds the stick through this user data, set on the body and on its first
     * fixture only.
     */
    void setStickUserData(StickActor stickActor) {
        Body body = stickActor.stick.body;
        body.setUserData(stickActor);
        Array<Fixture> fixtureList = body.getFixtureList();
        Fixture fix = fixtureList.get(0);
        fix.setUserData(stickActor);
    }

    /**
     * The fixture gets friction 100, and the start x and range are stored in metres for the
     * stick's own motion.
     */
    void addStickMoveX(Bundle b) {
        float x = b.get("x", Integer.class);
        float width = b.get("width", Integer.class);
        int range = b.get("range", Integer.class);
        int speed = b.get("speed", Integer.class);
        StickMoveX stickActor;
        stickActor = (StickMoveX) new Stick.Builder().phy2pix(phy2pix)
                .position(x, highest_y)
                .size(width, 11)
                .gravityScale(0).mass(1)
                .owner(new StickMoveX())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(STICK_YELLOW), world, bodyDef, polygonShape);
        stickActor.stick = stickActor.getObject(Stick.class.getSimpleName(), Stick.class);
        final Body body = stickActor.stick.body;
        Fixture fixture = body.getFixtureList().get(0);
        fixture.setFriction(100);
        stickActor.range_phy = toPhy(range);
        stickActor.initX_phy = toPhy(x);
        stickActor.speedValue = toPhy(speed);
        MassData ms = body.getMassData();
        ms.mass = 1;
        body.setMassData(ms);
        setStickUserData(stickActor);
        stickActors.add(stickActor);
        addActor(stickActor);
        spinnerActor.toFront();
    }

    void addStickAlpha(Bundle b) {
        float x = b.get("x", Integer.class);
        float width = b.get("width", Integer.class);
        StickAlpha stickActor;
        stickActor = (StickAlpha) new Stick.Builder().phy2pix(phy2pix)
                .position(x, highest_y)
                .size(width, 11)
                .gravityScale(0)
                .owner(new StickAlpha())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(STICK_RED), world, bodyDef, polygonShape);
        // Must be set before randomState and setStickUserData, which read or use it.
        stickActor.stick = stickActor.getObject(Stick.class.getSimpleName(), Stick.class);
        stickActor.randomState();
        setStickUserData(stickActor);
        float a0 = b.get("a0", Integer.class)/1000f;
        float a01 = b.get("a01", Integer.class)/1000f;
        float a1 = b.get("a1", Integer.class)/1000f;
        float a10 = b.get("a10", Integer.class)/1000f;
        stickActor.setTimes(a0, a01, a1, a10);
        stickActors.add(stickActor);
        addActor(stickActor);
        spinnerActor.toFront();
    }

    /**
     * Builds a static stick at an explicit height without adding it to stickActors or the group;
     * the caller does that.
     */
    StickActorStatic buildStickStatic(float x, float y, float width, int stick_index) {
        StickActorStatic stick;
        stick = (StickActorStatic) new Stick.Builder().phy2pix(phy2pix)
                .position(x, y)
                .size(width, 11)
                .gravityScale(0)
                .owner(new StickActorStatic())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(stick_index), world,  bodyDef, polygonShape);
        stick.stick = stick.getObject(Stick.class.getSimpleName(), Stick.class);
        setStickUserData(stick);
        return stick;
    }

    void addStickStatic() {
        int stickX = getNextStickX();
        int stickWidth = 160 + MathUtils.random(0, 40);
        // Truncated to whole pixels after the wall-gap snap.
        float x = (int) safeX(stickX, stickWidth);
        float width = stickWidth;
        addStickStatic(x, width, STICK_GREEN);
    }

    /**
     * Places the stick at highest_y and brings the spinner to the front so it draws above every
     * stick.
     */
    void addStickStatic(float x, float width, int stick_index) {
        StickActorStatic stickActor = (StickActorStatic) new Stick.Builder().phy2pix(phy2pix)
                .position(x, highest_y)
                .size(width, 11)
                .gravityScale(0)
                .owner(new StickActorStatic())
                .bodyType(BodyDef.BodyType.KinematicBody).fixRotation(true)
                .build(stick_drawables.get(stick_index), world, bodyDef, polygonShape);
        stickActor.stick = stickActor.getObject(Stick.class.getSimpleName(), Stick.class);
        setStickUserData(stickActor);
        stickActors.add(stickActor);
        addActor(stickActor);
        spinnerActor.toFront();
    }

    /**
     * 480 px wide at x = 0, exactly spanning the inner wall faces at ±240 px.
     */
    void addStickStaticLine() {
        addStickStatic(0, 480, STICK_GREEN);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * A miss on every child still returns this group, so the swipe listener gets presses anywhere
     * on the stage.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        return  actor == null ? this : actor;
    }

    int lv() {
        return levelData.lv();
    }

    /**
     * Broadcasts the start, logs analytics, enters state 2 and fades the stage label out over one
     * second.
     */
    void onStart() {
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.START_GAME);
        Settings settings = PlatformDC.get().getSettings();
        PlatformUtils.flurry(FlurryMessage.level("level_start", settings.lv()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "play_mode", "climb_level"));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "spinner", "idx_" + settings.getEquipIndex()));

        PlatformDC.get().getUnlockOptimizer().tryUpdate();
        screen.setState((short) 2);
        spinningSound.play();
        spinningSound.update(600);
        stage_value.addAction(Actions.alpha(0, 1f));
    }

    /**
     * Sum of the level target and the equipped spinner's mission value.
     */
    long targetScore() {
        return levelData.getTargetScore() + spinner.getSpinnerData().getMissionValue();
    }

    /**
     * The success flag is taken now, and the END_GAME message is sent 0.02 s later with level,
     * result, title key and reward in the shared platform bundle.
     */
    void onEnd() {
        Settings settings = PlatformDC.get().getSettings();
        settings.incPlayCount();
        PlatformDC.get().getPlayer().stopSound(0);
        final boolean ok = reachTarget();
        Action action = Actions.delay(0.02f, new Action() {
            @Override
            public boolean act(float delta) {
                Bundle b = PlatformDC.get().getBundle().clear();
                b.i = lv();
                b.b = ok;
                b.put("G-title", "titleJump");
                putReward(b);
                PlatformDC.get().getHub().sendMessage(b, MessageChannels.END_GAME);
                return true;
            }
        });
        addAction(action);
    }

    /** Set by end() before the level upgrade: a clear of the stored level is a first clear. */
    boolean firstFinish;

    void putReward(Bundle bundle) {
        if (reachTarget()) {
            Settings settings = PlatformDC.get().getSettings();
            // A repeat clear halves the reward with integer division; e.g. 100 with factor 1.5
            // gives 150, or 75.
            int reward = levelData.getReward();
            int equipIndex = settings.getEquipIndex();
            List<SpinnerData> spinnerDatas = PlatformDC.get().getSpinnerDataArray();
            SpinnerData spinnerData = spinnerDatas.get(equipIndex);
            reward = (int) (reward * spinnerData.getCoinOutputFactor());
            bundle.put("reward", firstFinish ? reward : reward/2);
        } else {
            // A failed round carries a null reward under the same key.
            bundle.put("reward", null);
        }
    }

    @Override
    public boolean receiveMessage(int message, Bundle data) {
        // Messages are ignored once the layer is off the stage. Message 62 ends play, 22 pauses
        // play (state 2 to 3), and 21 resumes a pause (state 3 to 2); other states stay.
        if (getParent() == null) return false;
        switch (message) {
            case MessageChannels.QUICK_END_INVOKE:
                if (screen.isState((short) 2))
                    end();
                break;
            case MessageChannels.UI_PAUSE:
                if (screen.isState((short) 2)) screen.setState((short) 3);
                // Audio pauses and resumes whatever the current state.
                PlatformDC.get().getPlayer().pauseAll();
                break;
            case MessageChannels.UI_RESUME:
                if (screen.isState((short) 3)) screen.setState((short) 2);
                PlatformDC.get().getPlayer().resumeAll();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Replaces v with (50, 200) scaled to length 70, about (17.0, 67.9), and always accepts.
     */
    boolean debugGuard(Vector2 v) {
        Math.signum(v.x);
        v.set(50, 200);
        v.nor().scl(70);
        return true;
    }

    /**
     * Applies only in state 1. The impulse must point within 30 degrees of straight up and be at
     * least 70, which by vToI means a swipe of at least 1000 px/s; it is then replaced by (0, 75).
     * For example, (10, 100) is about 5.7 degrees off vertical.
     */
    boolean guardFirstTime(Vector2 v) {
        if (!screen.isState((short) 1)) return true;
        double angle = Math.abs(Math.atan2(v.y, v.x) - Math.PI / 2) * 180 / Math.PI;
        final float speed = v.len();
        if (angle < 30 && speed >= 70) {
            v.set(0, 75);
            return true;
        }
        return false;
    }

    /**
     * Price of each successive revive; once all three are used, a fall ends the round.
     */
    private short[] reviving_cost = new short[] { 100, 300, 500 };

    /**
     * The count rises when the offer is made, not when it is taken; the dialog reports back
     * through revive or reviveFailed.
     */
    void startRevive() {
        if (revive_count >= reviving_cost.length) {
            end();
            return;
        }
        short price = reviving_cost[revive_count++];
        screen.setState((short) 8);
        ReviveLayer reviveLayer = new ReviveLayer();
        reviveLayer.setListener(this);
        reviveLayer.setup(price);
        screen.ui_stage.addActor(reviveLayer);
        spinningSound.stop();
    }

    /**
     * Replaces the third stick in the list with a static green stick 160 to 200 px wide at x = 0
     * and the same height, and returns a point 1.2 m above it in v. At least three sticks must
     * exist.
     */
    Vector2 findRevivePosition(Vector2 v) {
        float screen_y_in_phy = toPhy(getStage().getCamera().position.y);
        v.set(0, screen_y_in_phy);
        Array<StickActor> list = stickActors;
        StickActor stickActor = list.get(2);
        float stick_y = stickActor.stick.body.getPosition().y;
        world.destroyBody(stickActor.stick.body);
        stickActor.remove();
        float stickWidth = 160 + MathUtils.random(0, 40);
        final float stick_y_pix = toPix(stick_y);
        stickActor = buildStickStatic(0, stick_y_pix, stickWidth, STICK_GREEN);
        list.set(2, stickActor);
        addActor(stickActor);
        stickActor.syncAll();
        final float REVIVE_HEIGHT_OFFSET = 1.2f;
        v.set(0, stick_y + REVIVE_HEIGHT_OFFSET);
        return v;
    }

    /**
     * The body is deactivated while it is moved so no contacts fire at the old or new spot; the
     * actor is updated with zero time and a jump is allowed again.
     */
    void do_revive() {
        Body b = spinner.getBody();
        b.setActive(false);
        Vector2 pos = findRevivePosition(v2);
        b.setTransform(pos, 0);
        b.setActive(true);
        spinnerActor.act(0);
        jumpState_ = JUMP_STATE_READY;
    }

    /**
     * Releases the platform when the spinner is more than 1.5 m above it or less than 0.5 m.
     * Inside the stick's half width, it adds an impulse equal to mass times the x velocity
     * difference, so the spinner matches the stick. For example, stick 1.33 m/s, spinner 0 and
     * mass 2 give about 2.67.
     */
    void syncToPlat() {
        if (plat_stick == null){
            return;
        }
        try {
            Body b1 = spinner.getBody();
            Body b2 = plat_stick.getStick().body;
            Vector2 p1 = b1.getPosition();
            Vector2 p2 = b2.getPosition();

            final float dv = p1.y - p2.y;
            final float size = 1.5f;
            if (dv > size  || dv < size - 1f) {
                plat_stick = null;
                return;
            }


            //dont push to side if touching body horizontally
            //if touch by edges push
            if (Math.abs(p1.x - p2.x) >= toPhy(plat_stick.stick.stick_width / 2f)) {
                return;
            }

            p2 = b1.getWorldCenter();
            float vx = (b2.getLinearVelocity().x - b1.getLinearVelocity().x) * b1.getMass();
            float vy = 0;
            b1.applyLinearImpulse(vx, vy, p2.x, p2.y, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpinningSound spinningSound;
    /**
     * Order matters: level data sets the selector before sticks use it; the world comes before
     * walls and bodies; drawables and the spinner come before initSticks, which reads the spinner
     * height; and the listener is attached once all bodies exist.
     */
    void setup(Bundle params) {
        settings = PlatformDC.get().getSettings();
        init_params(params);
        init_level_data();
        initWorld(params);
        initBoard();
        init_stick_drawables();
        initSpinner();
        initSticks();
        setWorldListener();

        addHandler();

        scoreLogic = new JumpScoreLogic();
        scoreLogic.layer = this;
        spinningSound = new SpinningSound();
    }

    void addHandler() {
        addListener(new JumpListener());
    }

    /**
     * Reaching the target ends the round, yet this frame's score is still computed and added to
     * settings.
     */
    void updateScore(float delta) {
        if (reachTarget()) {
            end();
        }
        long score = scoreLogic.calculateScore(delta);
        if (score > 0) {
            settings.addScore(score);
        }
    }

    /**
     * For example, 240 px gives 4 m.
     */
    float toPhy(float pixValue) {   //with 60 pixel/metre
        return pixValue/phy2pix;
    }

    float toPix(float phyValue) {   //with 60 pixel/metre
        return phyValue * phy2pix;
    }

    /**
     * Per frame, at most one stick leaves from the bottom, once its top is below the view bottom.
     * At most one is added, while the highest stick's top is still under the view top, 800 px
     * above the bottom.
     */
    void tryUpdateStick() {
        float bottom = getStage().getCamera().position.y - 400;
        float top = 800 + bottom;
        Array<StickActor> list = stickActors;
        if (list.size > 0) {
            StickActor stickActor = list.get(0);
            Stick stick = stickActor.stick;
            if (stick.body.getPosition().y * phy2pix + stick.stick_height < bottom) {
                stickActor.remove();
                list.removeIndex(0);
                world.destroyBody(stick.body);
            }
        }

        if (list.size == 0) return;
        StickActor stickActor = list.get(list.size - 1);
        Stick stick = stickActor.stick;
        if (stick.body.getPosition().y * phy2pix + stick.stick_height >= top) {
            return;
        }
        addStick();
    }

    /**
     * The world, shape and renderer are released together, and the null world makes repeat calls
     * skip them.
     */
    public void dispose() {
        PlatformDC.get().getHub().unsubscribe(this);
        if (world != null) {
            world.dispose();
            world = null;
            polygonShape.dispose();
            renderer.dispose();
        }
    }
}
