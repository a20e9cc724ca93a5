package com.rb.util.core;

import com.rb.util.interfaces.IConfigEntity;
import com.rb.util.interfaces.IPickItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one set of date and time patterns. All use Locale.US and strict parsing. SimpleDateFormat
 * keeps internal state, so each use here locks the format instance.
 */
public final class DateFormatGroup implements IPickItem
{
	private final int m_id;
	private final String m_datePattern;
	private final String m_timePattern;
	private final SimpleDateFormat m_shortFormat;
	private final SimpleDateFormat m_timeFormat;
	private final SimpleDateFormat m_longFormat;
	
	DateFormatGroup(int id, String shortPattern, String timePattern, String longPattern)
	{
		m_id = id;
		m_datePattern = shortPattern;
		m_timePattern = timePattern;
		m_shortFormat = new SimpleDateFormat(shortPattern, Locale.US);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		m_shortFormat.setLenient(false);
		m_timeFormat = new SimpleDateFormat(timePattern, Locale.US);
		m_timeFormat.setLenient(false);
		m_longFormat = new SimpleDateFormat(longPattern, Locale.US);
		m_longFormat.setLenient(false);
	}
	
	/* IPickItem methods */
	
	public int getId()
	{
		return m_id;
	}
	
	@Override
	public String getSelectValue()
	{
		return Integer.toString(m_id);
	}
	
	@Override
	public String toString(Language lang)
	{
		// The pick-list label is today's date in the long pattern. The language argument is not
		// used.
		synchronized (m_longFormat) {
			return m_longFormat.format(DateUtil.today());
		}
	}
	
	public String toString(IConfigEntity config)
	{
		synchronized (m_longFormat) {
			return m_longFormat.format(DateUtil.today(config));
		}
	}

	public String getDatePattern()
	{
		return m_datePattern;
	}
	
	public String getTimePattern()
	{
		return m_timePattern;
	}
	
	/**
	 * These getters return the shared instances. Code that uses them directly must lock them the
	 * same way.
	 */
	public DateFormat getShortFormat()
	{
		return m_shortFormat;
	}
	
	public DateFormat getLongFormat()
	{
		return m_longFormat;
	}
	
	public DateFormat getTimeFormat()
	{
		return m_timeFormat;
	}

	/*
	 * Converts a date string to a date using the short representation.
	 * @return Date with short string date parsed into it or null if the specified text is empty.
	 * @param text Date to be parsed depending on the specified date format. Can be null or be empty.
	 * @throws Exception if there is parse error
	 */
	public Date parseShort(String text) throws Exception
	{
		// Only null or empty text returns null. Whitespace-only text trims to "" and the parse
		// throws.
		if ( (text != null) && (text.length() != 0) ) {
			text = text.trim();
			synchronized (m_shortFormat) {
				Date d = m_shortFormat.parse(text);
				return DateUtil.validateDate(d);
			}
		}
		return null;
	}
	
	/*
	 * Converts a date string to a date using the long representation (date and time).
	 * @return Date with long string date parsed into it or null if the specified text is empty.
	 * @param text Date to be parsed depending on the specified date format. Can be null or be empty.
	 * @throws Exception if there is parse error
	 */
	public Date parseLong(String text) throws Exception
	{
		if ( (text != null) && (text.length() != 0) ) {
			// Splits at the first space into a date part and a time part. With no space, the text
			// is parsed as a date alone.
			int index = text.indexOf(' ');
			if (index < 0) {
				return parseShort(text);
			} else {
				String datePart = text.substring(0, index).trim();
				String timePart = text.substring(index + 1).trim();
				Date d = parseShort(datePart);
				long time = parseTime(timePart);
				if ( (timePart.length() > 0) && (time < 0) ) {
					throw new IllegalArgumentException("Cannot parse time string \"" + timePart + "\": errCode=" + time);
				}
				// The time sets the hour and minute of the date. For id 0, "2:30 pm" sets 14 hours 30
				// minutes through the DateUtil constants.
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				if (time > 0) {
					cal.set(Calendar.HOUR_OF_DAY, (int) (time / DateUtil.MILLS_IN_HOUR));
					cal.set(Calendar.MINUTE, (int) ((time % DateUtil.MILLS_IN_HOUR) / DateUtil.MILLS_IN_MINUTE));
				}
				return cal.getTime();
			}
		}
		return null;
	}
	
