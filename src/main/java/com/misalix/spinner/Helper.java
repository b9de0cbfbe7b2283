/*
 * Static helpers shared by the spinner screens. They build common HUD pieces (coin box, score
 * captions, a touch-blocking mask, nine-patch panels and floating coin labels) from atlas regions
 * and a bitmap font fetched through PlatformDC, lay actors out in rows and columns, and format
 * numbers for display. The navigation helpers read the current BaseSpinnerScreen's Bundle keys
 * "lv", "lvOption", "backClass" and "tClass" to choose the next screen, and build screens by
 * reflection through a (BaseGame) constructor. Spine skeleton data is cached in PlatformDC per
 * key, and CSV tables are parsed into beans. Helper has no fields, so all state lives in
 * PlatformDC, its Settings and the screens' bundles.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Config;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.flappy.FlappyScreen;
import com.misalix.spinner.jump.JumpScreen;
import com.misalix.spinner.p2p.HallScreen;
import com.misalix.spinner.p2p.P2Screen;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.UI;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;

import v1.BeanCsvReader;
import v1.CsvReader;

public class Helper {
    /**
     * Uses the default spot (460, 760), which is the same position the clicker overload below
     * hard-codes.
     */
    public static NumberActor addCoinBox(Group group) {
        return addCoinBox(group, 460, 760);
    }

    /**
     * Places a right-anchored coin box at (x, y), then puts the coin icon and the count beside it.
     * The returned NumberActor starts at the saved coin total, and the caller updates it later.
     */
    public static NumberActor addCoinBox(Group group, float x, float y) {
        TextureAtlas atlas = Utils.load_get("ui.atlas");

        ScalableAnchorActor coinBox = UI.makeSprite(atlas, "coinBox");
        ScalableAnchorActor coin = new ScalableAnchorActor(atlas.findRegion("coinBtn"));

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");

        NumberActor coinTv = new NumberActor(bmf);
        coinTv.setFormatter(new NumberActor.AutoUnitFormatter());
        coinTv.setNumber(PlatformDC.get().getSettings().getCoins());

        coinBox.setAnchor(1, 0.5f);

        add(group, coinBox, x, y);
        // The box's X is read only after add has positioned it, so the icon and the number follow
        // the box. Reading it before add would place them relative to the box's old position.
        add(group, coin, coinBox.getX() - 10, y);

        coinTv.setAnchor(1, 0.5f);
        // The number sits 3 units above the row's y.
        add(group, coinTv, coinBox.getX() - 35, y + 3);

        return coinTv;
    }

    /**
     * Uses the same layout at a fixed (460, 760), but the coin icon is a scale button that reports
     * clicks to clicker with the code what. The number is not lifted by 3 units here.
     */
    public static NumberActor addCoinBox(Group group, TextureAtlas atlas, MyBaseButton.Clicker clicker, int what) {
        ScalableAnchorActor coinBox = UI.makeSprite(atlas, "coinBox");
        MyBaseButton coin = new MyScaleButton(atlas.findRegion("coinBtn")).setScaleFactor(1.1f).setClicker(clicker, what);

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");

        NumberActor coinTv = new NumberActor(bmf);
        coinTv.setFormatter(new NumberActor.AutoUnitFormatter());
        coinTv.setNumber(PlatformDC.get().getSettings().getCoins());

        coinBox.setAnchor(1, 0.5f);

        add(group, coinBox, 460, 760);
        add(group, coin, coinBox.getX() - 10, 760);

        coinTv.setAnchor(1, 0.5f);
        add(group, coinTv, coinBox.getX() - 35, 760);

        return coinTv;
    }

    /**
     * Returns an empty, right-aligned label under a "highest" caption, both at x = 460, and the
     * caller sets its text. Disabling touch keeps the label from taking touches meant for the
     * actors under it.
     */
    public static FontActor addHighestScore(Group group, TextureAtlas atlas) {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor score = new FontActor(bmf);
        score.setColor(252/255f, 217/255f, 136/255f, 1);

        AnchorActor highest = new ScalableAnchorActor(atlas.findRegion("highest"));
        highest.setAnchorX(1f);
        score.setAnchorX(1f);

        add(group, highest, 460, 627);
        add(group, score, 460, 600);
        score.setTouchable(Touchable.disabled);

        return score;
    }

    /**
     * Uses the same layout as addHighestScore, but with a "target" caption, and the text is
     * already filled in, for example 25000 becomes "25,000".
     */
    public static FontActor addTargetScore(Group group, TextureAtlas atlas, long score) {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor score1 = new FontActor(bmf, formatNumberThousandSeparator(score));
        score1.setColor(252/255f, 217/255f, 136/255f, 1);

        AnchorActor available = new ScalableAnchorActor(atlas.findRegion("target"));
        available.setAnchorX(1f);
        score1.setAnchorX(1f);

        add(group, available, 460, 627);
        add(group, score1, 460, 600);
        score1.setTouchable(Touchable.disabled);

        return (score1);
    }

    public static void addHighestScore(Group group, TextureAtlas atlas, long scr) {
        // For example, scr = 1234567 shows as "1,234,567".
        addHighestScore(group, atlas).setStr(formatNumberThousandSeparator(scr));
    }

    public static void add(Group group, Actor actor, float x, float y) {
        actor.setPosition(x, y);
        group.addActor(actor);
    }

    /**
     * Stacks the actors starting at y and steps by dy. A null entry adds nothing but still
     * advances y, which leaves a gap. For example, y=100 and dy=-50 with (a, null, b) put a at 100
     * and b at 0.
     */
    public static void addCol(Group group, float x, float y, float dy, Actor ... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                add(group, actor, x, y);
            }
            y += dy;
        }
    }

    /**
     * Centres the column on cy by starting at cy - dy*(n-1)/2. For example, cy=400, dy=60 and
     * three actors give 340, 400 and 460. Null entries count toward n, and an empty array adds
     * nothing.
     */
    public static void addColCenter(Group group, float x, float cy, float dy, Actor ... actors) {
        int n = actors.length;
        if (n > 0) {
            float y1 = cy - dy * (n-1) / 2;
            addCol(group, x, y1, dy, actors);
        }
    }

    /**
     * Works like addCol along x: a null entry keeps its slot empty and the next actor moves on by
     * dx.
     */
    public static void addRow(Group group, float x, float dx, float y, Actor ... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                add(group, actor, x, y);
            }
            x += dx;
        }
    }

    /**
     * For example, cx=240, dx=100 and four actors start at 90, so they land at 90, 190, 290 and
     * 390.
     */
    public static void addRowCenter(Group group, float cx, float dx, float y, Actor ... actors) {
        int n = actors.length;
        if (n > 0) {
            float x1 = cx - dx * (n-1) / 2;
            addRow(group, x1, dx, y, actors);
        }
    }

    /**
     * Left-pads i with zeros to the given number of digits, for example i=7 with digits=3 gives
     * "007". Values already that wide are appended unchanged. The width comes from digitWidth,
     * which treats anything below 10, negatives included, as one digit.
     */
    private static StringBuilder appendLeading0(StringBuilder sb, int i, int digits) {
        int digitCount = digitWidth(i);
        if (digitCount >= digits) {
            sb.append(i);
        } else {
            int d = digits - digitCount;
            while (d > 0) {
                sb.append('0');
                --d;
            }
            sb.append(i);
        }
        return sb;
    }

    /**
     * Counts decimal digits by dividing by 10 while the value is above 9. So 0 gives 1 and 12345
     * gives 5, and any negative value gives 1.
     */
    public static int digitWidth(long i) {
        int width = 1;
        while (i > 9) {
            width += 1;
            i /= 10;
        }
        return width;
    }

    /**
     * lv is zero-based, so 0 shows as "LV.1".
     */
    public static String formatLv(int lv) {
        return "LV." + (lv +1);
    }

    public static String formatNumberThousandSeparator(long n) {
        // Locale.US fixes the comma as the grouping mark whatever the device locale is.
        return String.format(Locale.US, "%,d", n);
    }

    public static String formatWithSign(int n) {
        // For example, 5 gives "+5", 0 gives "+0" and -3 gives "-3".
        if (n >= 0) {
            return "+" + n;
        } else {
            return "-" + (-n);
        }
    }

    /** 格式化成长度为4: 999, 9.9K, 9.9M, 9.9G ... **/
    public static StringBuilder formatInt4(StringBuilder sb, long i) {
        // A null builder is replaced by a new one, and the builder is returned in every branch so
        // calls can be chained.
        if (sb == null) sb = new StringBuilder();

        final char[] powers = {'K', 'M', 'G', 'T', 'W', 'X', 'Y', 'Z'};
        // scaleDigit is how many low digits must be dropped to keep four, and each group of three
        // picks the next suffix. For example, 1234567 has width 7, so scaleDigit is 3, powerIdx is
        // 1 and the suffix is 'M'.
        int width = digitWidth(i);
        int scaleDigit = width-4;
        int powerIdx = scaleDigit/3;
        // Values below 1000 are printed as they are. A long has at most 19 digits, so powerIdx
        // reaches at most 5.
        if (width < 4 || powerIdx >= powers.length) {
            sb.append(i);
        } else {
            // Drops the low digits so that x keeps exactly four digits, for example 1234567
            // becomes 1234.
            while (scaleDigit > 0) {
                i /= 10;
                --scaleDigit;
            }
            char power = powers[powerIdx];
            int x = (int)i;

            System.out.printf("x = %,d\n", x);

            // width % 3 decides where the point goes among the four kept digits. 0 puts three
            // before it (123456 gives "123.4K"), 1 puts one (1234567 gives "1.234M") and 2 puts
            // two (12345 gives "12.34K").
            switch (width % 3) {
                case 0: {
                    int d1 = x / 10;
                    int r1 = (x % 10);
                    sb.append(d1).append('.').append(r1).append(power);
                    break;
                }
                case 1: {
                    int d1 = x / 1000;
                    int r1 = (x % 1000);
                    sb.append(d1).append('.');
                    // Padding keeps inner zeros, so x=1005 prints "1.005" rather than "1.5".
                    appendLeading0(sb, r1, 3);
                    sb.append(power);
                    break;
                }
                case 2 : {
                    int d1 = x / 100;
                    int r1 = (x %100);
                    sb.append(d1).append('.');
                    // In the same way, x=1205 prints "12.05" and not "12.5".
                    appendLeading0(sb, r1, 2);
                    sb.append(power);
                    break;
                }
            }

        }
        return sb;
    }

    /**
     * Always uses backdrop atlas 0, whatever the player has selected. getBackground() instead
     * follows the current backdrop saved in Settings.
     */
    public static TextureRegion getDefaultBackground() {
        return PlatformDC.get().getBackgroundLoader().load_get(0).findRegion("back");
    }

    public static TextureRegion getBackground() {
        int bgIdx = PlatformDC.get().getSettings().getCurrentBackdrop();
        TextureAtlas atlas = PlatformDC.get().getBackgroundLoader().load_get(bgIdx);
        return atlas.findRegion("back");
    }

    public static TextureRegion getBackground(TextureAtlas atlas) {
        return atlas.findRegion("back");
    }

    /**
     * Cuts a 1×1 texel at offset (1,1) inside "maskPlane", and the sprite stretches it over its
     * whole bounds.
     */
    public static TextureRegion getMaskRegion(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion mask = atlas.findRegion("maskPlane");
        TextureRegion r = new TextureRegion(mask, 1, 1, 1, 1);
        return r;
    }

    /**
     * Builds a full-screen 480×800 overlay tinted with Config.maskColor. hit returns the sprite
     * for every point, and touchDown returns true, so the overlay takes every touch that reaches
     * it and actors behind it get none.
     */
    public static ScalableAnchorActor getMaskSprite(TextureAtlas atlas) {
        TextureRegion mask = getMaskRegion(atlas);
        ScalableAnchorActor sprite = new ScalableAnchorActor(mask) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;
            }
        };
        sprite.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        sprite.setTouchable(Touchable.enabled);
        sprite.setAnchor(0, 0);
        sprite.setBounds(0, 0, 480, 800);
        sprite.setColor(Config.maskColor);

        return sprite;
    }

    /**
     * For example, index 3 maps to "bg/back3.atlas".
     */
    public static String index2backdrop(int index) {
        return "bg/back" + index + ".atlas";
    }

    /**
     * Range of ten levels containing lv, e.g. lv 0..9 => "1-10".
     */
    public static String lv2range(int lv) {
        // For example, lv 25 gives a = 20, so the result is "21-30".
        int a = lv / 10 * 10; // f: 10 20 30 ...
        int b = a + 1; // [b, a+10]
        return b + "-" + (a+10);
    }

    /**
     * Prints lv2range for levels 0 through 21 to the console so the mapping can be checked.
     */
    public static void main(String[] args) {
        for (int i = 0; i < 22; i++) {
            System.out.printf("lv=%d, => %s\n", i, lv2range(i));
        }
    }

    /**
     * Does nothing unless the current screen is a BaseSpinnerScreen. The checks run in order:
     * backClass wins over lv, a level screen is used only when lv >= 0, and anything else falls
     * back to L2MenuScreen.
     */
    public static void onBack() {
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        if (screen instanceof BaseSpinnerScreen == false) return;
        BaseSpinnerScreen ss = (BaseSpinnerScreen) screen;
        Bundle bundle = ss.getConfig();

        Integer lv = bundle.get("lv", Integer.class);
        Class backClass = bundle.get("backClass", Class.class);

        if (backClass == MainMenuScreen.class) {
            game.setScreen(new MainMenuScreen(game));
        } else if (backClass == HallScreen.class) {
            // HallScreen is always given a fresh, empty Bundle, not the current one.
            game.setScreen(new HallScreen(game).setup(new Bundle()));
        } else if (lv != null && lv >= 0) {
            LevelScreen levelScreen = new LevelScreen(game);
            LevelModeOption option = bundle.get("lvOption", LevelModeOption.class);
            levelScreen.setup(option);
            game.setScreen(levelScreen);
        } else {
            game.setScreen(new L2MenuScreen(game));
        }
    }

    /**
     * Decides where to go when a round ends. With no "lv", a P2Screen run returns to a new
     * HallScreen and any other run rebuilds its own "tClass" with the same bundle through
     * setScreen(Bundle). With any "lv", negative included, it opens LevelScreen using "lvOption".
     */
    public static void overBack() {
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        if (screen instanceof BaseSpinnerScreen == false) return;

        BaseSpinnerScreen ss = (BaseSpinnerScreen) screen;
        Bundle bundle = ss.getConfig();
        Integer lv = bundle.get("lv", Integer.class);

        if (lv == null) {
            Class tClass = bundle.get("tClass", Class.class);
            if (tClass == P2Screen.class) {
                HallScreen hallScreen = new HallScreen(game);
                hallScreen.setup(new Bundle());
                game.setScreen(hallScreen);
            } else {
                setScreen(bundle);
            }
        } else {
            LevelScreen levelScreen = new LevelScreen(game);
            LevelModeOption option = bundle.get("lvOption", LevelModeOption.class);
            levelScreen.setup(option);
            game.setScreen(levelScreen);
        }
    }

    /**
     * Computes the reward from the bundle's "percent" and stores it under "reward".
     */
    public static int calculateBonus(Bundle bundle) {
        // The reward is coinOutputFactor × 200 × percent, truncated toward zero. For example, a
        // factor of 1.5 and a percent of 0.4 give 120. The spinner comes from the equipped index,
        // which must be a valid index into getSpinnerDataArray.
        PlatformDC dc = PlatformDC.get();
        Settings settings = dc.getSettings();
        int equipIndex = settings.getEquipIndex();
        SpinnerData spinnerData = dc.getSpinnerDataArray().get(equipIndex);
        float coinOutputFactor = spinnerData.getCoinOutputFactor();
        int reward = (int) (coinOutputFactor * 200f *
                bundle.get("percent", Float.class));
        bundle.put("reward", reward);
        return reward;
    }

    /**
     * For example, 1.5 gives "+1.50x" and -0.25 gives "-0.25x".
     */
    public static String formatCoinOutput(float coinOutputFactor) {
        if (coinOutputFactor >= 0) {
            return String.format(Locale.US, "+%.2fx", coinOutputFactor);
        } else {
            return String.format(Locale.US, "-%.2fx", -coinOutputFactor);
        }
    }

    /**
     * Parses the binary skeleton with ui.atlas on the first call and caches it under the key
     * "finger". Later calls reuse the cached SkeletonData, but each call returns a new actor.
     */
    public static SkeletonActor getSkeletonActor() {
        PlatformDC dc = PlatformDC.get();
        final String ASSET = "finger";
        SkeletonData sd = dc.getData(ASSET, SkeletonData.class);
        if (sd == null) {
            TextureAtlas uiAtlas = Utils.load_get("ui.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(uiAtlas);
            sd = skeletonBinary.readSkeletonData(Gdx.files.internal("shouzhi.skel"));
            dc.putData(ASSET, sd);
        }
        SkeletonActor actor = new SkeletonActor(sd);
        actor.setMode(SkeletonActor.BatchMode.MODE_POLYGON_SPRITE_BATCH);
        return (actor);
    }

    /**
     * The asset path is both the file read as JSON and the cache key. So the same path always
     * shares one SkeletonData, and a different path loads its own.
     */
    public static SkeletonActor getSkeletonActor(String asset) {
        PlatformDC dc = PlatformDC.get();
        SkeletonData sd = dc.getData(asset, SkeletonData.class);
        if (sd == null) {
            TextureAtlas uiAtlas = Utils.load_get("ui.atlas");
            SkeletonJson sj = new SkeletonJson(uiAtlas);
            sd = sj.readSkeletonData(Gdx.files.internal(asset));
            dc.putData(asset, sd);
        }
        SkeletonActor actor = new SkeletonActor(sd);
        actor.setMode(SkeletonActor.BatchMode.MODE_POLYGON_SPRITE_BATCH);
        return (actor);
    }

    /**
     * Plays "animation" once on track 0 without looping. The actor removes itself one second after
     * the animation's length, and it is placed at the group's origin.
     */
    public static SkeletonActor playCollectCoins(Group group) {
        final String ASSET = "jinbi.json";
        SkeletonActor actor = getSkeletonActor(ASSET);
        actor.getAnimationState().setAnimation(0, "animation", false);
        actor.addAction(Actions.delay(actor.getSkeleton().getData().findAnimation("animation").getDuration()+1,
                Actions.removeActor()));

        Helper.add(group, actor, 0, 0);

        actor.addAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                System.out.println("fuck .............");
                                return true;
                            }
        });

        return (actor);
    }

    public static void collectCoins(Group group, float centerX, float centerY, float distX, float distY, float cycleR, int coins) {
        // for n coins, what's the number for estimate flying coins
        int a = (int) (Math.log(coins) / Math.log(1.5) + 1);

        TextureAtlas atlas = Utils.load_get("ui.atlas");
        TextureAtlas.AtlasRegion jinbi = atlas.findRegion("jinbi1");

        Group g = new Group();

        for (int i = 0; i < a; ++i) {
            // Picks a random radius up to cycleR and a random angle, so each coin lands somewhere
            // inside that circle around the origin of g.
            float r = MathUtils.random(0f, 1f) * cycleR;
            float theta = (float) (Math.random() * 2 * Math.PI);

            float x = (float) (r * Math.cos(theta));
            float y = (float) (r * Math.sin(theta));

            ScalableAnchorActor coinActor = new ScalableAnchorActor(jinbi);
            Helper.add(g, coinActor, x, y);
        }
    }

    public static void floatCoins(Group group, int coins) {
        // Uses the default spot (390, 720).
        floatCoins(group, coins, 390, 720);
    }

    /**
     * Shows "+coins" starting invisible at scale 0.1. Over 0.2 s it fades in and grows to 1.2,
     * holds for 0.6 s, then fades out and shrinks to 0.2 over 0.2 s before removing itself, about
     * 1 s in total. Both parallel branches last the same time, so removal waits for both.
     */
    public static void floatCoins(Group group, int coins, float x, float y) {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor coinTv = new FontActor(bmf, "+" + coins);
        coinTv.setColor(254/255f, 234/255f, 121/255f, 1);
        coinTv.getColor().a = 0;

        AlphaAction fadeIn = Actions.alpha(1, 0.2f);
        AlphaAction fadeOut = Actions.alpha(0, 0.2f);
        ScaleToAction scaleUp = Actions.scaleTo(1.2f, 1.2f, 0.2f);
        ScaleToAction scaleDown = Actions.scaleTo(0.2f, 0.2f, 0.2f);

        coinTv.setScale(0.1f, 0.1f);
        coinTv.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(fadeIn, Actions.delay(0.6f), fadeOut),
                        Actions.sequence(scaleUp, Actions.delay(0.6f), scaleDown)),
                Actions.removeActor()));

        add(group, coinTv, x, y);
    }

    /**
     * Logs an exit only during level play (lv present and >= 0) on TimeScreen2, JumpScreen or
     * FlappyScreen. Every other case returns without logging.
     */
    public static void logQuitGame() {
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        if (screen instanceof BaseSpinnerScreen == false) return;
        BaseSpinnerScreen ss = (BaseSpinnerScreen) screen;
        Bundle cfg = ss.getConfig();
        Integer lv = cfg.get("lv", Integer.class);

        if (lv == null || lv < 0) return;

        String event = null;
        if (screen instanceof TimeScreen2) {
            event = "FAST_LEVEL";
        } else if (screen instanceof JumpScreen) {
            event = "LAVA_LEVEL";
        } else if (screen instanceof FlappyScreen) {
            event = "FLAPPY_LEVEL";
        }

        if (event == null) return;
        // Sends the analytics message with the event name, the action "EXIT" and the level index
        // as a string.
        PlatformUtils.flurry(FlurryMessage.make(event, "EXIT", "" + lv));
    }

    public static void toMainMenu() {
        // PlatformDC's hub is cleared before the new screen is built.
        PlatformDC.get().getHub().clearAll();
        BaseGame g = Utils.getBaseGame();
        MainMenuScreen screen = new MainMenuScreen(g);
        g.setScreen(screen);
    }

    /**
     * The hub is cleared before the screen check, so it is cleared even when the method then
     * returns early. Without "lv" it opens L2MenuScreen, and with any "lv" it opens LevelScreen
     * using "lvOption".
     */
    public static void toMainL2() {
        PlatformDC.get().getHub().clearAll();
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        if (screen instanceof BaseSpinnerScreen == false) return;
        BaseSpinnerScreen ss = (BaseSpinnerScreen) screen;
        Bundle bundle = ss.getConfig();

        Integer lv = bundle.get("lv", Integer.class);

        if (lv == null) {
            game.setScreen(new L2MenuScreen(game));
        } else {
            LevelScreen levelScreen = new LevelScreen(game);
            LevelModeOption option = bundle.get("lvOption", LevelModeOption.class);
            levelScreen.setup(option);
            game.setScreen(levelScreen);
        }
    }

    /**
     * TimeSpinScreen: mainMenu
     * others: mainL2
     */
    public static void toMain() {
        if (Utils.getBaseGame().getBaseScreen() instanceof TimeSpinScreen) {
            toMainMenu();
        } else {
            toMainL2();
        }
    }


    /**
     * "tClass" must name a BaseSpinnerScreen subclass with a public (BaseGame) constructor. setup
     * runs before setScreen so the screen is configured before it is shown. Any exception along
     * the way is swallowed and null is returned. The cast to T is unchecked.
     */
    public static <T extends BaseSpinnerScreen> T setScreen(Bundle bundle) {
        try {
            BaseGame g = Utils.getBaseGame();
            Class tClass = bundle.get("tClass", Class.class);
            Constructor c = tClass.getConstructor(BaseGame.class);

            Object o = c.newInstance(g);
            BaseSpinnerScreen screen = (BaseSpinnerScreen)o;
            screen.setup(bundle);
            g.setScreen(screen);

            return (T) screen;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like the Bundle version but does no setup, so it only suits screens that need no
     * configuration. Any exception gives null.
     */
    public static <T extends BaseScreen> T setScreen(Class<T> tClass) {
        try {
            BaseGame g = Utils.getBaseGame();
            Constructor c = tClass.getConstructor(BaseGame.class);

            Object o = c.newInstance(g);
            BaseScreen screen = (BaseScreen)o;

            g.setScreen(screen);
            return (T) screen;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the region in a nine-patch with fixed border sizes, so the borders keep their size
     * while the middle stretches to the actor's size.
     */
    public static NinePatchActor makeUiBg(TextureRegion bg9) {
        MyNinePatch patch = new MyNinePatch(bg9, 54, 54, 52, 52);
        return new NinePatchActor(patch);
    }

    /**
     * Works like makeUiBg, but with 15-unit borders on all four sides.
     */
    public static NinePatchActor makeShopUiBg(TextureRegion bg9) {
        MyNinePatch patch = new MyNinePatch(bg9, 15, 15, 15, 15);
        return new NinePatchActor(patch);
    }

    /**
     * Returns the largest mission value among spinners whose state is >= 0. Index 0 is always
     * counted whatever its state, so the list must not be empty.
     */
    public static int getHighestMission() {
        PlatformDC dc = PlatformDC.get();
        List<SpinnerData> arr = dc.getSpinnerDataArray();
        int size = arr.size();
        int res = arr.get(0).getMissionValue();

        Settings ss = dc.getSettings();

        for (int i = 1; i < size; i++) {
            if (ss.getSpinState(i) >= 0) {
                SpinnerData sd = arr.get(i);
                int m = sd.getMissionValue();
                if (m > res) {
                    res = m;
                }
            }

        }
        return res;
    }

    /**
     * Sets each listed spinner with a negative state to 0, since Math.max(0, negative) is always
     * 0. Spinners already at 0 or above are left alone. Only the first newly unlocked one, in list
     * order, is shown through show_equip_spinner, and nothing is shown when none changed.
     */
    public static void triggerUnlock(AbstractSpinnerScreen screen, Array<Integer> unlockSpinners) {
        if (unlockSpinners.size == 0) return;

        Settings ss = PlatformDC.get().getSettings();
        int firstPtr = -1;
        for (int i = 0; i < unlockSpinners.size; i++) {
            int j = unlockSpinners.get(i);
            int spinState = ss.getSpinState(j);
            if (spinState < 0) {
                ss.putSpinState(j, Math.max(0, spinState));
                if (firstPtr < 0) {
                    firstPtr = j;
                }
            }
        }
        if (firstPtr >= 0) {
            screen.show_equip_spinner(firstPtr);
        }
    }


    /**
     * Reads an internal asset into beans of type c. Any read or parse failure is printed and
     * rethrown as a RuntimeException. The stream is always closed in finally, and a failure to
     * close is only logged.
     */
    public static <T> List<T> loadCSV(Class<T> c, String path) {
        CsvReader reader = new BeanCsvReader(c);
        InputStream in = null;

        try {
            in = Gdx.files.internal(path).read();
            List<T> list = reader.read(in);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    Gdx.app.log("StickBoy", "in.close() failed", e);
                }
            }
        }
    }

    /**
     * This overload takes ownership of the caller's stream and closes it whether parsing succeeds
     * or fails.
     */
    public static <T> List<T> loadCSV(Class<T> c, InputStream in) {
        CsvReader reader = new BeanCsvReader(c);
        try {
            List<T> list = reader.read(in);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    Gdx.app.log("StickBoy", "in.close() failed", e);
                }
            }
        }
    }

    /**
     * Works for any FileHandle type. The handle is opened here and closed in finally, just as in
     * the path overload.
     */
    public static <T> List<T> loadCSV(Class<T> c, FileHandle fileHandle) {
        CsvReader reader = new BeanCsvReader(c);
        InputStream in = null;
        try {
            in = fileHandle.read();

            List<T> list = reader.read(in);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    Gdx.app.log("StickBoy", "in.close() failed", e);
                }
            }
        }
    }
}
