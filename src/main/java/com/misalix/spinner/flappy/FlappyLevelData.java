/*
 * Holds one flappy level's configuration, with each field bound to a lettered config column, and
 * draws random gaps from optional ranges.
 */
package com.misalix.spinner.flappy;

import com.badlogic.gdx.math.MathUtils;

import v1.ConfigField;

public class FlappyLevelData {
    /**
     * 第几关
     */
    @ConfigField(name = "A") int lv;
    /**
     * 过关分数
     */
    @ConfigField(name = "B") long target_score;
    /**
     * 通关奖励
     */
    @ConfigField(name = "D") int reward;
    /**
     * 速度
     */
    @ConfigField(name = "C") int move_speed;
    /**
     * 挡板距离
     */
    @ConfigField(name = "E") int x_gap_0;
    @ConfigField(name = "F") int x_gap_1;
    /**
     * 挡板上下间距
     */
    @ConfigField(name = "G") int y_gap_0;
    @ConfigField(name = "H") int y_gap_1;

    /**
     * Fixed sample values for a level, built without reading configuration.
     */
    public static FlappyLevelData debug(int lv) {
        FlappyLevelData data = new FlappyLevelData();
        data.reward = 100;
        data.target_score = 100000;
        data.move_speed = 120;
        data.lv = lv;

        data.x_gap_0 = 220;
        data.x_gap_1 = 260;

        data.y_gap_0 = 140;
        data.y_gap_1 = 180;

        return data;
    }

    public int getMoveSpeed() {
        return move_speed;
    }

    public int getReward() {
        return this.reward;
    }

    public long getTargetScore() {
        return target_score;
    }

    public int getXGap() {
        // When x_gap_1 is positive, MathUtils.random(int, int) picks inclusively, for example
        // 220..260. A zero or negative x_gap_1 means the fixed x_gap_0.
        return x_gap_1 <= 0 ? x_gap_0 : MathUtils.random(x_gap_0, x_gap_1);
    }

    public int getYGap() {
        // The same rule applies to the vertical gap passed to each block pair.
        return y_gap_1 <= 0 ? y_gap_0 : MathUtils.random(y_gap_0, y_gap_1);
    }
}
