package com.misalix.common.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Picks an index with probability proportional to its weight; the weights need not sum to 1.
 */
public class Selector {
    final float[] weights;
    final float total;

    public Selector(float[] weights) {
        this.weights = weights;
        float t = 0;
        for (float w : weights) t += w;
        total = t;
    }

    public int select() {
        float r = MathUtils.random.nextFloat() * total;
        int last = 0;
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] <= 0) continue;
            last = i;
            r -= weights[i];
            if (r < 0) return i;
        }
        return last; // rounding left r at 0
    }
}
