/*
 * Checks ActivityBean.getStatus against start and end dates computed relative to today, including
 * the last day and unreadable input.
 */
package com.galvovex.product.campaign.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityBeanTest {

    /** Not yet started before its first day, open from its first through its last day, over after it; no state without dates or with an unreadable end. */
    @Test
    public void theStateFollowsTheDatesTheLastDayIncluded() {
        assertEquals(ActivityBean.ACTIVITY_STATUS_NOTSTART, ActivityBean.getStatus(day(1), day(5)));
        // An end date that falls today, even with a time attached, still counts as open.
        assertEquals(ActivityBean.ACTIVITY_STATUS_DOING, ActivityBean.getStatus(day(0), day(0) + " 18:00:00"));
        assertEquals(ActivityBean.ACTIVITY_STATUS_OVER, ActivityBean.getStatus(day(-5), day(-1)));
        // -1 is the result for an empty start date and for an end date that cannot be parsed.
        assertEquals(-1, ActivityBean.getStatus("", day(5)));
        assertEquals(-1, ActivityBean.getStatus(day(0), "长期有效"));
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        // Formats using the default time zone, so the dates match the device's idea of today.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
