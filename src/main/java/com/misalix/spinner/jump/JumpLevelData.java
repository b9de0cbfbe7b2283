/*
 * Holds one jump level's settings, filled through ConfigField mapping from the single-letter keys
 * A to E, with read accessors and a debug() factory that gives fixed level-1 values.
 */
package com.misalix.spinner.jump;

import v1.ConfigField;

public class JumpLevelData {
    @ConfigField(name = "A")
    private int id;
    @ConfigField(name = "B")
    long targetScore;
    @ConfigField(name = "C")
    int scroll_speed;
    @ConfigField(name = "D")
    int[] stick_type_prob;
    @ConfigField(name = "E")
    int reward;

    public int lv() {
        return id;
    }

    public long getTargetScore() {
        return targetScore;
    }

    public int getScrollSpeed() {
        return scroll_speed;
    }

    public int getReward() {
        return reward;
    }

    public static JumpLevelData debug() {
        JumpLevelData data = new JumpLevelData();
        data.id = 1;
        data.reward = 100;
        data.targetScore = 8000;
        data.scroll_speed = 80;
        // Three entries that sum to 100.
        data.stick_type_prob = new int[]{50, 35, 15};
        return data;
    }
}
