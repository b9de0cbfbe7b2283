package com.misalix.entry;

import com.badlogic.gdx.utils.Queue;

/**
 * FIFO: push adds at the tail, pop removes the head; get(0) is the oldest element.
 */
public class ArrayQueue<T> {
    final Queue<T> queue = new Queue<>();

    public void push(T t) {
        queue.addLast(t);
    }

    public T pop() {
        return queue.removeFirst();
    }

    public T get(int index) {
        return queue.get(index);
    }

    public int size() {
        return queue.size;
    }

    public void clear() {
        queue.clear();
    }
}
