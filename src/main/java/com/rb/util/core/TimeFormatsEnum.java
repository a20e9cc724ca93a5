/*
 * Maps each time-format constant either to an ICU DateFormat style or to a skeleton pattern, and
 * builds a locale-aware formatter from whichever one its constructor set. format also applies the
 * given time zone through LocalizationSettings; getFormatter returns the formatter without a zone.
 */
package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public enum TimeFormatsEnum {
	HOUR_MINUTE("jm"), // 6:00 PM
	DEFAULT(DateFormat.MEDIUM), // 6:00:00 PM
	SHORT(DateFormat.SHORT), // 6:00 PM
	MEDIUM(DateFormat.MEDIUM), // 6:00:00 PM
	HOUR24_MINUTE("Hm"), // 18:00
	HOUR_MINUTE_SECOND("jms"), // 6:00:00 PM
	HOUR24_MINUTE_SECOND("Hms"); // 18:00:00
	

	/**
	 * Stays UNDEF (-1) for the skeleton constants, which sends format and getFormatter to the
	 * skeleton branch; style constants take that first branch instead.
	 */
	private int m_style = UNDEF;
	private static final int UNDEF = -1;
	private String m_skeleton;
	/*
	 * LONG=1, FULL=0, SHORT=3, MEDIUM=2, DEFAULT=MEDIUM
	 */

	private TimeFormatsEnum(int style) {
		this.m_style = style;
	}

	private TimeFormatsEnum(String skeleton) {
		this.m_skeleton = skeleton;
	}

	public String format(ULocale loc, TimeZone tz, Object date) {
		if (m_style != UNDEF)
			return LocalizationSettings.applyTimeZone(DateFormat.getTimeInstance(m_style, loc), tz).format(date);
		if (m_skeleton != null)
			return LocalizationSettings.applyTimeZone(DateFormat.getPatternInstance(m_skeleton, loc), tz).format(date);
		return null;
	}
	public DateFormat getFormatter(ULocale loc) {
		DateFormat ret = null;
		if (m_style != UNDEF)
			ret = DateFormat.getTimeInstance(m_style, loc);
		else if (m_skeleton != null)
			ret = DateFormat.getPatternInstance(m_skeleton, loc);
		return ret; 
	}
}
