/*
 * Describes a playable level mode by three operations: the player's current level, the number of
 * levels, and opening a level screen with a Bundle of options. The nested time, jump and flappy
 * implementations each read their level from Settings and open their own screen; L2MenuScreen
 * hands one of them to LevelScreen.setup.
 */
package com.misalix.spinner;

import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.flappy.FlappyScreen;
import com.misalix.spinner.jump.JumpScreen;

/**
 * 关卡模式选项
 */
public interface LevelModeOption {
    /**
     * Interface fields are implicitly public static final, so TAG is a shared constant.
     */
    final String TAG = "lvOption";

    int getCurrentLevel();

    void openLevel(Bundle options);

    int getLevelNumber();

    /**
     * 转棒子模式（时间模式）
     */
    class TimeModeOption implements LevelModeOption {
        /**
         * Settings is fetched when the option is constructed, so PlatformDC must be ready before
         * any option is created.
         */
        Settings settings = PlatformDC.get().getSettings();

        @Override
        public int getCurrentLevel() {
            return settings.getLvTime();
        }

        @Override
        public int getLevelNumber() {
            // Fixed at 100 here and in every other mode, not taken from any level data list.
            return 100;
        }

        @Override
        public void openLevel(Bundle options) {
            // Takes the game from Utils.getBaseGame, so openLevel needs no game or screen passed
            // in.
            BaseGame _game = Utils.getBaseGame();
            _game.setScreen(new TimeScreen2(_game).setup(options));
        }
    }

    /**
     * 跳一跳
     */
    class JumpModeOption implements LevelModeOption {
        Settings settings = PlatformDC.get().getSettings();
        @Override
        public int getCurrentLevel() {
            return settings.getLvJump();
        }

        @Override
        public int getLevelNumber() {
            return 100;
        }

        @Override
        public void openLevel(Bundle options) {
            BaseGame _game = Utils.getBaseGame();
            _game.setScreen(new JumpScreen(_game).setup(options));
        }
    }

    /**
     * Flappy 模式
     */
    class FlappyModeOption implements LevelModeOption {
        Settings settings = PlatformDC.get().getSettings();
        @Override
        public int getCurrentLevel() {
            return settings.getLvFlappy();
        }

        @Override
        public int getLevelNumber() {
            return 100;
        }

        @Override
        public void openLevel(Bundle options) {
            BaseGame _game = Utils.getBaseGame();
            _game.setScreen(new FlappyScreen(_game).setup(options));
        }
    }
}
