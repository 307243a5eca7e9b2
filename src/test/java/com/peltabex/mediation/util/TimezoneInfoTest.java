/*
 * Checks that TimezoneInfo gives the standard GMT offset while the default zone is outside
 * daylight saving time.
 */
package com.peltabex.mediation.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class TimezoneInfoTest {

    @Test
    public void abbreviationOutsideDaylightSavingTimeIsTheStandardOne() {
        TimeZone saved = TimeZone.getDefault();
        // daylight saving time for one day, six months from now
        int month = (Calendar.getInstance().get(Calendar.MONTH) + 6) % 12;
        TimeZone.setDefault(new SimpleTimeZone(-5 * 3600000, "Test/Zone", month, 1, 0, 0, month, 2, 0, 0));
        try {
            assertEquals("GMT-05:00", new TimezoneInfo().getTimezoneAbbreviation());
        } finally {
            // TimeZone.setDefault affects the whole JVM, so the saved zone is put back even when
            // the assertion fails.
            TimeZone.setDefault(saved);
        }
    }
}
