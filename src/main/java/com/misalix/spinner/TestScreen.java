/*
 * A test screen for tuning spin behaviour. It stacks a background stage, a physics stage holding a
 * TestBoxLayer and a StretchViewport UI stage, and draws them in that order each frame. The
 * constructor runs init, initSpin and initTest in turn because each step uses objects the previous
 * one built. Rows read from test.csv set the layer's damping, inertia and rotate impulse. The prev
 * and next buttons cycle through the rows, and the pause button toggles the layer's metric. Every
 * frame the spinner's angular velocity is written into a label, and every fifth frame achievement
 * unlocks are checked.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.spinner.ui.EquipLayer;
import com.misalix.spinner.ui.UpperLayer;

import java.util.List;
import java.util.Locale;

//UI层:用于测试转速, 阻尼的效果. 注意这个只是测试用
public class TestScreen extends BaseSpinnerScreen {
    TextureAtlas ta; // ui.atlas 缓存
    Stage boxStage; // 用于盒子的Stage, 代表游戏中的世界
    Stage ui_stage; // UI Stage
    InputMultiplexer inputMultiplexer; //输入多路复用
    TestBoxLayer layer;
    UpperLayer upperLayer;

    /**
     * Frame countdown for check_unlock. render post-decrements it and fires only when the old
     * value is below zero, so starting from 3 it compares 3, 2, 1, 0, -1 and fires on the fifth
     * frame, then resets to 3.
     */
    int unlock_count = 3;
    String TAG_UNLOCK_NAME = "spUnlock";

    //从csv中读取的测试数据
    List<TestSpinnerData> test_data = Helper.loadCSV(TestSpinnerData.class, Gdx.files.local("test.csv"));

    public TestScreen(BaseGame game) {
        super(game);
        // The order matters: init creates boxStage before initSpin adds the layer to it, and
        // updateParameter inside initTest needs the layer to exist.
        init();
        initSpin();
        initTest();
    }

    @Override public GameLayer getGameLayer() {
        return layer;
    }

    @Override public void tryAddGuide() { //复写此方法禁止guide
    }

    private void init() {
        setPhy2pix(180);
        ta = Utils.load_get("ui.atlas");

        boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        ScreenRatio ratio = new ScreenRatio(480, 800);
        ratio.setViewport(boxStage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        // InputMultiplexer offers each event to ui_stage first, then boxStage, then the base
        // stage, and stops at the first one that handles it, so buttons take priority over touches
        // on the physics world.
        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage, getStage());

        // The background goes on the base stage, which render draws first, so it sits behind the
        // physics and UI stages.
        ScalableAnchorActor bg = new ScalableAnchorActor(Utils.load_get("bg/bg.atlas")
                .findRegion("bg0"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);
    }

    void initSpin() { // 转速数据通过SpinnerData指定
        layer = new TestBoxLayer(this);
        boxStage.addActor(layer);
        // The equipped index selects the SpinnerData whose inertia and damping the load hook below
        // applies.
        int equipped = PlatformDC.get().getSettings().getEquipIndex();
        final SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(equipped);
        layer.setup(new Box2dLoader.HookAdapter() {
            @Override public void postLoadBody(BodyData bodyData, Body body) {
                // Only dynamic bodies get the spinner's inertia and damping. The mass data is
                // read, its rotational inertia is replaced, and it is written back, so the mass
                // and centre stay as loaded.
                if (body.getType() == BodyDef.BodyType.DynamicBody) {
                    MassData data = body.getMassData();
                    data.I = spinnerData.getInertia(); // 设置转动惯量
                    body.setMassData(data);
                    body.setAngularDamping(spinnerData.getDamping());
                }
            }
        });

        upperLayer = new UpperLayer(0);
        upperLayer.setup(this);

        upperLayer.setShowOverDelay(0.42f);
        ui_stage.addActor(upperLayer);
    }

    //显示与参数有关的东东
    FontActor label_data;
    FontActor result;
    MyBaseButton next, prev, stop;
    /**
     * Backing text of the result label; updateValues rewrites it in place, and result never gets
     * setStr.
     */
    final StringBuilder result_buffer = new StringBuilder();
    /**
     * The row of test_data currently applied; next and prev move it by one, and updateParameter
     * wraps it back into range.
     */
    int parameter_index = 0;

    void initTest() {
        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        label_data = new FontActor(font);
        result = new FontActor(font, result_buffer);
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        next = new MyScaleButton(atlas.findRegion("dirR")) {
            @Override public void onClick() {
                ++parameter_index;
                updateParameter();
            }
        };
        prev = new MyScaleButton(atlas.findRegion("dirL")) {
            @Override public void onClick() {
                --parameter_index;
                updateParameter();
            }
        };
        stop = new MyScaleButton(atlas.findRegion("pause")) {
            @Override public void onClick() {
                toggleTest();
            }
        };

        Group g = ui_stage.getRoot();
        // Positions are in the 480 by 800 units of ui_stage, so center is 240 and the rows sit in
        // the lower part of the screen.
        float center = 480 / 2, y = 240;
        Helper.add(g, label_data, center, y);
        Helper.add(g, result, center - 200, 200f);
        Helper.addRowCenter(g, center, 150, 100f, prev, next);
        Helper.add(g, stop, center, 70f);

        label_data.setScale(0.6f);
        result.setScale(0.65f);
        result.setAnchor(.5f, .5f);
        // Applies row 0 at startup so the layer and the label match the first CSV row before any
        // button is pressed.
        updateParameter();
    }

    void toggleTest() {
        // The same button both stops and resumes, since it only flips the flag.
        layer.metric.pause = !layer.metric.pause;
    }

    void updateParameter() {
        // Wraps by one step in either direction: with 4 rows, index -1 becomes 3 and index 4
        // becomes 0. This needs at least one row in test_data.
        if (parameter_index < 0) {
            parameter_index += test_data.size();
        } else if (parameter_index >= test_data.size()) {
            parameter_index -= test_data.size();
        }
        TestSpinnerData data = test_data.get(parameter_index);
        // TestSpinnerData scales the CSV integers by 1/1000 before they reach the layer, while the
        // label below shows the raw integers.
        layer.setDamping(data.D()).setI(data.I()).setRotateImpulse(data.getImpulse());
        label_data.setStr(String.format(Locale.US, "index=%d, inertia = %d , damping = %d",
                parameter_index, data.inertia, data.damping));
    }

    // 更新旋转速度的值到屏幕上
    void updateValues() {
        // Does nothing until the layer and its spinner body exist, which leaves the previous text
        // in place.
        if (layer != null && layer.getSpinner() != null) {
            Body body = layer.getSpinner().body;
            if (body != null) {
                float w = body.getAngularVelocity();
                // Converts rad/s to revolutions per minute: w = 2π rad/s (about 6.283) gives 60
                // r/min.
                double w2 = 60.0f * w / (2 * Math.PI);
                // Cleared first so the buffer holds only this frame's text.
                result_buffer.setLength(0);
                result_buffer.append("speed: ").append(String.format(Locale.US, "%.3f",
                        body.getAngularVelocity())).append("rad/s,  ");
                result_buffer.append(String.format(Locale.US, "%.4f", w2)).append("r/min");
            }
        }
    }

    //重写: 加上消息发送
    @Override
    public void collectCoins(int gotCoins) {
        // Zero or negative counts do nothing. Otherwise the coins are saved, an UPDATE_COINS
        // message is sent, and an effect is placed on ui_stage at the spinner's pixel position
        // before the coins float up.
        if (gotCoins > 0) {
            Settings settings = PlatformDC.get().getSettings();
            settings.addCoins(gotCoins);
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
            com.misalix.common.actor.SkeletonActor actor = onCollect(gotCoins);
            Vector2 position = layer.getSpinner().getPositionInPixel(null);
            actor.setPosition(position.x, position.y);
            ui_stage.addActor(actor);
            Group group = ui_stage.getRoot(); // 此处直接用ui_stage.getRoot()
            Helper.floatCoins(group, gotCoins);
        }
    }

    //复写以支持新的装备效果
    @Override
    public void show_equip_spinner(int equipIndex) {
        // This local layer shadows the field. When makeEquipLayer returns null, nothing is added.
        EquipLayer layer = makeEquipLayer(equipIndex);
        if (layer != null) {
            ui_stage.addActor(layer);
        }
    }

    //复写 切换spinner
    @Override
    public void switch_spinner(int spinnerIndex) {
        Settings settings = PlatformDC.get().getSettings();
        // The choice is stored in settings before the physics layer switches to the new
        // SpinnerData.
        settings.putEquipIndex(spinnerIndex);
        //改变Box2D世界
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(spinnerIndex);
        layer.switchSpinner(spinnerData);
    }

    //复写金币收入倍率
    @Override
    public float getCoinOutputFactor() {
        // Doubles whatever factor the base screen uses, so 1.5 becomes 3.
        return super.getCoinOutputFactor() * 2;
    }

    @Override
    public void show() {
        super.show();
        // Set in show so this screen's multiplexer replaces the processor that was active before.
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView(); //关闭feature view
    }

    @Override
    public void render(float delta) {
        // All stages act and the coin output updates before the clear and the draws, so what is
        // drawn reflects this frame's state.
        stage.act(delta);
        boxStage.act(delta);
        ui_stage.act(delta);
        getCoinOutputObject().update(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Called before drawing so the speed label matches the current body state.
        updateValues();
        // The draw order sets the layering: background first, then the physics world, then the UI
        // on top.
        stage.draw();
        boxStage.draw();
        ui_stage.draw();

        if (unlock_count-- < 0) {
            unlock_count = 3;
            check_unlock(); //通过成就解锁
        }
        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    void handleBack() {
        // Back handling has a priority order. An open full-screen ad is closed first; otherwise
        // the top back-key handler gets the press; otherwise, in state 1 or 2 only, the upper
        // layer pauses. Other states ignore the press.
        boolean isAd = PlatformUtils.isShowingFullAd();
        if (isAd) {
            PlatformUtils.closeFullAd();
        } else if (backOp.size > 0) {
            backOp.peek().onBack(this);
        } else if (state == 1 || state == 2) {
            upperLayer.onPause();
        }
    }

    @Override public void dispose() {
        super.dispose();
        // The stages were built with the game's sprite batch, which a libGDX Stage does not own,
        // so disposing them leaves that batch usable.
        if (layer != null) layer.dispose();
        boxStage.dispose();
        ui_stage.dispose();
    }

    void check_unlock() {
        Settings settings = PlatformDC.get().getSettings();
        int playCount = settings.getPlayCount();

        // Cleared each pass so triggerUnlock only sees indices found in this check.
        unlock_index.clear();
        // The optimizer returned by tryUpdate runs four checks, by play count, level, current
        // score and elapsed running time, and each one adds to unlock_index.
        UnlockOptimizer uo = PlatformDC.get().getUnlockOptimizer().tryUpdate();
        uo.try_unlock_by_count(unlock_index, playCount);
        uo.try_unlock_by_level(unlock_index);
        uo.try_unlock_by_score(unlock_index, layer.logic.getScore());
        uo.try_unlock_by_time(unlock_index, layer.running_time_elapsed);
        Helper.triggerUnlock(this, unlock_index);
    }

    /**
     * Shared by every check_unlock call and cleared at its start.
     */
    Array<Integer> unlock_index = new Array<Integer>();
}
