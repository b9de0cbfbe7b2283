package com.misalix;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.MessageChannels;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import desktop.DesktopLauncher;

/**
 * One headless libGDX application for all tests, with a GL20 stand-in so textures, atlases and
 * fonts load, and a platform that answers like the desktop one and records every call id.
 */
public final class GdxTestSupport {
    /** {id, bundle.i} of every platform call. */
    public static final List<int[]> platformCalls = new CopyOnWriteArrayList<>();
    static final Host host = new Host();
    static volatile Throwable failure;
    /** This run's preferences folder under the home folder, to read the saved game from disk. */
    public static final String PREFS = ".prefs-spinner-test-" + ProcessHandle.current().pid() + "/";

    public static class TestPlatform extends DesktopLauncher.DesktopPlatform {
        @Override
        public void callPlatform(int id, Bundle b) {
            platformCalls.add(new int[]{id, b == null ? 0 : b.i});
            super.callPlatform(id, b);
        }
    }

    /** Forwards to the listener set by {@link #start(ApplicationListener)}; keeps the first failure. */
    static class Host implements ApplicationListener {
        volatile ApplicationListener app;
        public void create() {}
        public void resize(int w, int h) {}
        public void render() {
            if (app == null || failure != null) return;
            try {
                app.render();
            } catch (Throwable t) {
                failure = t;
                t.printStackTrace();
            }
        }
        public void pause() {}
        public void resume() {}
        public void dispose() {}
    }

    private GdxTestSupport() {}

