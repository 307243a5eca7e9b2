package com.peltabex.mediation.util;

import java.util.Locale;
import java.util.TimeZone;

public class TimezoneInfo {
	public String getTimezoneAbbreviation() {
		return TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT, Locale.CANADA);
	}

	public int getTimezoneOffset() {
		return TimeZone.getDefault().getRawOffset() / 1000;
	}
}
