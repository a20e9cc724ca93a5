/*
 * Names ICU date-only formats, each backed by either a predefined style or a pattern skeleton.
 * Each call builds a fresh locale-specific formatter, so no formatter instance is shared between
 * callers.
 */
package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.Date;

public enum DateFormatsEnum
{
	DDMMYYYY("dd/MM/yyyy") , DEFAULT(DateFormat.DEFAULT), SHORT(DateFormat.SHORT), MEDIUM(DateFormat.MEDIUM), LONG(DateFormat.LONG), FULL(DateFormat.FULL),
	YEAR_MONTH_DAY("yMMMMd"),
	YEAR_ABBR_MONTH_DAY("yMMMd"),
	YEAR_NUM_MONTH_DAY("yMd"),
	YEAR_MONTH_WEEKDAY_DAY("yMMMMEEEEd"),
	YEAR_ABBR_MONTH_WEEKDAY_DAY("yMMMEd"),
	YEAR_NUM_MONTH_WEEKDAY_DAY("yMEd");
	
	/**
	 * -1 marks a skeleton constant, because ICU style constants are never negative.
	 */
	private int m_style = -1;
	private String m_skeleton;
	
	private DateFormatsEnum(int style)
	{
		m_style = style;
	}
	
	private DateFormatsEnum(String skeleton)
	{
		m_skeleton = skeleton;
	}
	
	public String format(ULocale loc, TimeZone tz, Date date)
	{
		if (m_style != -1) {
			DateFormat df = DateFormat.getDateInstance(m_style, loc);
			// A null zone leaves the formatter's own default zone in place.
			if (tz != null) df.setTimeZone(tz);
			return df.format(date);
		} else if (m_skeleton != null) {
			DateFormat df = DateFormat.getPatternInstance(m_skeleton, loc);
			if (tz != null) df.setTimeZone(tz);
			return df.format(date);
		}
		return null;
	}
	
	public DateFormat getFormatter(ULocale loc)
	{
		if (m_style != -1) {
			return DateFormat.getDateInstance(m_style, loc);
		} else if (m_skeleton != null) {
			return DateFormat.getPatternInstance(m_skeleton, loc);
		}
		return null;
	}
}
