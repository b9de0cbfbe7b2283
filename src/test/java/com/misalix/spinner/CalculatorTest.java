package com.misalix.spinner;

import com.misalix.GdxTestSupport;
import com.misalix.platform.PlatformDC;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rank and percent of a score against csv/rank.csv (scores sorted descending). */
public class CalculatorTest {
    @Test
    public void rankAndPercentFollowTheRankLines() {
        if (PlatformDC.get() == null) {
            GdxTestSupport.init();
        }
        int[] lines = PlatformDC.get().getRankLines();
        int n = lines.length;
        assertTrue(n > 3);
        for (int i = 1; i < n; i++) {
            assertTrue("rank.csv must be sorted descending", lines[i - 1] > lines[i]);
        }
        Calculator c = Calculator.free();
        assertEquals(1, c.calcRank(lines[0] + 1));
        assertEquals(1 - 1f / n, c.calcPercent(lines[0] + 1), 1e-6f);
        // equal to line k, or between lines k-1 and k: rank k+1
        assertEquals(3, c.calcRank(lines[2]));
        assertEquals(3, c.calcRank(lines[2] + 1));
        assertEquals(1 - 3f / n, c.calcPercent(lines[2]), 1e-6f);
        // below every line
        assertEquals(n + 1, c.calcRank(lines[n - 1] - 1));
        assertEquals(0f, c.calcPercent(lines[n - 1] - 1), 0f);
    }
}
