package com.misalix;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import desktop.DesktopLauncher;

/**
 * One headless libGDX application for all tests, with a GL20 stand-in so textures, atlases and
 * fonts load, and a platform that answers like the desktop one and records every call id.
 */
public final class GdxTestSupport {
    public static final List<Integer> platformCalls = new CopyOnWriteArrayList<>();
    static final Host host = new Host();
    static volatile Throwable failure;

    public static class TestPlatform extends DesktopLauncher.DesktopPlatform {
        @Override
        public void callPlatform(int id, Bundle b) {
            platformCalls.add(id);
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

    /** Starts the headless application (once) with fresh preferences and a new PlatformDC. */
    public static synchronized void init() {
        if (Gdx.app == null) {
            Gdx.gl = Gdx.gl20 = fakeGL();
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = ".prefs-fastspinner-test/";
            deleteTree(new File(System.getProperty("user.home"), config.preferencesDirectory));
            new HeadlessApplication(host, config);
        }
        PlatformDC.init(new TestPlatform());
    }

    /** Makes {@code app} the running application: create() and resize(480, 800) on the render thread. */
    public static void start(ApplicationListener app) {
        init();
        failure = null;
        runOnGdx(() -> {
            if (host.app != null) host.app.dispose();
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
