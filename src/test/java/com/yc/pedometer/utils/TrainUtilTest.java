package com.yc.pedometer.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The training-plan helpers: weekday bit strings and the days of a plan that fall on its weekdays. */
@RunWith(RobolectricTestRunner.class)
public class TrainUtilTest {

    @Test
    public void bitStringsConvertBothWays() {
        // The flags are right-aligned in seven bytes, one per weekday, so "101" sets indexes 4 and
        // 6.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0, 1}, TrainUtil.byte2String("101"));
        // byte2String2 gives one byte per character, in reverse order.
        assertArrayEquals(new byte[] {0, 1, 1}, TrainUtil.byte2String2("110"));
        // The seven flags read back as a binary number: 0000101 is 5 and 0111110 is 62.
        assertEquals(5, TrainUtil.bytes2HexString(TrainUtil.byte2String("101")));
        assertEquals(62, TrainUtil.bytes2HexString(TrainUtil.byte2String("0111110")));
        assertEquals(6, TrainUtil.parse("110"));
        // Thirty-two ones set every bit of an int, which is -1.
        assertEquals(-1, TrainUtil.parse("11111111111111111111111111111111"));
    }

    @Test
    public void cycleDaysCountCountsTheFlaggedWeekdays() throws Exception {
        // The flag of weekday d (0 = Sunday) sits at index 6 - d: Monday to Friday.
        byte[] workdays = TrainUtil.byte2String("0111110");
        // Wednesday 2 December 2026 to Tuesday 15 December 2026.
        assertEquals(10, TrainUtil.cycleDaysCount("20261202", "20261215", workdays));
        // Both end dates count, so all 14 days are included.
        assertEquals(14, TrainUtil.cycleDaysCount("20261202", "20261215", TrainUtil.byte2String("1111111")));
        // A week from Sunday to Saturday.
        assertEquals(5, TrainUtil.cycleDaysCount("20261206", "20261212", workdays));
        assertEquals(1, TrainUtil.cycleDaysCount("20261206", "20261212", TrainUtil.byte2String("1000000")));
        // Across the spring's daylight-saving change: Wednesday 25 March 2026 to Tuesday 7 April 2026.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is restored in finally so that later tests keep theirs.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Madrid"));
        try {
            assertEquals(10, TrainUtil.cycleDaysCount("20260325", "20260407", workdays));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
