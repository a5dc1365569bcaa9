/*
 * Parses the server's time text with one pattern and formats it again in other patterns, or
 * measures how long ago it was. Text that does not parse is returned unchanged, so callers show
 * the raw text instead of handling an error. Every call creates its own SimpleDateFormat, so no
 * formatter is shared between threads. Times are read and written in the device's default time
 * zone.
 */
package com.galvovex.product.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the times that the server sends as "yyyy-MM-dd HH:mm:ss" text and the device's own
 * millisecond times.
 */
public class DateUtil {

    /** How the server writes times; one or two digit minutes and seconds are both read. */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:m:s";

    /**
     * Lengths in milliseconds, for comparison with differences between System.currentTimeMillis
     * values.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** The server time as a Date, or null when the text is not in the server's form. */
    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed first. parse reads from the start of the text, so
            // text after a full date and time does not cause a failure.
            return new SimpleDateFormat(SERVER_PATTERN).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A server time in the given pattern; text in another form comes back unchanged. */
    public static String formatDate(String date, String pattern) {
        Date time = parse(date);
        return time == null ? date : new SimpleDateFormat(pattern).format(time);
    }

    /** The day of a server time, "yyyy-MM-dd". */
    public static String formatDate(String date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /** A millisecond time in the given pattern. */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A millisecond time in the given pattern (clock or day, as the pattern says). */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A server time as month, day and clock, "MM-dd HH:mm", for list rows and video pages. */
    public static String formatTime(String date) {
        return formatDate(date, "MM-dd HH:mm");
    }

    /**
     * A publish time for the header pager: relative within a week ("3小时前"), else the day
     * "yyyy-MM-dd".
     */
    public static String formatPublishTime(String date) {
        Date time = parse(date);
        if (time == null) {
            return date;
        }
        long now = System.currentTimeMillis();
        // A time in the future gives a negative difference, which is under a week. getTimeDiff
        // then answers "刚刚".
        if (now - time.getTime() < 7 * DAY) {
            // For example, a time 3 hours ago gives a difference of 10,800,000 ms, which is 3
            // hours, so the result is "3小时前".
            return getTimeDiff(now, time.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    /**
     * How long before now the time was: "刚刚" under a minute, then "N分钟前", "N小时前" and
     * "N天前" (the day count first, so callers can read it back).
     */
    public static String getTimeDiff(long now, long then) {
        long diff = now - then;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division rounds down: 119 seconds is 1 minute.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // For example, 50 hours gives 2 days.
        return diff / DAY + "天前";
    }
}
