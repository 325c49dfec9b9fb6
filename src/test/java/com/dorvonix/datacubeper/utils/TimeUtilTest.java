/*
 * Checks TimeUtil's format, parse, field and day-comparison helpers on one fixed moment parsed in
 * the default time zone.
 */
package com.dorvonix.datacubeper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilTest {

    @Test
    public void formatsParsesAndComparesByDay() {
        long time = TimeUtil.toTime("yyyy-MM-dd HH:mm", "2026-03-05 14:30");
        assertEquals(",2026-03-05", TimeUtil.format(",yyyy-MM-dd", time));
        // getSign for MONTH gives 3 for the third month, so it is one-based, unlike
        // Calendar.MONTH, which gives 2.
        assertEquals(3, TimeUtil.getSign(Calendar.MONTH, time));
        assertEquals(5, TimeUtil.getSign(Calendar.DAY_OF_MONTH, time));
        // evaClearTime drops the hour and minute, which yields midnight of the same day.
        assertEquals(TimeUtil.toTime("yyyy-MM-dd", "2026-03-05"), TimeUtil.evaClearTime(time).getTimeInMillis());
        assertTrue(TimeUtil.equals("yyyy-MM-dd", time, TimeUtil.toTime("yyyy-MM-dd", "2026-03-05")));
        assertFalse(TimeUtil.equals("yyyy-MM-dd", time, TimeUtil.toTime("yyyy-MM-dd", "2026-03-06")));
        // An unparsable string gives 0 instead of throwing.
        assertEquals(0, TimeUtil.toTime("yyyy-MM-dd", "not a date"));
    }
}
