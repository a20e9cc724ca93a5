/*
 * Builds locale-specific ICU date formatters for a fixed set of formats. FULL and LONG use a
 * predefined DateFormat style, while the rest use a skeleton that getPatternInstance turns into
 * the locale's own pattern. Each call creates a new formatter, so none is shared between calls.
 */
package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.Date;

public enum LongDateFormatsEnum {
	FULL(DateFormat.FULL),
	LONG(DateFormat.LONG),
	YEAR_MONTH_WEEKDAY_DAY("yMMMMEEEEd"),
	YEAR_ABBR_MONTH_WEEKDAY_DAY("yMMMEd"),
	YEAR_NUM_MONTH_WEEKDAY_DAY("yMEd");

	private int m_style;
	private String m_skeleton;

	private LongDateFormatsEnum(int style) {
		m_style = style;
	}

	private LongDateFormatsEnum(String skeleton) {
		// -1 tells both methods to skip the style branch and build from the skeleton instead.
		m_style = -1;
		m_skeleton = skeleton;
	}

	public String format(ULocale loc, TimeZone tz, Date date) {
		if(m_style != -1) {
			DateFormat df = DateFormat.getDateInstance(m_style, loc);
			if(tz != null) df.setTimeZone(tz);
			return df.format(date);
		}
		if(m_skeleton != null) {
			DateFormat df = DateFormat.getPatternInstance(m_skeleton, loc);
			if(tz != null) df.setTimeZone(tz);
			return df.format(date);
		}
		return null;
	}

	public DateFormat getFormatter(ULocale loc) {
		if(m_style != -1) {
			return DateFormat.getDateInstance(m_style, loc);
		}
		if(m_skeleton != null) {
			return DateFormat.getPatternInstance(m_skeleton, loc);
		}
		return null;
	}

}
