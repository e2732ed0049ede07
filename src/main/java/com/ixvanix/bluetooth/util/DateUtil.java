package com.ixvanix.bluetooth.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    /**
     * date1 minus date2 in whole seconds, truncated toward zero. Negative when date1 is earlier.
     */
    public static long secondsBetween(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Same result as startOfHour(new Date()), in the default time zone.
     */
    public static Date currentHourStart() {
        Date now = new Date();
        // 取出所處的小時, 做換算好了
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date startOfDay(Date someDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(someDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date addDays(final Date some, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(some);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * 日 年份前面兩個 bit 魔王補0
     *
     * First byte
     * ------------------
     * [ y6(.5 bit) y5 .. y0 m3] => y6.m3
     *
     * Second byte
     * ------------------
     * [m2 m1 m0 d4 d3 d2 d1 d0 ] => m2.m1.m0.d4.d3.d2.d1.d0
     */
    public static byte[] toPackedBytes(Date original, int bytesWish) {
        // Sizes 2 to 5 are filled. Any other non-negative size comes back all zeros, and a
        // negative size throws.
        byte[] datetimeBytes = new byte[bytesWish];

        Calendar cal = Calendar.getInstance();
        cal.setTime(original);
        // The year is stored as an offset from 2000 in 7 bits, so only 2000 to 2127 round-trip.
        byte x = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);

        // There are no breaks, so each case also runs every case below it: size 5 writes second,
        // minute, hour and both date bytes.
        switch (bytesWish) {
            case 5:
                datetimeBytes[4] = (byte) cal.get(Calendar.SECOND);
            case 4:
                datetimeBytes[3] = (byte) cal.get(Calendar.MINUTE);
            case 3:
                datetimeBytes[2] = (byte) cal.get(Calendar.HOUR_OF_DAY);
            case 2:
                // Example 2024-12-25: 24 << 1 = 0x30, and 12 >> 3 = 1, so byte 0 is 0x31. Then 12
                // << 5 truncates to 0x80, and 0x80 | 25 gives byte 1 = 0x99.
                x <<= 1;

                byte firstMonthComp = (byte) (month >> 3);
                datetimeBytes[0] = (byte) (x | firstMonthComp);

                // The compound shift narrows back to byte, dropping month's top bit, which is
                // already in byte 0.
                month <<= 5;

                datetimeBytes[1] = (byte) (month | day);
        }


        return datetimeBytes;
    }

    /**
     * 日 年份前面兩個 bit 魔王補0
     *
     * First byte
     * ------------------
     * [ y6(.5 bit) y5 .. y0 m3] => y6.m3
     *
     * Second byte
     * ------------------
     * [m2 m1 m0 d4 d3 d2 d1 d0 ] => m2.m1.m0.d4.d3.d2.d1.d0
     */
    public static Date parsePackedDate(byte[] data) {
        // Reverses toPackedBytes for 2, 3 or 4 bytes. Null input and every other length, including
        // 5, return null.
        Date ret = null;

        byte year = 0;
        byte month = 0;
        byte day = 0;

        if (data != null) {
            Calendar cal = Calendar.getInstance();

            if (data.length >= 2) {
                // try to get the first byte
                byte firstByte = data[0];

                // Shifting a byte with its top bit set sign-extends, so mask back to 7 bits.
                year = (byte) (firstByte >> 1);
                year &= 127;

                month = (byte) (firstByte & 1);
                month <<= 3;

                // try to get the second byte
                byte secondByte = data[1];

                // Same sign-extension reason here: 0x99 >> 5 gives -4, and & 7 gives 4, so month
                // becomes (1 << 3) | 4 = 12.
                byte secondBytePrefix = (byte) (secondByte >> 5);
                secondBytePrefix &= 7;

                month |= secondBytePrefix;

                day = (byte) (secondByte & 31); // 31 is 0001 1111
            }

            if (data.length == 2) {
                // Calendar months are 0-based. Seconds and milliseconds are always 0.
                cal.set(2000 + (0xFF & year), 0xFF & (month - 1), 0xFF & day, 0, 0, 0);
            } else if (data.length == 3) {
                cal.set(2000 + (0xFF & year), 0xFF & (month - 1), 0xFF & day, 0xFF & data[2], 0, 0);
            } else if (data.length == 4) {
                cal.set(2000 + (0xFF & year), 0xFF & (month - 1), 0xFF & day, 0xFF & data[2], 0xFF & data[3], 0);

            } else {
                return null;
            }

            cal.set(Calendar.MILLISECOND, 0);
            ret = cal.getTime();
        }

        return ret;
    }


    /**
     * Return start time of given 'someDate' parameter's hour
     */
    public static Date startOfHour(Date someDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(someDate);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date addHours(final Date some, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(some);
        cal.add(Calendar.HOUR_OF_DAY, hours); //minus number would decrement the hours
        return cal.getTime();
    }

    /**
     * Days from the start of fd's day to the start of sd's day, 0 if fd's day is later
     */
    public static double daysElapsed(Date fd, Date sd) {
        Date someDay = startOfDay(sd);
        Date firstDate = startOfDay(fd);

        if (firstDate.after(someDay)) {
            return 0d;
        }

        // Fractional days between local midnights, e.g. 1.0 for consecutive days. Days with a DST
        // change give 23/24 or 25/24.
        return daysBetween(someDay, firstDate);
    }

    public static double daysBetween(Date date1, Date date2){
        long diff = date1.getTime() - date2.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
        // Truncated to whole seconds before dividing, e.g. 36 hours gives 1.5.
        return diffInSec / (3600d * 24d);
    }

    public static double hoursBetween(Date date1, Date date2){
        long diff = date1.getTime() - date2.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
        return diffInSec / 3600d;
    }

    public static double hoursUntil(Date d1, Date d2) {
        // 0 when d1 is after d2, otherwise the hours from d1 to d2.
        return d1.after(d2) ? 0d : hoursBetween(d2, d1);
    }

    public static Date addMinutes(final Date some, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(some);
        cal.add(Calendar.MINUTE, minutes); //minus number would decrement the minutes
        return cal.getTime();
    }
}
