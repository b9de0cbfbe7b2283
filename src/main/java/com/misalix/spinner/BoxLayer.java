package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;

/**
 * Free spin (from BoxLayer1): one Box2D world and the equipped spinner; drags turn it, the turn
 * scores, and the round ends once the spinner has stayed below MIN_ROTATION for check_interval.
 */
public class BoxLayer extends Group implements GameLayer, Hub.Listener<Bundle>, Disposable,
        SpinnerListener.Proxy {
    /** rad/s at or below which the spinner counts as at rest */
    static final float MIN_ROTATION = 0.08f;
    /** seconds at rest before the spinner counts as stopped */
    final float check_interval = 0.5f;
    float check_elapsed;
    float running_time_elapsed;

    Settings settings;
    World world;
    Spinner spinner;
    ScoreLogic logic;
    final AbstractSpinnerScreen screen;
    final Calculator calculator = Calculator.free();
    /** best score before this round, for "newRecord" */
    long lastHighest;
    final Vector2 v2 = new Vector2();

    public BoxLayer(AbstractSpinnerScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        // Runs once on the first act, when the layer is on a stage.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    void onEnter() {
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
    }

    /** The world, the equipped spinner at (240, 420) px (hook applied), and the drag handler. */
    public void setup(Box2dLoader.Hook hook) {
        world = new World(v2.set(0, 0), false);
        SpinnerData data = PlatformDC.get().getSpinnerDataArray().get(settings.getEquipIndex());
        spinner = Spinner.create(data, world, v2.set(240, 420).scl(screen.pix2phy), screen.phy2pix, hook);
        setTouchable(Touchable.enabled);
        setBounds(0, 0, 480, 800);
        addListener(new SpinnerListener(this));
        logic = new ScoreLogic(spinner);
        lastHighest = getBestScore();
    }

    @Override
    public BaseSpinnerScreen getScreen() {
        return (BaseSpinnerScreen) screen;
    }

    @Override
    public Spinner getSpinner() {
        return spinner;
    }

    @Override
    public void onStart() {
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.START_GAME);
        PlatformUtils.flurry(FlurryMessage.level("level_start", settings.lv()));
        PlatformUtils.flurry(FlurryMessage.make("MISSION", "spinner", "idx_" + settings.getEquipIndex()));
        // the unlock lists are (re)built here, as TostLayer does on start
        PlatformDC.get().getUnlockOptimizer().tryUpdate();
        screen.state = 2;
        check_elapsed = 0;
        PlatformDC.get().getPlayer().play(0, true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (screen.state == 2) {
            world.step(delta, 10, 10);
            running_time_elapsed += delta;
            check_spinning(delta);
        }
    }

    /** At rest for check_interval: onRest. Otherwise the turn scores. */
    void check_spinning(float delta) {
        if (Math.abs(spinner.body.getAngularVelocity()) <= MIN_ROTATION) {
            check_elapsed += delta;
            if (check_elapsed >= check_interval) {
                onRest();
            }
        } else {
            check_elapsed = 0;
            updateScore(delta);
        }
    }

    void onRest() {
        end();
    }

    void updateScore(float delta) {
        long score = logic.calculateScore(delta);
        if (score > 0) {
            settings.addScore(score);
        }
    }

    /** Ends a running round once. */
    void end() {
        if (screen.state != 2) {
            return;
        }
        screen.state = 4;
        onEnd();
    }

    /** Result (hub 23) built like TostLayer.onEnd, then the score is saved. */
    void onEnd() {
        long score = getScore();
        Bundle bundle = PlatformDC.get().getBundle().clear();
        bundle.put("score", score);
        bundle.put("newRecord", lastHighest < score);
        bundle.put("percent", calculator.calcPercent(score));
        bundle.put("rank", calculator.calcRank(score));
        bundle.put("reward", reward(bundle));
        PlatformDC.get().getHub().sendMessage(bundle, MessageChannels.END_GAME);

        checkout(score);
        PlatformDC.get().getPlayer().stopSound(0);
    }

    int reward(Bundle bundle) {
        return Helper.calculateBonus(bundle);
    }

    void checkout(long score) {
        settings.checkoutFinalScore_free(score);
    }

    @Override
    public long getScore() {
        return logic.getScore();
    }

    @Override
    public long getBestScore() {
        return settings.getFreeBestScore();
    }

    void switchSpinner(SpinnerData data) {
        spinner.switchSpinner(data, world);
        logic.switchSpinner(spinner);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // every touch on this stage reaches the drag handler
        Actor res = super.hit(x, y, touchable);
        return res != null ? res : this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        ImageDrawer drawer = spinner == null ? null : spinner.getDrawer();
        if (drawer != null) {
            drawer.draw(batch, parentAlpha);
        }
    }

    @Override
    public boolean receiveMessage(int msgCode, Bundle arg) {
        if (getParent() == null) {
            return false;
        }
        switch (msgCode) {
        case MessageChannels.UI_RESUME:
            if (screen.isState((short) 3))
                screen.setState((short) 2);
            PlatformDC.get().getPlayer().resumeAll();
            return true;
        case MessageChannels.UI_PAUSE:
            if (screen.isState((short) 2))
                screen.setState((short) 3);
            PlatformDC.get().getPlayer().pauseAll();
            return true;
        case MessageChannels.QUICK_END_INVOKE:
            end();
            return true;
        default:
            return false;
        }
    }

    @Override
    public void dispose() {
        if (world != null) {
            world.dispose();
            world = null;
        }
    }
}
