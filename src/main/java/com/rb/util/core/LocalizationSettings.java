package com.rb.util.core;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.text.TimeZoneFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;
import com.rb.util.interfaces.IPreferences;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the date, time and number formatters for one language, built from preferences. Each
 * formatter sits in a ThreadLocal because ICU format objects keep mutable state, so each thread
 * gets its own copy. When no "Locale" value is stored, every formatter field stays null and the
 * format and pattern getters return null.
 */
public class LocalizationSettings {

	private ULocale m_locale;
	private ThreadLocal<DateFormat> m_dateFormat;
	private ThreadLocal<DateFormat> m_timeFormat;
	private ThreadLocal<DateFormat> m_longDateFormat;
	private ThreadLocal<DateFormat> m_dateTimeFormat;
	private ThreadLocal<DateFormat> m_longDateTimeFormat;
	private ThreadLocal<NumberFormat> m_numberFormat;

	private boolean m_useDefaultDatePattern;
	private ThreadLocal<DateFormat> m_defaultDatePattern;
	private ThreadLocal<DateFormat> m_defaultDateTimePattern;
	private boolean m_useAmPm;
	private DateFormatSymbols m_dateFormatSymbols;

	public LocalizationSettings(IPreferences prefs, String langCode) {
		// With langCode "en" this reads the key "LocalizationSettings.en.Locale".
		String locale = prefs.getString(LocalizationSettings.getLookupKey("Locale", langCode), null);
		if (locale != null) {
			final DateFormatsEnum dfe;
			final TimeFormatsEnum tfe;
			final LongDateFormatsEnum ldfe;
			final DateTimeFormatsEnum dtfe;
			final LongDateTimeFormatsEnum ldtfe;
			final NumberFormatsEnum nfe;

			m_locale = new ULocale(locale);
			m_dateFormatSymbols = DateFormatSymbols.getInstance(m_locale);

			// Date format
			dfe = prefs.getEnum(getLookupKey("DateFormat", langCode), DateFormatsEnum.class, null);
			if (dfe != null) {
				m_dateFormat = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						DateFormat formatter = dfe.getFormatter(m_locale);
						// Non-lenient parsing rejects out-of-range fields, such as month 13,
						// instead of rolling them into the next year.
						formatter.setLenient(false);
						return formatter;
					}
				};
			}

