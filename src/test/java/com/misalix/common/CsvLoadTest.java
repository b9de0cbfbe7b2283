/*
 * Feeds CSV text built in memory to Helper.loadCSV and checks the bean fields it fills, including
 * per-level lists, blank cells and long values, and that a malformed number throws.
 */
package com.misalix.common;

import com.misalix.spinner.Helper;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.TimeLevelData;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.*;

/** The data tables read through Helper.loadCSV, as PlatformDC reads csv/*.csv. */
public class CsvLoadTest {

    /**
     * Turns text into a UTF-8 stream, the form loadCSV reads.
     */
    static InputStream csv(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsSpinnerRowsIntoBeans() {
        // The header row and the blank line are skipped, giving two beans; semicolons split
        // per-level values, so 250;200 gives two levels with level-1 damping 200.
        List<SpinnerData> list = Helper.loadCSV(SpinnerData.class, csv(
                "A,B,C,D,E,F,G,H,I,J,K,L,M,N\n"
                + "0,s0.json,s0t.atlas,F,0,250;200,1000;1200,500,100;120,900;1000,1000;1100,3,800,7\n"
                + "\n"
                // one level: the empty upgrade_coins cell must be int[0]; empty M keeps show_scale 1000
                + "1,s1.json,s1t.atlas,L:5,1000,300,900,,150,900,1000,4,,0\n"));
        assertEquals(2, list.size());
        // init() is called before the getters; show scale 800 reads as 0.8, and unlock "L:5"
        // becomes the level message.
        SpinnerData a = list.get(0).init(), b = list.get(1).init();
        assertEquals(0, a.getId());
        assertEquals("rube/s0.json", a.getRubeName());
        assertEquals(2, a.lvN());
        assertEquals(200, a.lv2Damping(1));
        assertEquals(1200, a.lv2AngularInertia(1));
        assertEquals(1.2f, a.lv2CoinOutputFactor(1), 1e-6);
        assertEquals(3, a.getShowId());
        assertEquals(0.8f, a.getShowScale(), 1e-6);
        assertEquals(7, a.getMissionValue());
        assertEquals(1000, b.getUnlockCoins());
        assertEquals(1, b.lvN());
        assertEquals(1f, b.getShowScale(), 1e-6);
        assertEquals("REACH LEVEL TO 5", b.getUnlockMessage());
    }

    @Test
    public void readsLongsAndRejectsBadNumbers() {
        // 5000000000 exceeds the int range, so the target column must be read as a long.
        List<TimeLevelData> list = Helper.loadCSV(TimeLevelData.class, csv("A,B,C,D\n0,30,5000000000,100\n"));
        assertEquals(5000000000L, list.get(0).getTarget());
        assertEquals(30, list.get(0).getTime());
        assertEquals(100, list.get(0).getReward());
        try {
            // "3x" in the time column must throw rather than be read as a number.
            Helper.loadCSV(TimeLevelData.class, csv("A,B,C,D\n0,3x,1,1\n"));
            fail("a bad number must throw");
        } catch (RuntimeException expected) {
        }
    }
}
