/*
 * Turns binary strings into arrays of 0/1 bytes and back into an integer, and counts how many days
 * in a date range fall on weekdays whose flag is set. byte2String and byte2String2 split a string
 * into one bit per character through parse, and bytes2HexString rebuilds a number from such an
 * array. cycleDaysCount reads a 7-entry flag array, with Saturday at index 0 and Sunday at index
 * 6.
 */
package com.yc.pedometer.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainUtil {

    public TrainUtil(Context context) {
    }

    private static TrainUtil sInstance;

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * argument.
     */
    public static TrainUtil getInstance(Context context) {
        if (sInstance == null)
            sInstance = new TrainUtil(context);
        return sInstance;
    }

    /**
     * Right-aligns up to 7 characters in a 7-byte array and leaves leading zeros, so "101" gives
     * offset 4 and {0,0,0,0,1,0,1}.
     */
    public static byte[] byte2String(String binaryString) {
        byte[] bits = new byte[7];
        int offset = 7 - binaryString.length();
        for (int index = offset; index < 7; index++)
            bits[index] = ((byte) parse(binaryString.substring(index - offset, 1 + (index - offset))));
        return bits;
    }

    /**
     * Reverses the order so the last character lands at index 0, so "110" gives {0,1,1}.
     */
    public static byte[] byte2String2(String binaryString) {
        int length = binaryString.length();
        byte[] bits = new byte[length];
        for (int index = 0; index < length; index++)
            bits[index] = ((byte) parse(binaryString.substring(length - index - 1, length - index)));
        return bits;
    }

    /**
     * Reads the first entry as the most significant bit, so {1,0,1} gives 4 + 0 + 1 = 5.
     */
    public static final int bytes2HexString(byte[] bits) {
        int value = 0;
        for (int index = 0; index < bits.length; index++)
            value += bits[index] * (int) Math.pow(2.0D, -index + bits.length - 1);
        return value;
    }

    /**
     * Counts the dates from start to end, both included, whose weekday flag is 1, as whole weeks
     * plus a partial week at each end.
     */
    public static int cycleDaysCount(String startDateString, String endDateString, byte[] cycle)
            throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date startDate = dateFormat.parse(startDateString);
        Date endDate = dateFormat.parse(endDateString);
        long diffMillis = endDate.getTime() - startDate.getTime();
        // Rounded, as a day across a daylight-saving change is an hour short or long.
        int days = (int) Math.round(diffMillis / 86400000.0);
        // Date.getDay gives 0 for Sunday through 6 for Saturday.
        int startDay = startDate.getDay();
        int endDay = endDate.getDay();
        printLog(" startDay =" + startDay + ",endDay =" + endDay);
        int weekCount = 0;
        for (int index = 0; index < cycle.length; index++) {
            printLog("cycleByte[" + index + "] =" + cycle[index]);
            if (cycle[index] == 1)
                weekCount++;
        }
        // the flag for weekday d is stored at index 6 - d
        int startWeek = 0;
        // Counts the flags from the start day through Saturday; a Sunday start leaves the first
        // week whole, so it is counted among the full weeks.
        if (startDay != 0) {
            for (int day = startDay; day <= 6; day++) {
                int index = 6 - day;
                printLog("cycleByte[" + index + "] =" + cycle[index]);
                if (cycle[index] == 1) {
                    startWeek++;
                    printLog("startWeek =" + startWeek);
                }
            }
        }
        int endWeek;
        // Saturday closes a week, so every set flag counts.
        if (endDay == 6) {
            endWeek = weekCount;
        } else {
            endWeek = 0;
            for (int day = 0; day <= endDay; day++) {
                int index = 6 - day;
                printLog("cycleByte[" + index + "] =" + cycle[index]);
                if (cycle[index] == 1) {
                    endWeek++;
                    printLog("endWeek =" + endWeek);
                }
            }
        }
        printLog(" startWeek =" + startWeek + ",endWeek =" + endWeek);
        if (startDay == 0) {
            int fullWeekDays = days + 1 - (endDay + 1);
            int result = fullWeekDays / 7 * weekCount + endWeek;
            printLog("完整星期的天数 =" + fullWeekDays);
            return result;
        }
        // Drops the partial first week (7 - startDay days) and the partial last week (endDay + 1
        // days). Ranges within one week still work: Monday to Wednesday gives 3 - 6 - 4 = -7, so
        // one weekCount is taken back from startWeek + endWeek, which leaves Monday to Wednesday.
        int fullWeekDays = days + 1 - (7 - startDay) - (endDay + 1);
        int result = fullWeekDays / 7 * weekCount + startWeek + endWeek;
        printLog("完整星期的天数 =" + fullWeekDays);
        return result;
    }

    public static int parse(String binaryString) {
        // For 32 characters the first is dropped, and the rest, read as x, give x - 2^31; adding
        // the non-positive -x to Integer.MAX_VALUE cannot overflow.
        if (32 == binaryString.length())
            return -(1 + (Integer.MAX_VALUE + Integer.parseInt("-" + binaryString.substring(1), 2)));
        return Integer.parseInt(binaryString, 2);
    }

    public static void printLog(String message) {
        LogUtils.d("TrainUtil", message);
    }
}
