/*
 * Checks TimeUtils' relative-time text and its string/date conversion, using instants built in the
 * default time zone by the local helper. getTime takes the reference "now" first and the earlier
 * instant second. The expected text is minutes within an hour, clock time on the same day,
 * month-day within the same year, and a two-digit year otherwise.
 */
package com.obnelia.yuerdashi.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

    /**
     * Month is 1-based here and shifted for Calendar. clear() zeroes seconds and millis, so
     * results compare exactly. For example, at(2026, 6, 1, 12, 0) is noon on June 1, local time.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void getTimeSaysMinutesAgoRoundedUpWithinAnHour() {
        long now = at(2026, 6, 1, 12, 0);
        // 61 seconds ago reads as 2 minutes, so a partial minute rounds up; equal instants read 0.
        assertEquals("2分钟前", TimeUtils.getTime(now, now - 61 * 1000));
        assertEquals("0分钟前", TimeUtils.getTime(now, now));
    }

    @Test
    public void getTimeShowsClockTimeSameDayAndDateOtherwise() {
        long now = at(2026, 6, 1, 12, 0);
        assertEquals("09:30", TimeUtils.getTime(now, at(2026, 6, 1, 9, 30)));
        assertEquals("05-30", TimeUtils.getTime(now, at(2026, 5, 30, 9, 30)));
        assertEquals("25-12-31", TimeUtils.getTime(now, at(2025, 12, 31, 9, 30)));
    }

    @Test
    public void stringAndDateConvertBothWays() {
        long t = TimeUtils.stringToLong("2026-06-01 12:00:00", TimeUtils.DefaultFormat);
        assertEquals(at(2026, 6, 1, 12, 0), t);
        assertEquals("2026-06-01", TimeUtils.dateToString(new java.util.Date(t), TimeUtils.SimpDefaultFormat));
        // Text that does not match the pattern gives 0 rather than an exception.
        assertEquals(0, TimeUtils.stringToLong("not a date", TimeUtils.DefaultFormat));
    }
}
