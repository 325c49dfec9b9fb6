package com.dorvonix.datacubeper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats, parses and compares times given in milliseconds.
 */
public class TimeUtil {

    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Parses the text with the pattern; text that does not match gives 0.
     */
    public static long toTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The calendar at that day with the time of day cleared.
     */
    public static Calendar evaClearTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * One field of the time; the month counts from 1 as it is shown.
     */
    public static int getSign(int field, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field) + (field == Calendar.MONTH ? 1 : 0);
    }

    /**
     * Whether both times give the same text in the pattern.
     */
    public static boolean equals(String pattern, Long one, Long two) {
        if (one == null || two == null) {
            return one == two;
        }
        return format(pattern, one).equals(format(pattern, two));
    }
}
