/*
 * Holds int ids for message channels: play count, level grade, new record, game start, pause,
 * resume and end, touch events, coin updates, coin animation and quick-end control. All values are
 * distinct, so each id names one channel.
 */
package com.misalix.spinner;

public class MessageChannels {
    /**
     * As compile-time constants these are inlined into callers, so changing a value requires
     * recompiling every class that uses it.
     */
    public static final int PLAY_COUNT = 1; //游戏次数
    public static final int LV_GRADE = 2; //关卡评级
    public static final int NEW_RECORD = 3;
    public static final int FIRST_SPINNING = 19;
    public static final int START_GAME = 20;
    public static final int UI_RESUME = 21;
    public static final int UI_PAUSE = 22;
    public static final int END_GAME = 23;
    public static final int MISC_TOUCH_BEGIN = 31;
    public static final int MISC_TOUCH_END = 32;
    public static final int UPDATE_COINS = 50;
    public static final int OUTPUT_COINS_i = 51;
    public static final int COLLECT_COINS_ANIMATION_ff = 66; //收集金币的动画
    public static final int LTS_SUCCESS_i_o = 68;
    public static final int QUICK_END_SHOW = 60; //快速结束游戏
    public static final int QUICK_END_HIDE = 61; //快速结束游戏
    public static final int QUICK_END_INVOKE = 62; //快速结束游戏

}
