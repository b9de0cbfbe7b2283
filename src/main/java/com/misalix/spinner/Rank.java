/*
 * Turns a score into a leaderboard place by binary-searching the platform's rank lines, an int
 * table sorted highest first. getPercent turns that place into a clamped fraction, and formatRank
 * prints a place with a cap.
 */
package com.misalix.spinner;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.platform.PlatformDC;

import java.util.Locale;

public class Rank {
    /**
     * Returns a number of all nines with as many digits as len; for 99999 the loop builds 9, 99,
     * 999, 9999 and then 99999.
     */
    private static int max999(int len) {
        int r = 9;
        while (len >= 10) {
            r *= 10;
            r += 9;
            len /= 10;
        }
        return r;
    }

    /**
     * Binary search over arr sorted in descending order. If the last entry is still above x, x is
     * below every entry and -1 is returned. Otherwise the result is the index of an equal entry or
     * the position where x would be inserted. For {100, 50, 10} and x = 60: mid 1 (50 < 60) moves
     * end to 0, mid 0 (100 > 60) moves begin to 1, and 1 is returned. An empty arr throws on
     * arr[-1].
     */
    public static int find(int[] arr, int x) {
        int begin = 0, end = arr.length - 1;
        if (arr[end] > x) {
            return -1;
        }

        while (begin <= end) {
            int mid = begin + end >> 1;
            int t = arr[mid] - x;
            if (t == 0) return mid;
            if (t < 0) {
                end = mid - 1;
            } else {
                begin = mid + 1;
            }
        }

        return begin;
    }

    public static String formatRank(long rank) {
        // Any rank from 99999 upward prints as "NO.99999+".
        if (rank >= 99999) {
            return "NO." + max999(99999) + "+";
        }
        return String.format(Locale.US, "NO.%d", rank);
    }

    public static float getPercent(long score) {
        int[] rankLines = PlatformDC.get().getRankLines();
        int rank = getRank(score);
        // Fraction of the table beaten. With 3 rank lines, rank 1 gives 0.667, and rank 4 (below
        // all) gives a negative value that the clamp raises to 0; the upper bound keeps the result
        // below 1.
        return MathUtils.clamp(1 - (float) rank / rankLines.length, 0, 0.9999f);
    }

    /**
     * 计算自己的排名
     *
     * @return 【1, inf] ，如果比所有都小，那么 返回length + 1.
     */
    public static int getRank(long score) {
        // Scores at or above Integer.MAX_VALUE return rank 1 before the int cast below, which
        // would wrap larger values.
        if (score >= Integer.MAX_VALUE) return 1;
        int[] rankLines = PlatformDC.get().getRankLines();
        int rank = find(rankLines, (int) score);

        if (rank < 0) {
            return rankLines.length + 1;
        }
        return rank + 1;
    }
}
