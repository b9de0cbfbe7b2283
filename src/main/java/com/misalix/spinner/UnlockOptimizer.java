/*
 * Keeps one list per unlock kind (level, count, time, score) of spinners whose spin state is below
 * zero, so callers can find which ones a given amount now reaches. reset rebuilds the lists from
 * the platform's spinner data and settings. tryUpdate runs reset only while the needSync flag is
 * set, and every try_unlock_* call that reports an id sets it again. Each try_unlock_* walks its
 * list in order, appends to the caller's array the ids whose threshold value is at most the given
 * amount, and stops at the first value above it.
 */
package com.misalix.spinner;

import com.badlogic.gdx.utils.Array;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 优化一下, 返回距离用户解锁的道具可能最近的道具, 提醒用户有道具可以解锁 */

public class  UnlockOptimizer {
    final List<SpinnerData> levelSpinners = new ArrayList<>();
    final List<SpinnerData> countSpinners = new ArrayList<>();
    final List<SpinnerData> scoreSpinners = new ArrayList<>();
    final List<SpinnerData> timeSpinners = new ArrayList<>();

    /**
     * Orders spinners by ascending threshold value.
     */
    final Comparator<SpinnerData>  cmp = new Comparator<SpinnerData>() {
        @Override
        public int compare(SpinnerData o1, SpinnerData o2) {
            return o1.value() - o2.value();
        }
    };

    /**
     * Starts true so the first tryUpdate builds the lists.
     */
    private boolean needSync = true;

    public UnlockOptimizer dirty() {
        needSync = true;   return this;
    }

    public  UnlockOptimizer  reset() {
        levelSpinners.clear();
        countSpinners.clear();
        timeSpinners.clear();
        scoreSpinners.clear();

        List<SpinnerData>  dat_array = PlatformDC.get().getSpinnerDataArray();
        Settings setting = PlatformDC.get().getSettings();

        for (SpinnerData dat : dat_array) {
            // Spinners with state ≥ 0 are skipped. Types other than 'L', 'C', 'T' and 'S' go into
            // no list.
            if (setting.getSpinState(dat.getId()) >= 0)
                continue;       // 忽略已经装备过的道具
            switch (dat.type()) {
                case 'L':   levelSpinners.add(dat);
                    break;
                case 'C':   countSpinners.add(dat);
                    break;
                case 'T':   timeSpinners.add(dat);
                    break;
                case 'S':   scoreSpinners.add(dat);
                    break;
            }
        }

        // Only the level and count lists are sorted; the time and score lists keep the order of
        // the platform's data array.
        Collections.sort(levelSpinners, cmp);
        Collections.sort(countSpinners, cmp);
        needSync = false;
        return this;
    }

    public UnlockOptimizer tryUpdate() {
        if (needSync) {
            this.reset();
        }
        return this;
    }

    // unlock by count
    public  void  try_unlock_by_count(Array<Integer> unlockList, final  int count) {
        Settings settings = PlatformDC.get().getSettings();
        final List<SpinnerData> spinnerList = this.countSpinners;
        for (int i = 0, num = spinnerList.size(); i < num; i++) {
            SpinnerData  dat = spinnerList.get(i);
            // The state is checked again because a spinner can be equipped after the last reset
            // while still sitting in the list.
            if (settings.getSpinState(dat.getId()) >= 0) {
                continue;
            }
            // With values 10, 30, 50 and count 35, ids for 10 and 30 are added and the loop stops
            // at 50.
            if (dat.value() > count)
                break;  // 最后一个道具也解锁不了,就后面的几个都解锁不了
            unlockList.add(dat.getId());
            // Marks the lists stale so the next tryUpdate rebuilds them without the newly reported
            // ids.
            this.needSync = true;
        }
    }

    // unlock by user level
    public  void  try_unlock_by_level(Array<Integer> unlock_list) {
        Settings settings = PlatformDC.get().getSettings();
        final List<SpinnerData> spinnerList = this.levelSpinners;
        // The user level is read once, before the loop, and compared against every entry.
        for (int i = 0, num = spinnerList.size(), levelx = settings.lv(); i < num; i++) {
            SpinnerData  dat = spinnerList.get(i);
            if (settings.getSpinState(dat.getId()) >= 0) {
                continue;
            }
            if (dat.value() > levelx)   break;  // 最后一个道具也解锁不了,就后面的几个都解锁不了
            unlock_list.add(dat.getId());
            this.needSync = true;
        }
    }

    public  void  try_unlock_by_score(Array<Integer> unlockList, final long score) {
        Settings settings = PlatformDC.get().getSettings();
        final List<SpinnerData> spinnerList = this.scoreSpinners;
        for (int i = 0, num = spinnerList.size(); i < num; i++) {
            SpinnerData  dat = spinnerList.get(i);
            if (settings.getSpinState(dat.getId()) >= 0) continue;
            // The int value is widened to long for the comparison with score. The loop stops at
            // the first entry above score in the list's stored order.
            if (dat.value() > score)   break;
            unlockList.add(dat.getId());
            this.needSync = true;
        }
    }

    // unlock by time
    public  void  try_unlock_by_time(Array<Integer> unlockList, float total_play_time) {
        Settings settings = PlatformDC.get().getSettings();
        final List<SpinnerData> spinnerList = this.timeSpinners;
        for (int i = 0, num = spinnerList.size(); i < num; i++) {
            SpinnerData  dat = spinnerList.get(i);
            if (settings.getSpinState(dat.getId()) >= 0) continue;
            // A float comparison: a value of 60 with 59.9 seconds played stops the loop there.
            if (dat.value() > total_play_time)   break;
            unlockList.add(dat.getId());
            this.needSync = true;
        }
    }
}