	/**
	 * Returns milliseconds from midnight or a negative code: -1 empty, -2 no colon, -3 empty hour
	 * or minute, -4 hour outside 1-12, -5 no am/pm, -7 hour outside 0-23, -6 minute outside 0-59,
	 * -9 any exception.
	 */
	public long parseTime(String text)
	{
		try {
			if ( (text == null) || (text.length() == 0) ) {
				return -1;
			}
			int index = text.indexOf(':');
			if (index < 0) {
				return -2;
			}
			String hourText = text.substring(0, index).trim();
			String minuteText = text.substring(index + 1).trim();
			if ( (hourText.length() == 0) || (minuteText.length() == 0) ) {
				return -3;
			}
			if (hourText.startsWith("0") && (hourText.length() > 1) ) {
				hourText = hourText.substring(1);
			}
			int hrs = 0, mins = 0;
			// id 0 is the 12-hour am/pm time format
			if (m_id == 0) {
				hrs = Integer.parseInt(hourText);
				if ( (hrs < 1) || (hrs > 12) ) {
					return -4 ;
				}
				boolean isAM;
				minuteText = minuteText.toLowerCase();
				if (minuteText.endsWith("am")) {
					isAM = true;
					minuteText = minuteText.substring(0, minuteText.length() - 2);
				} else if (minuteText.endsWith("pm")) {
					isAM = false;
					minuteText = minuteText.substring(0, minuteText.length() - 2);
				} else {
					return -5;
				}
				// 12 am becomes 0, 12 pm stays 12, and any other pm hour adds 12, so 7 pm becomes
				// 19.
				if (isAM && (hrs == 12) ) {
					hrs = 0;
				} else if (!isAM && (hrs == 12) ) {
					hrs = 12;
				} else if (!isAM) {
					hrs += 12;
				}
			} else {
				hrs = Integer.parseInt(hourText);
				if ( (hrs < 0) || (hrs > 23) ) {
					return -7;
				}
			}
			minuteText = minuteText.trim();
			if (minuteText.startsWith("0") && (minuteText.length() > 1)) {
				minuteText = minuteText.substring(1);
			}
			// Anything after a second colon is dropped, so "10:15:30" reads as 10:15.
			index = minuteText.indexOf(':');
			if (index > 0) {
				minuteText = minuteText.substring(0, index);
			}
			mins = Integer.parseInt(minuteText);
			if ( (mins < 0) || (mins > 59) ) {
				return -6;
			}
			return (hrs * DateUtil.MILLS_IN_HOUR) + (mins * DateUtil.MILLS_IN_MINUTE);
		} catch (Exception ex) {
			return -9;
		}
	}

	/*
	 * A convenient method for getting a short string date.
	 * @param d Date to be formatted to a short date string depending on the date format. Can be null.
	 * @return Short date string if the specified date is not null otherwise returns an empty string.
	 */
	public synchronized String shortDate(Date d)
	{
		// A null date gives an empty string rather than an exception. The same holds for longDate
		// and timeDate.
		if (d == null) {
			return "";
		} else {
			synchronized (m_shortFormat) {
				return m_shortFormat.format(d);
			}
		}
	}

	public synchronized String longDate(Date d)
	{
		if (d == null) {
			return "";
		} else {
			synchronized (m_longFormat) {
				return m_longFormat.format(d);
			}
		}
	}
	
	public synchronized String timeDate(Date d)
	{
		if (d == null) {
			return "";
		} else {
			synchronized (m_timeFormat) {
				return m_timeFormat.format(d);
			}
		}
	}

	public synchronized String formatTime(long time)
	{
		// An empty string is returned when DateUtil.getTime yields null.
		Date date = DateUtil.getTime(time);
		synchronized (m_timeFormat) {
			return (date != null) ? m_timeFormat.format(date) : "";
		}
	}
	
	@Override
	public String toString()
	{
		return m_datePattern;
	}
}
