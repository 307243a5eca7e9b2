/*
 * Reports the JVM default time zone's short name, which depends on whether daylight time applies
 * now, and its standard UTC offset.
 */
package com.peltabex.mediation.util;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimezoneInfo {
	public String getTimezoneAbbreviation() {
		TimeZone timeZone = TimeZone.getDefault();
		return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.CANADA);
	}

	public int getTimezoneOffset() {
		// The raw offset excludes daylight saving, so -18000000 ms becomes -18000 seconds.
		return TimeZone.getDefault().getRawOffset() / 1000;
	}
}