    /**
     * Starts the headless application (once, with preferences of this run's own), stops the game
     * that runs, and makes a new PlatformDC.
     */
    public static synchronized void init() {
        if (Gdx.app == null) {
            Gdx.gl = Gdx.gl20 = fakeGL();
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = PREFS;
            File prefs = new File(System.getProperty("user.home"), config.preferencesDirectory);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(prefs)));
            new HeadlessApplication(host, config);
            Gdx.graphics = new Window(Gdx.graphics);
            Gdx.input = new Touchscreen();
        }
        runOnGdx(() -> {
            if (host.app != null) host.app.dispose();
            host.app = null;
        });
        PlatformDC.init(new TestPlatform());
    }

    /** Makes {@code app} the running application: create() and resize(480, 800) on the render thread. */
    public static void start(ApplicationListener app) {
        init();
        failure = null;
        runOnGdx(() -> {
            host.app = app;
            app.create();
            app.resize(480, 800);
        });
    }

    /** Runs {@code r} on the render thread and waits for it; its exception is rethrown here. */
    public static void runOnGdx(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        Gdx.app.postRunnable(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("render thread timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        rethrow(error.get());
    }

    /** Checks {@code cond} on the render thread once a frame until it holds or {@code ms} pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        boolean[] ok = {false};
        while (System.currentTimeMillis() < end) {
            runOnGdx(() -> ok[0] = cond.getAsBoolean());
            rethrow(failure);
            if (ok[0]) return true;
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Boots {@link MainGame} headless through the loading screen to the main menu, as a new player. */
    public static MainGame bootToMenu() {
        return bootToMenu(p -> {});
    }

    /** Boots to the main menu with the saved game that {@code saved} writes into cleared preferences. */
    public static MainGame bootToMenu(Consumer<Preferences> saved) {
        init();
        Preferences p = Gdx.app.getPreferences("spinner");
        p.clear();
        saved.accept(p);
        p.flush();
        MainGame game = new MainGame();
        start(game);
        if (!waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10000))
            throw new AssertionError("main menu not reached");
        return game;
    }

    /** A player's tap on the middle of {@code a}, through its stage's input as a touch on the screen. */
    public static void tap(Actor a) {
        runOnGdx(() -> {
            float ax = 0.5f, ay = 0.5f;
            if (a instanceof AnchorActor) {
                ax -= ((AnchorActor) a).getAnchorX();
                ay -= ((AnchorActor) a).getAnchorY();
            }
            Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() * ax, a.getHeight() * ay));
            touch(a.getStage(), p.x, p.y, 0);
            touch(a.getStage(), p.x, p.y, 2);
        });
    }

    /**
     * A touch on the screen at the point (x, y) of {@code stage}, given to the input processor the
     * screen has set: phase 0 down, 1 dragged, 2 up.
     */
    public static void touch(Stage stage, float x, float y, int phase) {
        Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
        InputProcessor in = Gdx.input.getInputProcessor();
        if (phase == 0) in.touchDown((int) p.x, (int) p.y, 0, 0);
        else if (phase == 1) in.touchDragged((int) p.x, (int) p.y, 0);
        else in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** A press of the back key, seen by the next frame's InputUtils.isBackKeyOK(). */
    public static void pressBack() {
        Touchscreen keys = (Touchscreen) Gdx.input;
        keys.back = true;
        if (!waitFor(() -> !keys.back, 2000)) throw new AssertionError("back key not read");
    }

    /** Whether the game sent platform request {@code id}, with bundle.i {@code i} when given. */
    public static boolean called(int id, int... i) {
        for (int[] c : platformCalls)
            if (c[0] == id && (i.length == 0 || c[1] == i[0])) return true;
        return false;
    }

    /** Headless input with what a device has: it keeps the screen's input processor, and a back key. */
    static class Touchscreen extends MockInput {
        InputProcessor processor = new InputAdapter();
        volatile boolean back;

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }

        @Override
        public boolean isKeyJustPressed(int key) {
            if (!back || (key != Input.Keys.BACK && key != Input.Keys.ESCAPE)) return false;
            back = false;
            return true;
        }
    }

    /** The topmost actor under {@code root} that shows the atlas region {@code name}, or null. */
    public static ScalableAnchorActor find(Group root, String name) {
        ScalableAnchorActor found = null;
        for (Actor a : root.getChildren()) {
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && name.equals(((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name))
                found = (ScalableAnchorActor) a;
            if (a instanceof Group && find((Group) a, name) != null)
                found = find((Group) a, name);
        }
        return found;
    }

    /** A saved game that has played once and taken today's daily bonus, so the menu opens quiet. */
    public static void playedToday(Preferences p) {
        p.putInteger(Settings.PLAY_COUNT, 1);
        p.putLong(Settings.DAILY_BONUS_TIME, System.currentTimeMillis() + TimeZone.getDefault().getRawOffset());
    }

    /** What the running game sends on the Hub from {@link #listen} on. */
    public static class Messages {
        /** every code sent on the channels listened to */
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        /** a copy of each result (hub 23), with the coins held then as "coinsAtEnd" */
        public final List<Bundle> results = new CopyOnWriteArrayList<>();
    }

    /** Listens to the running game's Hub on {@code channels}. */
    public static Messages listen(int... channels) {
        Messages m = new Messages();
        runOnGdx(() -> PlatformDC.get().getHub().subscribe((code, b) -> {
            m.codes.add(code);
            if (code == MessageChannels.END_GAME) {
                Bundle copy = new Bundle();
                if (b != null) Bundle.copy(b, copy);
                copy.put("coinsAtEnd", PlatformDC.get().getSettings().getCoins());
                m.results.add(copy);
            }
            return false;
        }, channels));
        return m;
    }

    /** The headless graphics with a 480x800 window, so viewports map screen touches as on a device. */
    static class Window extends MockGraphics {
        final Graphics real;

        Window(Graphics real) {
            this.real = real;
        }

        @Override public int getWidth() { return 480; }
        @Override public int getHeight() { return 800; }
        @Override public int getBackBufferWidth() { return 480; }
        @Override public int getBackBufferHeight() { return 800; }
        @Override public float getDeltaTime() { return real.getDeltaTime(); }
        @Override public long getFrameId() { return real.getFrameId(); }
    }

    private static void rethrow(Throwable t) {
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        if (t != null) throw new RuntimeException(t);
    }

    /** GL20 that does nothing: ids count up, compile/link status is OK, everything else 0/false/"". */
    static GL20 fakeGL() {
        AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, m, args) -> {
                String name = m.getName();
                Class<?> type = m.getReturnType();
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                    IntBuffer buf = (IntBuffer) args[2];
                    int pname = (Integer) args[1];
                    buf.put(buf.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ids.incrementAndGet() : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == String.class) return "";
                return null;
            });
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
