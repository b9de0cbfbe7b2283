/*
 * Runs the toss game mode: a Box2D world holding a ground body and a spinning body, stepped from
 * the scene2d act loop and drawn through image drawers after the group's children. The owning
 * screen must call initWorld, addGround, addBoxListener, initPhyControl and initProxy in that
 * order, since each uses what the one before created. Touches on a proxy actor that follows the
 * spinner start the round, add kick score and launch the spinner. In state 2, ground contacts
 * bounce the spinner and any other contact ends the round. Score, difficulty ramps and the round
 * state are shared with TostScoreLogic, TostMetric and the screen.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;

public class TostLayer extends Group implements GameLayer, Hub.Listener<Bundle> {
    private BoxObject ground;
    private Spinner spinner;

    Settings settings;

    World world;
    private AbstractSpinnerScreen screen;

    TostScoreLogic logic;

    float running_time_elapsed;
    long lastHighest;

    private SpinningSound spinningSound;

    /**
     * Touch target that stays on the spinner: each act moves it to the spinner's pixel position,
     * so touches are hit-tested around the spinner rather than over the whole layer.
     */
    Actor proxy = new Actor() {
        @Override
        public void act(float delta) {
            BoxObject spin = getSpinner();
            if (spin == null) {
                return;
            }
            Vector2 pos = spin.getPositionInPixel(null);
            this.setPosition(pos.x, pos.y);
        }

        @Override
        public Actor hit(float x, float y, boolean touchable) {
            // Local coordinates are relative to the spinner centre, so this accepts a square
            // reaching width and height on each side; with the size from initProxy and phy2pix 80,
            // that is 160 by 160 pixels.
            if (touchable && Math.abs(x) <= getWidth() && Math.abs(y) <= getHeight()) {
                return this;
            }
            return null;
        }
    };

    // 成绩计算和统计
    Calculator calculator = Calculator.free();

    // 绘图相关
    private Array<ImageDrawer> drawers = new Array<ImageDrawer>();

    public TostLayer(AbstractSpinnerScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        metric = new TostMetric(screen);

        spinningSound = new SpinningSound();
        spinningSound.screen = screen;
        // Runs once, on the layer's first act (returning true removes the action), because
        // getStage is only set after the screen adds the layer to a stage.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                getStage().addActor(proxy);
                return true;
            }
        });

    }

    void init0() {
    }

    @Override
    public void act(float delta) {
        // Physics advances only in states 1 and 2; the spin correction and force are applied
        // before the step so they take effect in it.
        super.act(delta);
        if (shouldUpdateWorld()) {
            if (spinner != null && spinner.body != null) {
                applyAngularImpulse(delta);
                applyForce();
            }
            // Steps with 10 velocity and 10 position iterations; contacts raised during the step
            // reach handleContact through the listener.
            world.step(delta, 10, 10);

            check_spinning(delta);
        }
    }

    void addBoxListener() {
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact (Contact contact){
                // Contacts are ignored outside state 2, so nothing bounces or ends the round
                // before onStart.
                if (!screen.isState((short) 2)) {
                    return;
                }
                handleContact(contact);
            }

            @Override
            public void endContact (Contact contact){
            }

            @Override
            public void preSolve (Contact contact, Manifold oldManifold){
            }

            @Override
            public void postSolve (Contact contact, ContactImpulse impulse){
            }
        });

        // Created here because it needs the spinner, so addGround must already have run.
        logic = new TostScoreLogic(spinner);
    }

    void addGround() {
        ground = new BoxObject();
        TextureAtlas ta = Utils.load_get("ui.atlas");
        int index = PlatformDC.get().getSettings().getEquipIndex();
        final SpinnerData sp = PlatformDC.get().getSpinnerDataArray().get(index);
        // Tags bodies by their scene name: the ground gets the ground object so handleSpinnerContact can
        // recognise it, the trigger gets null, and the spin body gets the equipped spinner's
        // inertia.
        Box2dLoader.HookAdapter hooks = new Box2dLoader.HookAdapter() {
            @Override
            public void postLoadBody(BodyData bd, Body body) {
                String name = bd.getName();
                if (name.equals("ground")) {
                    body.setUserData(ground);
                } else if (name.equals("trigger")) {
                    body.setUserData(null);
                } else if (name.equals("spin")) {
                    MassData md = body.getMassData();
                    md.I = sp.getInertia();
                    body.setMassData(md);
                    body.setUserData(spinner);
                }
            }

            @Override
            public void preLoadBody(BodyData bd, BodyDef bodyDef) {
                // Bullet mode turns on continuous collision for the fast spinner; damping and
                // starting spin come from the equipped spinner's data.
                if (bd.getName().equals("spin")) {
                    bodyDef.bullet = true;
                    bodyDef.angularDamping = sp.getDamping();
                    bodyDef.angularVelocity = designAngularVelocity;
                }
            }
        };
        // v2 is a shared scratch vector; the ground goes to x = 240 pixels converted to physics
        // units, at y = 0.
        v2.set(240 * screen.pix2phy, 0);
        ground.load("rube/ground.json", world, v2, screen.phy2pix, hooks, ta);
        // The spinner starts at (240, 280) pixels, which is (3, 3.5) physics units when pix2phy is
        // 1/80.
        v2.set(240, 80 * 3.5f).scl(screen.pix2phy);
        spinner = Spinner.create(sp, world, v2, screen.phy2pix, hooks);
        // On first load the spinner field is still null while Spinner.create runs the hooks, so
        // the spin body is tagged again here; handleContact finds the spinner through this tag.
        spinner.body.setUserData(spinner);

        // Drawn in this order, so the spinner image is painted over the ground.
        drawers.add(ground.getDrawer());
        drawers.add(spinner.getDrawer());
    }

    /**
     * Pulls the angular velocity toward designAngularVelocity each step with an impulse
     * proportional to the gap. Example: dt = 1/60, I = 0.5 and an angular velocity of 54 give dv =
     * 6 and p = 100 × (1/60) × 0.5 × 6 = 5.
     */
    void applyAngularImpulse(float dt) {
        float dv = designAngularVelocity
                - spinner.body.getAngularVelocity();
        float p = 100 * dt * spinner.I * dv;//>>> 动力学公式
        tryApplyAngularImpulse(spinner.body, p);
    }

    void applyForce() {
        // In state 1 the force is minus gravity scaled by getMass (see initPhyControl), which
        // holds the spinner up until the first touch. In state 2 the force is metric.fallGravity,
        // which TostMetric lowers from 0 toward -30.
        if (screen.isState((short) 1)) {
            float factor = spinner.getMass();
            float axpy = this.force.x * factor;
            float aypy = this.force.y * factor;
            spinner.body.applyForceToCenter(axpy, aypy, true);
        } else if (screen.isState((short) 2)) {
            spinner.body.applyForceToCenter(0, metric.fallGravity, true);
        }
    }

    void applyImpulse(InputEvent event) {
        Spinner sp = this.getSpinner();
        if (sp != null) {
            Body body = sp.body;
            if (body == null) {
                return;
            }
            Vector2 vAxpy = body.getLinearVelocity();
            float rand = 1;
            // rand ends up in [0.9, 1.3], so theta lies between 0.45π and 0.65π (81° to 117°). The
            // launch is mostly upward, tilted to either side, and more often to the left.
            rand += MathUtils.random(-0.1f, 0.3f);
            // 计算冲量, 速度方向
            System.out.printf("shoot k = %f\n", rand);
            double theta = rand * Math.PI * 0.5;
            Vector2 pos = sp.getPositionInPixel(null);
            // Launch speed depends on the height in pixels: pos.y = 280 with jumpImpulse 20 gives
            // v = 20 × |1 − 280/1200| ≈ 15.3. It falls to 0 at y = 1200 and grows again above
            // that.
            double v = metric.jumpImpulse * Math.abs(1 - pos.y * 2 / 2400);

            float vx = (float) (v * Math.cos(theta));
            float vy = (float) (v * Math.sin(theta));
            // 计算冲量, 惯量
            float inertia = sp.getMass();
            // 计算冲量, 最终值
            float impulse_axpy = inertia * (vx - vAxpy.x);
            float impulse_aypy = inertia * (vy - vAxpy.y);

            Vector2 worldCenter = body.getWorldCenter();
            float impulse_axpy2 = (float) (sp.getMass() * Math.cos(theta));
            float impulse_aypy2 = (float) (sp.getMass() * Math.sin(theta));
            sp.body.applyLinearImpulse(
                    impulse_axpy, impulse_aypy,
                    worldCenter.x, worldCenter.y, true);
        }
    }

    /**
     * Per-step bookkeeping in state 2 only: round time (read by the screen's unlock check),
     * time-based score and the difficulty ramp.
     */
    void check_spinning(float dt) {
        if (screen.state != 2) {
            return;
        }
        running_time_elapsed += dt;

        this.updateScore(dt);

        metric.update(dt);
    }

    void debugPrint() {
        Body body = spinner.body;
        Vector2 pos = body.getPosition();
        Vector2 vv = body.getLinearVelocity();
        System.out.printf("body=%s, pos=(%f, %f), Va=%f, V=(%f, %f), \n",
                body, pos.x, pos.y, body.getAngularVelocity(),
                vv.x, vv.y);
    }

    /**
     * world is set to null after disposing, so a second call does nothing.
     */
    public void dispose() {
        if (world != null) {
            world.dispose();
            world = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Children are drawn first and the physics images over them.
        super.draw(batch, parentAlpha);
        draw_box2d_layer(batch, parentAlpha);
    }

    void draw_box2d_layer(Batch batch, float parentAlpha) {
        for (ImageDrawer drawer: drawers) {
            drawer.draw(batch, parentAlpha);
        }
    }

    @Override
    public long getBestScore() { return settings.getTossBestScore(); }

    @Override
    public long getScore() {
        return logic.getScore();
    }

    Spinner getSpinner() {
        return spinner;
    }

    /**
     * factor is the sign that turns the manifold normal, which points from A to B, into the
     * direction away from the other body.
     */
    void handleSpinnerContact (Contact contact, Spinner spin, Object other, float factor) {
        if (other == this.ground) {
            if (spin == null || spin.body == null) {
                return;
            }
            WorldManifold man = contact.getWorldManifold();
            int n = man.getNumberOfContactPoints();
            if (n < 1) {
                return;
            }
            Vector2 normal = man.getNormal();
            Vector2[] points = man.getPoints();

            Body body = spin.body;
            // The bounce is bounceImpulse × mass along the normal at each contact point, so a
            // two-point contact pushes twice. With bounceImpulse 20 and mass 2, each point gets
            // 40.
            float f = metric.bounceImpulse * body.getMass();
            float axpy = f * normal.x;
            float aypy = f * normal.y;
            for (int i = 0; i < n; i++) {
                Vector2 p = points[i];
                body.applyLinearImpulse(axpy * factor, aypy * factor, p.x, p.y,
                        true);
            }
        }
        else {
            // Any contact with a body other than the ground ends the round, including the trigger,
            // whose user data is null. onEnd is deferred to the layer's next act instead of
            // running inside the contact callback during world.step. State 6 takes effect at once,
            // so later contacts fail the state-2 check and onEnd is queued only once.
            this.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    onEnd();
                    return true;
                }
            });
            screen.setState((short) 6);
        }
    }

    void handleContact(Contact contact) {
        Fixture A = contact.getFixtureA();
        Fixture B = contact.getFixtureB();

        Body body_a = A.getBody();
        Body body_b = B.getBody();
        Object body_a_data = body_a.getUserData();
        Object body_b_data = body_b.getUserData();

        // Contacts that involve no spinner are ignored. The normal points from A to B, so a
        // spinner that is A is pushed along its negative.
        if (body_a_data instanceof Spinner) {
            handleSpinnerContact(contact, (Spinner)body_a_data, body_b_data, -1.0f);
        }
        else if (body_b_data instanceof Spinner) {
            handleSpinnerContact(contact, (Spinner)body_b_data, body_a_data, 1.0f);
        }
    }
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Falls back to the layer itself, so a point on boxStage always hits something even away
        // from any child.
        Actor actor = super.hit(x, y, touchable);
        if (actor == null) {
            actor = this;
        }
        return actor;
    }

    void initPhyControl() {
        // force = −gravity; with the screen's gravity (0, −16) it becomes (0, 16). initWorld must
        // have run first.
        force.set(0, 0).sub(world.getGravity());
    }

    void initProxy() {
        // The proxy's half-extent is one physics unit in pixels, 80 with the screen's phy2pix.
        float w = 1.0f * screen.phy2pix;
        proxy.setSize(w, w);
        proxy.setTouchable(Touchable.enabled);
        proxy.addListener(new TListener());

        // The best score from before the round; onEnd compares the final score against it to set
        // newRecord.
        lastHighest = settings.getTossBestScore();
    }

    void initWorld(float gx, float gy) {
        world = new World(v2.set(gx, gy), false);
    }

    void onEnd() {
        // The shared platform bundle is cleared first, so no keys from an earlier message travel
        // with the result.
        Bundle bundle = PlatformDC.get().getBundle().clear();
        long score = this.getScore();
        long rank = calculator.calcRank(score);
        float percent = calculator.calcPercent(score);
        boolean newRecord = this.lastHighest < score;
        bundle.put("score", score);
        bundle.put("newRecord", newRecord);
        bundle.put("percent", percent);
        bundle.put("rank", rank);
        // Put last because calculateBonus receives the bundle holding the keys above.
        bundle.put("reward", Helper.calculateBonus(bundle));
        // send message
        PlatformDC.get().getHub().sendMessage(bundle, MessageChannels.END_GAME);

        settings.checkoutFinalScore_toss(logic.getScore());
        PlatformDC.get().getPlayer().stopSound(0);
    }

    void onEnter() { // called in Actor::act
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
    }

    void onStart() {
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.START_GAME);

        Settings s = PlatformDC.get().getSettings();
        PlatformUtils.flurry(FlurryMessage.level("level_start", s.lv()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "play_mode", "toss"));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "spinner", "idx_"+s.getEquipIndex()));

        // 每次开始游戏, 都尝试更新解锁条件
        PlatformDC.get().getUnlockOptimizer().tryUpdate();
        // Setting state 2 directly lets contacts, scoring and the TostMetric ramps run from the
        // next step on.
        screen.state = 2;
        spinningSound.play();
    }

    void onTouch(InputEvent event) {
        if (this.screen.isState((short) 1)) {
            this.onStart();
        }
        // Every touch on the proxy adds the fixed 800 kick points, including the one that starts
        // the round, then launches the spinner.
        long sc = logic.addKickScore();
        if (sc > 0) {
            settings.addScore(sc);
        }
        applyImpulse(event);
    }

    boolean shouldUpdateWorld() {
        // State 3, set by UI_PAUSE, and every state other than 1 and 2 leave the world unstepped.
        return screen.isState((short) 2) || screen.isState((short) 1);
    }

    void switch_spinner(int index) {
        PlatformDC.get().getSettings().putEquipIndex(index);
        SpinnerData sp = PlatformDC.get().getSpinnerDataArray().get(index);

        // The old drawer is removed by identity before the spinner swaps its data. The body is
        // then re-tagged, since contact handling finds the spinner through user data.
        drawers.removeValue(spinner.getDrawer(), true);
        spinner.switchSpinner(sp, world);
        drawers.add(spinner.getDrawer());
        spinner.body.setUserData(spinner);
    }

    public boolean testPoint(InputEvent event) {
        if (spinner == null || spinner.body == null) {
            return false;
        }
        v2.set(event.getStageX(), event.getStageY());
        // Converts the touch point from stage pixels to physics units relative to the body centre.
        // It counts as inside when the distance is at most 1 unit, which is 80 pixels at phy2pix
        // 80.
        v2.scl(screen.pix2phy).sub(spinner.body.getPosition());
        if (v2.len2() <= 1){
            return true;
        }
        return false;
    }

    void tryApplyAngularImpulse(Body body, float p) {
        body.applyAngularImpulse(p, true);
    }

    public void tryUp() {
        float v = 60;
        Body body = spinner.body;
        float factor = body.getMass();
        Vector2 pos = body.getWorldCenter();
        // The impulse is 60 × mass at the centre; when getMass is the body's mass, vertical speed
        // rises by 60 units per second.
        body.applyLinearImpulse(0, v * factor, pos.x, pos.y, true);
    }

    void updateGForce(float dt) {
        gForce.y = Math.max(-20, gForce.y - dt * 0.2f);
    }

    void updateImpulseK(float dt) {
        if (impulse_k >= IMPULSE_K_MAX) {
            return ;
        }
        impulse_k += dt * 0.5f;
    }

    /**
     * Only whole points reach settings; the fractions stay in TostScoreLogic.
     */
    void updateScore(float dt) {
        long di = logic.calculateScore(dt);
        if (di > 0) {
            settings.addScore(di);
        }
    }

    @Override
    public boolean receiveMessage(int message, Bundle arg) {
        // Once the layer is detached, messages are left unhandled by returning false.
        if (this.getParent() == null) {
            return false;
        }
        switch (message) {
            case MessageChannels.UI_PAUSE:
                // Only state 2 is paused into state 3, and only state 3 resumes to 2, while sound
                // is paused or resumed in every state.
                if (screen.isState((short) 2))
                    screen.setState((short) 3);
                PlatformDC.get().getPlayer().pauseAll();
                break;
            case MessageChannels.UI_RESUME:
                if (screen.isState((short) 3))
                    screen.setState((short) 2);
                PlatformDC.get().getPlayer().resumeAll();
                break;
            default:
                return false;
        }
        return true;
    }

    float impulse_k = 18f;
    float design_V = 18f;

    final float IMPULSE_K_MAX = 40f;

    private Vector2 force = new Vector2();
    private Vector2 gForce = new Vector2();

    /**
     * Target angular velocity in rad/s. It is used as the spin body's starting velocity and as the
     * goal of applyAngularImpulse.
     */
    private float designAngularVelocity = 60      ;

    private TostMetric metric;
    /**
     * Attached only to the proxy, so only touches near the spinner reach onTouch; returning true
     * claims the touch.
     */
    class TListener extends InputListener {

        @Override
        public boolean touchDown(InputEvent event,
                                 float x, float y, int pointer, int button) {
            onTouch(event);
            return true;
        }
    }

    /**
     * Scratch vector reused by initWorld, addGround and testPoint; its value only holds right
     * after it is set.
     */
    final Vector2 v2 = new Vector2();

}
