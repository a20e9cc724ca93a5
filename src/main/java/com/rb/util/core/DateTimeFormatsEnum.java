/*
 * Names ICU date-and-time formats, each backed by either a date-style and time-style pair or a
 * skeleton. format builds a new formatter for the locale, passes it with the zone through
 * LocalizationSettings.applyTimeZone, and then formats the value.
 */
package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public enum DateTimeFormatsEnum
{
	/**
	 * In the skeletons, j asks ICU for the locale's preferred hour cycle and m for minutes.
	 * YEAR_NUM_MONTH_DAY_HOUR_MINUTE can therefore show 12- or 24-hour time depending on the
	 * locale.
	 */
	DDMMYYY_HOUR_MINUTE("dd/MM/yyyyjm"), YEAR_NUM_MONTH_DAY_HOUR_MINUTE("yMdjm"), DEFAULT_DEFAULT(DateFormat.DEFAULT, DateFormat.DEFAULT), DEFAULT_SHORT(DateFormat.DEFAULT,
																		DateFormat.SHORT), DEFAULT_MEDIUM(DateFormat.DEFAULT, DateFormat.MEDIUM), DEFAULT_LONG(
																													DateFormat.DEFAULT, DateFormat.LONG), SHORT_DEFAULT(
																													DateFormat.SHORT, DateFormat.DEFAULT), SHORT_SHORT(
																													DateFormat.SHORT, DateFormat.SHORT), SHORT_MEDIUM(
																													DateFormat.SHORT, DateFormat.MEDIUM), SHORT_LONG(DateFormat.SHORT,
																													DateFormat.LONG), MEDIUM_DEFAULT(DateFormat.MEDIUM, DateFormat.DEFAULT), MEDIUM_SHORT(
																													DateFormat.MEDIUM, DateFormat.SHORT), MEDIUM_MEDIUM(
																													DateFormat.MEDIUM, DateFormat.MEDIUM), MEDIUM_LONG(
																													DateFormat.MEDIUM, DateFormat.LONG);

	private int m_dstyle = -1, m_tstyle = -1;
	private String m_skeleton;
	
	private DateTimeFormatsEnum(int dstyle, int tstyle)
	{
		m_dstyle = dstyle;
		m_tstyle = tstyle;
	}

	private DateTimeFormatsEnum(String skeleton)
	{
		m_skeleton = skeleton;
	}
	
	public String format(ULocale loc, TimeZone tz, Object date)
	{
		// Both styles must be set. The skeleton constructor leaves them at -1, so those constants
		// fall through to the skeleton branch.
		if ( (m_dstyle != -1) && (m_tstyle != -1) ) {
			return LocalizationSettings.applyTimeZone(DateFormat.getDateTimeInstance(m_dstyle, m_tstyle, loc), tz).format(date);
		} else if (m_skeleton != null) {
			return LocalizationSettings.applyTimeZone(DateFormat.getPatternInstance(m_skeleton, loc), tz).format(date);
		}
		return null;
	}
	
	public DateFormat getFormatter(ULocale loc)
	{
		if ( (m_dstyle != -1) && (m_tstyle != -1) ) {
			return DateFormat.getDateTimeInstance(m_dstyle, m_tstyle, loc);
		} else if (m_skeleton != null) {
			return DateFormat.getPatternInstance(m_skeleton, loc);
		}
		return null;
	}
}
