/*
 * Pairs a date style with a time style and builds the matching ICU date-time formatter for a
 * locale. Names read date style first, then time style, so MEDIUM_SHORT means a medium date with a
 * short time. format creates a new formatter on each call and passes it, with the zone, through
 * LocalizationSettings.applyTimeZone before formatting.
 */
package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public enum LongDateTimeFormatsEnum {
	FULL_SHORT(DateFormat.FULL, DateFormat.SHORT),
	FULL_FULL(DateFormat.FULL, DateFormat.FULL),
	FULL_LONG(DateFormat.FULL, DateFormat.LONG),
	FULL_MEDIUM(DateFormat.FULL, DateFormat.MEDIUM),
	LONG_FULL(DateFormat.LONG, DateFormat.FULL),
	LONG_LONG(DateFormat.LONG, DateFormat.LONG),
	LONG_MEDIUM(DateFormat.LONG, DateFormat.MEDIUM),
	LONG_SHORT(DateFormat.LONG, DateFormat.SHORT),
	MEDIUM_FULL(DateFormat.MEDIUM, DateFormat.FULL),
	MEDIUM_LONG(DateFormat.MEDIUM, DateFormat.LONG),
	MEDIUM_MEDIUM(DateFormat.MEDIUM, DateFormat.MEDIUM),
	MEDIUM_SHORT(DateFormat.MEDIUM, DateFormat.SHORT);

	private int m_dstyle;
	private int m_tstyle;

	private LongDateTimeFormatsEnum(int dstyle, int tstyle) {
		m_dstyle = dstyle;
		m_tstyle = tstyle;
	}

	public String format(ULocale loc, TimeZone tz, Object date) {
		if(m_dstyle != -1 && m_tstyle != -1) {
			return LocalizationSettings.applyTimeZone(DateFormat.getDateTimeInstance(m_dstyle, m_tstyle, loc), tz).format(date);
		}
		return null;
	}

	/**
	 * No zone is applied here, unlike in format, so the caller must set one if needed.
	 */
	public DateFormat getFormatter(ULocale loc) {
		if(m_dstyle != -1 && m_tstyle != -1) {
			return DateFormat.getDateTimeInstance(m_dstyle, m_tstyle, loc);
		}
		return null;
	}

}
