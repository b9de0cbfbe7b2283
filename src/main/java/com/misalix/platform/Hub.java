package com.misalix.platform;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Message channels. Every subscriber of a channel receives each message sent on it; a listener's
 * return value does not stop delivery. Listeners subscribe on the render thread; a message sent
 * from any other thread is posted to the render thread with Gdx.app.postRunnable.
 */
public class Hub<T> {
    public interface Listener<T> {
        boolean receiveMessage(int code, T data);
    }

    private final Map<Integer, Set<Listener<T>>> channels = new HashMap<Integer, Set<Listener<T>>>();
    private Thread renderThread;

    public void subscribe(Listener<T> listener, int... codes) {
        renderThread = Thread.currentThread();
        for (int code : codes) {
            Set<Listener<T>> set = channels.get(code);
            if (set == null)
                channels.put(code, set = new LinkedHashSet<Listener<T>>());
            set.add(listener);
        }
    }

    /** Takes the listener off every channel, so a screen or layer that is gone gets no more messages. */
    public void unsubscribe(Listener<T> listener) {
        for (Set<Listener<T>> set : channels.values())
            set.remove(listener);
    }

    public void sendMessage(final T data, final int code) {
        if (renderThread == null || renderThread == Thread.currentThread()) {
            deliver(data, code);
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    deliver(data, code);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    void deliver(T data, int code) {
        Set<Listener<T>> set = channels.get(code);
        if (set == null)
            return;
        // A listener may subscribe or clear the hub while a message is delivered.
        for (Listener<T> l : set.toArray(new Listener[0])) {
            Set<Listener<T>> now = channels.get(code);
            if (now != null && now.contains(l))
                l.receiveMessage(code, data);
        }
    }

    public void clearAll() {
        channels.clear();
    }
}
