package com.misalix.spinner;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.ui.EquipLayer;

/**
 * A play screen started from a config bundle. It pays coins while running, shows the guide of
 * its mode on the first play, and offers the equip dialog for a spinner unlocked in play.
 */
public abstract class BaseSpinnerScreen extends AbstractSpinnerScreen {
    /** coins per second at coin factor 1, paid out every COIN_PERIOD seconds of play */
    static final float COINS_PER_SECOND = 1;
    static final float COIN_PERIOD = 5;

    protected Bundle config;

    private final Accountant accountant = new Accountant() {
        float elapsed, acc;

        @Override
        public void update(float dt) {
            if (state != 2) {
                return;
            }
            acc += dt * COINS_PER_SECOND * getCoinOutputFactor();
            elapsed += dt;
            if (elapsed >= COIN_PERIOD) {
                elapsed = 0;
                int n = (int) acc;
                acc -= n;
                collectCoins(n);
            }
        }
    };

    public BaseSpinnerScreen(BaseGame game) {
        super(game);
    }

    public BaseSpinnerScreen setup(Bundle bundle) {
        config = bundle;
        // Helper.setScreen and Helper.overBack rebuild the screen from this class.
        bundle.put("tClass", getClass());
        return this;
    }

    public Bundle getConfig() {
        return config;
    }

    public abstract GameLayer getGameLayer();

    public abstract void tryAddGuide();

    /**
     * Shows the mode's guide on its first play and returns true; the caller then gives input to
     * stage alone. The first touch there hands input back to the game stages and, unless stage
     * took it, goes on to the game layer, so the gesture the guide shows starts play (the guide
     * itself leaves on hub 19/20).
     */
    public boolean guideMe(final Stage stage) {
        if (!PlatformDC.get().getSettings().testAndSetFirstPlay(getClass().getSimpleName().hashCode())) {
            return false;
        }
        tryAddGuide();
        stage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                stage.removeListener(this);
                InputProcessor ip = Gdx.input.getInputProcessor();
                if (ip instanceof InputMultiplexer) {
                    InputMultiplexer m = (InputMultiplexer) ip;
                    Stage box = ((Actor) getGameLayer()).getStage();
                    if (box != null && box != stage) {
                        m.addProcessor(box);
                        if (!event.isHandled()) {
                            Vector2 p = stage.stageToScreenCoordinates(new Vector2(event.getStageX(), event.getStageY()));
                            box.touchDown((int) p.x, (int) p.y, pointer, button);
                        }
                    }
                    m.addProcessor(getStage());
                }
                return false;
            }
        });
        return true;
    }

    public void collectCoins(int coins) {
        if (coins <= 0) {
            return;
        }
        PlatformDC.get().getSettings().addCoins(coins);
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
        Bundle b = PlatformDC.get().getBundle().clear();
        b.f = 240;
        b.f2 = 420;
        b.i = coins;
        PlatformDC.get().getHub().sendMessage(b, MessageChannels.COLLECT_COINS_ANIMATION_ff);
    }

    public float getCoinOutputFactor() {
        int equip = PlatformDC.get().getSettings().getEquipIndex();
        return PlatformDC.get().getSpinnerDataArray().get(equip).getCoinOutputFactor();
    }

    public Accountant getCoinOutputObject() {
        return accountant;
    }

    /** The coin effect; it removes itself when its animation ends. */
    public static SkeletonActor onCollect(int coins) {
        SkeletonActor actor = new SkeletonActor(PlatformDC.get().getSkeletonDataCoins());
        actor.getAnimationState().setAnimation(0, "animation", false);
        float d = actor.getSkeleton().getData().findAnimation("animation").getDuration();
        actor.addAction(Actions.delay(d, Actions.removeActor()));
        return actor;
    }

    /** The equip dialog pauses a running game (its buttons set state 2 again); else null. */
    public EquipLayer makeEquipLayer(int id) {
        if (state != 2) {
            return null;
        }
        setState((short) 3);
        EquipLayer layer = new EquipLayer();
        layer.setup(this, id);
        return layer;
    }
}