			// Long date format
			ldfe = prefs.getEnum(getLookupKey("LongDateFormat", langCode), LongDateFormatsEnum.class, null);
			if (ldfe != null) {
				m_longDateFormat = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						DateFormat formatter = ldfe.getFormatter(m_locale);
						formatter.setLenient(false);
						return formatter;
					}
				};
			}

			// Default date pattern used in edit mode when the chosen format is not numeric
			if (dfe != DateFormatsEnum.SHORT && dfe != DateFormatsEnum.DDMMYYYY
					&& dfe != DateFormatsEnum.YEAR_NUM_MONTH_DAY) {
				// This is also true when dfe is null, so edit mode falls back to DDMMYYYY even
				// when no date format is stored.
				m_useDefaultDatePattern = true;
				m_defaultDatePattern = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						DateFormat formatter = DateFormatsEnum.DDMMYYYY.getFormatter(m_locale);
						formatter.setLenient(false);
						return formatter;
					}
				};
			}

			// Time format
			tfe = prefs.getEnum(getLookupKey("TimeFormat", langCode), TimeFormatsEnum.class, null);
			if (tfe != null) {
				m_timeFormat = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						return tfe.getFormatter(m_locale);
					}
				};
				// This is worked out once, from a separate formatter instance. A pattern like
				// "h:mm a" or "a h:mm" gives true and "HH:mm" gives false. Quoted literal text is
				// ignored.
				m_useAmPm = ((SimpleDateFormat) tfe.getFormatter(m_locale)).toPattern().replaceAll("'[^']*'", "").contains("a");
			}

			// DateTime format
			dtfe = prefs.getEnum(getLookupKey("DateTimeFormat", langCode), DateTimeFormatsEnum.class, null);
			if (dtfe != null) {
				m_dateTimeFormat = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						return dtfe.getFormatter(m_locale);
					}
				};
			}

			// Long DateTime format
			ldtfe = prefs.getEnum(getLookupKey("LongDateTimeFormat", langCode), LongDateTimeFormatsEnum.class, null);
			if (ldtfe != null) {
				m_longDateTimeFormat = new ThreadLocal<DateFormat>() {
					@Override
					protected DateFormat initialValue() {
						return ldtfe.getFormatter(m_locale);
					}
				};
			}

			// This is created whatever DateTimeFormat is stored. It joins the edit date pattern
			// and the HOUR_MINUTE pattern with nothing between them, so any separator must come
			// from those patterns. The join runs on each thread's first get(), after construction.
			m_defaultDateTimePattern = new ThreadLocal<DateFormat>() {
				@Override
				protected DateFormat initialValue() {
					DateFormat patternInstance = DateFormat
							.getPatternInstance(getDatePattern2() + getTimePattern2(), m_locale);
					return patternInstance;
				}
			};

			// Number format
			nfe = prefs.getEnum(getLookupKey("NumberFormat", langCode), NumberFormatsEnum.class, null);
			if (nfe != null) {
				m_numberFormat = new ThreadLocal<NumberFormat>() {
					@Override
					protected NumberFormat initialValue() {
						return nfe.getFormatter(m_locale);
					}
				};
			}

		}
	}

	/**
	 * Returns the pattern used for editing: DDMMYYYY when the default applies, otherwise the
	 * configured one. The formatter is cast to SimpleDateFormat without a check.
	 */
	public String getDatePattern2() {
		if (m_useDefaultDatePattern)
			return m_defaultDatePattern != null ? ((SimpleDateFormat) m_defaultDatePattern.get()).toPattern() : null;
		else
			return m_dateFormat != null ? ((SimpleDateFormat) m_dateFormat.get()).toPattern() : null;
	}

	/**
	 * Returns null both when no date format is stored and when the formatter is not a
	 * SimpleDateFormat.
	 */
	public String getDatePattern() {
		SimpleDateFormat dateFormat = null;
		if (m_dateFormat != null && m_dateFormat.get() instanceof SimpleDateFormat) {
			dateFormat = (SimpleDateFormat) m_dateFormat.get();
		}
		return dateFormat != null ? dateFormat.toPattern() : null;
	}

	public String getLongDatePattern() {
		SimpleDateFormat dateFormat = null;
		if (m_longDateFormat != null && m_longDateFormat.get() instanceof SimpleDateFormat) {
			dateFormat = (SimpleDateFormat) m_longDateFormat.get();
		}
		return dateFormat != null ? dateFormat.toPattern() : null;
	}

	public String getDateTimePattern() {
		SimpleDateFormat dateFormat = null;
		if (m_dateTimeFormat != null && m_dateTimeFormat.get() instanceof SimpleDateFormat) {
			dateFormat = (SimpleDateFormat) m_dateTimeFormat.get();
		}
		return dateFormat != null ? dateFormat.toPattern() : null;
	}

	public String getDateTimePatternForEdit() {
		SimpleDateFormat dateFormat = null;
		if (m_defaultDateTimePattern != null && m_defaultDateTimePattern.get() instanceof SimpleDateFormat) {
			dateFormat = (SimpleDateFormat) m_defaultDateTimePattern.get();
		}
		return dateFormat != null ? dateFormat.toPattern() : null;
	}

	public String getLongDateTimePattern() {
		SimpleDateFormat dateFormat = null;
		if (m_longDateTimeFormat != null && m_longDateTimeFormat.get() instanceof SimpleDateFormat) {
			dateFormat = (SimpleDateFormat) m_longDateTimeFormat.get();
		}
		return dateFormat != null ? dateFormat.toPattern() : null;
	}

	/**
	 * Always HOUR_MINUTE for the locale, whatever time format is stored. The edit-mode date-time
	 * pattern uses this.
	 */
	public String getTimePattern2() {
		return ((SimpleDateFormat) TimeFormatsEnum.HOUR_MINUTE.getFormatter(m_locale)).toPattern();
	}

	public String getTimePattern() {
		SimpleDateFormat timeFormat = null;
		if (m_timeFormat != null && m_timeFormat.get() instanceof SimpleDateFormat) {
			timeFormat = (SimpleDateFormat) m_timeFormat.get();
		}

		return timeFormat != null ? timeFormat.toPattern() : null;
	}

	public String formatDate(Date d, boolean isEditMode) {
		if (CommonUtil.isNull(d)) {
			return null;
		}
		if (isEditMode && m_useDefaultDatePattern) {
			return m_defaultDatePattern != null ? m_defaultDatePattern.get().format(d) : null;
		} else {
			return m_dateFormat != null ? m_dateFormat.get().format(d) : null;
		}
	}

	/**
	 * parse throws ParseException for text the non-lenient formatter rejects. The result then goes
	 * through DateUtil.validateDate.
	 */
	public Date parseDate(String text, boolean isEditMode) throws Exception {
		if (CommonUtil.isNull(text)) {
			return null;
		}
		if (isEditMode && m_useDefaultDatePattern) {
			return m_defaultDatePattern != null ? DateUtil.validateDate(m_defaultDatePattern.get().parse(text)) : null;
		} else {
			return m_dateFormat != null ? DateUtil.validateDate(m_dateFormat.get().parse(text)) : null;
		}
	}

	public String formatLongDate(Date d) {
		return !CommonUtil.isNull(d) && m_longDateFormat != null ? m_longDateFormat.get().format(d) : null;
	}

	/**
	 * applyTimeZone changes this thread's cached formatter, and the zone stays set on it until the
	 * next call sets it again.
	 */
	public String formatTime(Date d, TimeZone tz) {
		return !CommonUtil.isNull(d) && m_timeFormat != null ? applyTimeZone(m_timeFormat.get(), tz).format(d) : null;
	}

	public String formatTime(long l, TimeZone tz) {
		return m_timeFormat != null ? applyTimeZone(m_timeFormat.get(), tz).format(l) : null;
	}

	public boolean useAmPm() {
		return m_useAmPm;
	}

	public String formatDateTime(Date d, TimeZone tz, boolean isEditMode) {
		if (CommonUtil.isNull(d)) {
			return null;
		}
		if (!isEditMode) {
			return m_dateTimeFormat != null ? applyTimeZone(m_dateTimeFormat.get(), tz).format(d) : null;
		} else {
			return m_defaultDateTimePattern != null ? applyTimeZone(m_defaultDateTimePattern.get(), tz).format(d)
					: null;
		}
	}

	public String formatTimeZone(Date d, com.ibm.icu.util.TimeZone tz) {
		if (m_dateTimeFormat != null && m_dateTimeFormat.get() instanceof SimpleDateFormat) {
			TimeZoneFormat format = ((SimpleDateFormat) m_dateTimeFormat.get()).getTimeZoneFormat();
			return format.format(TimeZoneFormat.Style.SPECIFIC_SHORT, tz, d.getTime());
		}
		return null;
	}

	public Date parseDateTime(String text, TimeZone tz, boolean isEditMode) throws Exception {
		if (CommonUtil.isNull(text)) {
			return null;
		}
		if (isEditMode) {
			return m_defaultDateTimePattern != null
					? DateUtil.validateDate(applyTimeZone(m_defaultDateTimePattern.get(), tz).parse(text)) : null;
		} else {
			return m_dateTimeFormat != null
					? DateUtil.validateDate(applyTimeZone(m_dateTimeFormat.get(), tz).parse(text)) : null;
		}
	}

	public String formatLongDateTime(Date d, TimeZone tz) {
		return !CommonUtil.isNull(d) && m_longDateTimeFormat != null
				? applyTimeZone(m_longDateTimeFormat.get(), tz).format(d)
				: null;
	}

	/**
	 * The fraction digits are set on this thread's cached NumberFormat and stay set. A later
	 * getDecimalPlaces on the same thread returns the last decimalPlaces used. For example, 1.5
	 * with 2 places is printed with two fraction digits.
	 */
	public String formatNumber(Object value, int decimalPlaces) {
		if (hasNumberFormat()) {
			NumberFormat nf = m_numberFormat.get();
			nf.setMaximumFractionDigits(decimalPlaces);
			nf.setMinimumFractionDigits(decimalPlaces);
			return nf.format(value);
		} else {
			return null;
		}
	}

	public boolean hasNumberFormat() {
		return m_numberFormat != null;
	}

	/**
	 * Falls back to '.' when no number format is stored. The formatter is assumed to be a
	 * DecimalFormat.
	 */
	public char getDecimalSeparator() {
		return m_numberFormat != null ? (((DecimalFormat) m_numberFormat.get())).getDecimalFormatSymbols()
				.getDecimalSeparator() : '.';
	}

	/**
	 * Use this method to generate data cache keys for LocalizationSettings
	 * attributes, optionally scoped by language code
	 * 
	 * @param name
	 *            The name of the desired attributes
	 */
	public static String getLookupKey(String name, String langCode) {
		// ("LocalizationSettings", "fr") gives "LocalizationSettings.fr". ("DateFormat", null)
		// gives "LocalizationSettings.DateFormat".
		if (name.equals("LocalizationSettings")) {
			return "LocalizationSettings" + (!CommonUtil.isNull(langCode) ? "." + langCode : "");
		} else {
			return "LocalizationSettings" + (!CommonUtil.isNull(langCode) ? "." + langCode : "") + "." + name;
		}
	}

	/**
	 * Applies the supplied timezone to the specified DateFormat and returns it.
	 * if the imported date timezone is null, sets the time zone as default
	 * timezone
	 */
	static public DateFormat applyTimeZone(DateFormat df, TimeZone tz) {
		// The java.util zone is turned into an ICU zone by its ID. A null zone means the ICU
		// default zone.
		df.setTimeZone((tz != null ? com.ibm.icu.util.TimeZone.getTimeZone(tz.getID())
				: com.ibm.icu.util.TimeZone.getDefault()));
		return df;
	}
	
	static public DateFormat applyTimeZone(DateFormat df, com.ibm.icu.util.TimeZone tz) {
		df.setTimeZone(tz);
		return df;
	}

	public String getGroupingSeparator() {
		return m_numberFormat != null
				? Character.toString((((DecimalFormat) m_numberFormat.get())).getDecimalFormatSymbols()
						.getGroupingSeparator())
				: "";
	}

	public int getGroupingSize() {
		return m_numberFormat != null ? (((DecimalFormat) m_numberFormat.get())).getGroupingSize() : 3;
	}

	public int getSecondaryGroupingSize() {
		int secGroupingSize = m_numberFormat != null ? (((DecimalFormat) m_numberFormat.get()))
				.getSecondaryGroupingSize() : -1;
		// A value below 1 means no secondary grouping, so the primary size is used for every
		// group. With no number format, both sizes give 3.
		if (secGroupingSize < 1) {
			secGroupingSize = getGroupingSize();
		}
		return secGroupingSize;
	}

	public int getDecimalPlaces() {
		return m_numberFormat != null ? (((DecimalFormat) m_numberFormat.get())).getMaximumFractionDigits() : 0;
	}

	/**
	 * @return The names of the days of the week in the current locale,
	 *         starting on Sunday, without the unused first element of the
	 *         symbols array.
	 */
	public String[] getWeekDays() {
		// ICU weekday arrays are indexed by Calendar constants, with SUNDAY = 1, so element 0 is
		// unused. Dropping it leaves 7 entries, Sunday first.
		String[] weekdays = m_dateFormatSymbols.getWeekdays();
		return Arrays.copyOfRange(weekdays, 1, weekdays.length);
	}

	/**
	 * @return The abbreviated names of the days of the week in the current
	 *         locale, starting on Sunday, without the unused first element of
	 *         the symbols array.
	 */
	public String[] getWeekDaysAbbr() {
		// Context 0 with width 0 is ICU's format-context abbreviated form.
		String[] weekdays = m_dateFormatSymbols.getWeekdays(0, 0);
		return Arrays.copyOfRange(weekdays, 1, weekdays.length);
	}

	/**
	 * @return The short names of the days of the week in the current locale,
	 *         starting on Sunday, without the unused first element of the
	 *         symbols array.
	 */
	public String[] getWeekDaysShort() {
		// Context 0 with width 3 is ICU's format-context short form.
		String[] weekdays = m_dateFormatSymbols.getWeekdays(0, 3);
		return Arrays.copyOfRange(weekdays, 1, weekdays.length);
	}

	/**
	 * @return The names of the months in the current locale. First element (0)
	 *         of the array contains the name of the first month of the year.
	 */
	public String[] getMonths() {
		return m_dateFormatSymbols.getMonths();
	}

	/**
	 * @return The abbreviated names of the months in the current locale. First
	 *         element (0) of the array contains the name of the first month of
	 *         the year.
	 */
	public String[] getMonthsAbbr() {
		return m_dateFormatSymbols.getMonths(0, 0);
	}

	public String[] getAmPmStrings() {
		return m_dateFormatSymbols.getAmPmStrings();
	}

	/**
	 * @return the number that represents what the first day of the week is in
	 *         the currently set locale
	 */
	public int getFirstDayOfWeek() {
		// Returns an ICU Calendar constant, from SUNDAY = 1 to SATURDAY = 7.
		return Calendar.getInstance(m_locale).getFirstDayOfWeek();
	}

	/**
	 * @return The localized version of the date pattern characters for the
	 *         current locale
	 */
	public String getLocalizedPatternChars() {
		return m_dateFormatSymbols.getLocalPatternChars();
	}

    public Object getLocale() {
        return m_locale;
    }

}
