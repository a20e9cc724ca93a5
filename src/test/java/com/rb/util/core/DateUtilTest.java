/*
 * Pins DateUtil's formatting, parsing, zone shifting and calendar arithmetic against one fixed
 * instant, D. Many expected strings assume the JVM default zone is UTC, which the first group test
 * checks. The config helper builds a minimal IConfigEntity carrying only a date-format index and a
 * time zone for the zone-dependent calls. The legacy date mode is global, so the test that
 * switches it restores it in a finally block.
 */
package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.ibm.icu.util.ULocale;
import com.rb.util.interfaces.IConfigEntity;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.LegacyDateFormatUtil;

/** C2: DateUtil, DateFormatGroup and LegacyDateFormatUtil; the test JVM runs in UTC (pom argLine). */
class DateUtilTest {

	/** 2024-02-29 13:45 UTC */
	private static final Date D = new Date(1709214300000L);

	/**
	 * Only the format index and the zone are used by these tests; the other getters return null.
	 */
	static IConfigEntity config(int formatIndex, String zone) {
		return new IConfigEntity() {
			public ICustomer getCustomer() { return null; }
			public Language getLanguage() { return null; }
			public int getDateFormatIndex() { return formatIndex; }
			public TimeZone getTimeZone() { return TimeZone.getTimeZone(zone); }
			public LocalizationSettings getLocalizationSettings() { return null; }
		};
	}

	@Test
	void everyFormatGroupWritesAndReadsBackItsOwnDates() throws Exception {
		// Every expected string below assumes UTC, and this check fails first if the JVM runs
		// elsewhere.
		assertEquals(TimeZone.getTimeZone("UTC").getRawOffset(), TimeZone.getDefault().getRawOffset());
		String[] expected = { "02/29/2024 01:45 PM", "29/02/2024 13:45", "29.02.2024 13:45", "02/29/2024 13:45",
				"2024-02-29 13:45", "29-02-2024 13:45", "2024/02/29 13:45", "2024-Feb-29 13:45", "02/29/2024 13:45:00" };
		// Group i must have id i, its long date must match expected[i], and the long text must
		// parse back to D exactly.
		for (int i = 0; i < DateUtil.FORMATS.get().length; i++) {
			DateFormatGroup g = DateUtil.getDateFormatGroup(i);
			assertEquals(i, g.getId());
			assertEquals(expected[i], DateUtil.longDate(D, i));
			assertEquals(D, g.parseLong(DateUtil.longDate(D, i)), "group " + i);
			// A short date drops the time, and parsing it lands one millisecond before bottom(D).
			assertEquals(DateUtil.bottom(D).getTime() - 1, g.parseShort(g.shortDate(D)).getTime());
		}
		assertEquals("01:45 PM", DateUtil.timeDate(D, DateUtil.US_DATE));
		// An unknown index falls back to group 0.
		assertEquals(DateUtil.getDateFormatGroup(0), DateUtil.getDateFormatGroup(99));
	}

	@Test
	void groupParsingRejectsBadInput() throws Exception {
		DateFormatGroup us = DateUtil.getDateFormatGroup(DateUtil.US_DATE);
		assertThrows(Exception.class, () -> us.parseShort("13/01/2024"));
		assertThrows(IllegalArgumentException.class, () -> us.parseLong("01/01/2024 13:00 pm"));
		// parseTime reports bad input through negative codes rather than exceptions, and these
		// checks pin the exact codes.
		assertEquals(-5, us.parseTime("10:15"));
		assertEquals(0, us.parseTime("12:00 am"));
		assertEquals(-7, DateUtil.getDateFormatGroup(1).parseTime("24:00"));
		// A two-digit year reads as 2007; getDate counts months from 0.
		assertEquals(DateUtil.getDate(2007, 0, 1), us.parseShort("01/01/07"));
		assertNull(us.parseLong(""));
	}

	@Test
	void midnightTimesAreZero() throws Exception {
		assertEquals(0L, DateUtil.parseTime("12:00 am", config(DateUtil.US_DATE, "UTC")));
		assertEquals(0L, DateUtil.parseTime("00:00", config(1, "UTC")));
	}

	@Test
	void isoTimesWithoutSecondsHaveNone() {
		// 22 h 30 min is 79,200,000 + 1,800,000 = 81,000,000 ms, with no seconds added.
		assertEquals(81000000L, DateUtil.parseIsoTime("22:30", config(1, "UTC")));
	}

	@Test
	void isoSqlIcalAndJavaScriptStrings() throws Exception {
		assertEquals("2024-02-29T13:45:00Z", DateUtil.isoDateTime(D));
		assertEquals("2024-02-29 13:45:00", DateUtil.isoDateTime(D, true));
		assertEquals(D, DateUtil.parseIso("2024-02-29T13:45:00Z", null));
		// 08:45 at -05:00 is 13:45 UTC, so the compact form with an offset also gives D.
		assertEquals(D, DateUtil.parseIso("20240229 08:45:00-05:00", null));
		assertEquals(new Date(1709164800000L), DateUtil.parseIso("2024-02-29", null));
		// A month without its leading zero gives null rather than an exception.
		assertNull(DateUtil.parseIso("2024-2-29", null));
		assertThrows(IllegalArgumentException.class, () -> DateUtil.parseIso("0999-01-01", null));
		assertEquals("2024-02-29 13:45:00.000", DateUtil.sqlDateLong(D));
		assertEquals("2024-02-29", DateUtil.sqlDateShort(D));
		assertEquals("20240229T134500Z", DateUtil.iCalDateTime(D));
		assertEquals("2024-02-29T13:45:00Z", DateUtil.iso8601GmtFormat(D));
		// 13 h 45 min 10 s is 46,800,000 + 2,700,000 + 10,000 = 49,510,000 ms.
		assertEquals(49510000L, DateUtil.parseIsoTime("13:45:10", null));
		// A string made with a Paris config parses back to D with no config at all.
		assertEquals(D, DateUtil.parseJsDateTime(DateUtil.jsDate(D, config(0, "Europe/Paris")), null));
		LegacyDateFormatUtil.setMode(LegacyDateFormatUtil.DateMode.PACIFIC_MOBILE);
		try {
			// In this mode the milliseconds of the JavaScript string are kept, hence D plus 5.
			assertEquals(new Date(D.getTime() + 5), DateUtil.parseJsDateTime("2024-02-29T13:45:00.005Z", null));
		} finally {
			LegacyDateFormatUtil.unsetMode();
		}
		// After unsetMode, the current mode reads LEGACY again.
		assertEquals(LegacyDateFormatUtil.DateMode.LEGACY, LegacyDateFormatUtil.getCurrentMode());
	}

	@Test
	void timeZoneShiftsFollowTheConfig() throws Exception {
		IConfigEntity ny = config(4, "America/New_York");
		// In February New York is five hours behind UTC, so 13:45 shows as 08:45.
		assertEquals("2024-02-29 08:45", DateUtil.longDate(D, ny));
		assertEquals(D, DateUtil.parseLong("2024-02-29 08:45", ny, true));
		// This variant formats in UTC despite the config's zone.
		assertEquals("2024-02-29 13:45", DateUtil.longDateNoConversion(D, ny));
		assertEquals("08:45", DateUtil.timeDate(D, ny));
		// summer time: four hours behind
		Date july = DateUtil.getDate(2024, 6, 1, 12, 0);
		assertEquals(-4 * DateUtil.MILLS_IN_HOUR, DateUtil.getServerOffset(ny.getTimeZone(), july));
		// userDate and serverDate undo each other.
		assertEquals(july, DateUtil.serverDate(DateUtil.userDate(july, ny), ny));
		assertEquals(D, DateUtil.parseLongOrIso("2024-02-29T13:45:00Z", config(0, "America/New_York")));
	}

	@Test
	void calendarArithmetic() {
		// Adding days, taking the quarter start and adding months here each land one millisecond
		// after getDate of the expected day, not at D's time of day.
		assertEquals(DateUtil.getDate(2024, 2, 1).getTime() + 1, DateUtil.addDays(D, 1).getTime());
		assertEquals(DateUtil.getDate(2024, 0, 1).getTime() + 1, DateUtil.firstOfQuarter(D).getTime());
		// The week starts on Sunday the 25th and, unlike the calls around it, keeps 13:45.
		assertEquals(DateUtil.getDate(2024, 1, 25, 13, 45), DateUtil.firstOfWeek(D));
		// February 29 plus a year becomes February 28, 2025.
		assertEquals(DateUtil.getDate(2025, 1, 28).getTime() + 1, DateUtil.addMonths(D, 12).getTime());
		assertEquals(29, DateUtil.getDaysInMonth(D));
		// Month index 1 is February; 1900 is divisible by 100 but not by 400, so it has 28 days.
		assertEquals(28, DateUtil.getDaysInMonth(1, 1900));
		assertEquals(1, DateUtil.diffDays(DateUtil.getDate(2024, 2, 1), D));
		assertEquals(1, DateUtil.getQuarter(D));
		assertTrue(DateUtil.hasTime(D));
		// Hours are not wrapped into days.
		assertEquals("677:00", DateUtil.timeString(677 * DateUtil.MILLS_IN_HOUR));
		assertEquals("1 hours 1 mins 1 secs", DateUtil.getElapsedTime(90061000L));
		assertEquals(DateUtil.MILLS_IN_DAY / 2, DateUtil.daysToMilliSeconds(0.5));
		assertEquals(90 * DateUtil.MILLS_IN_MINUTE, DateUtil.hoursToMilliSeconds(1.5));
		assertEquals(90 * DateUtil.MILLS_IN_SECOND, DateUtil.minutesToMilliSeconds(1.5));
	}

	@Test
	void longDateWithTrailingSpaceKeepsItsDay() throws Exception {
		DateFormatGroup us = DateUtil.getDateFormatGroup(DateUtil.US_DATE);
		// The trailing space does not push the parsed date off its day.
		assertEquals(DateUtil.getDate(2024, 1, 29), us.parseLong("02/29/2024 "));
	}

	@Test
	void dateFormatEnumsFormatInTheGivenZone() {
		com.ibm.icu.util.TimeZone kiritimati = com.ibm.icu.util.TimeZone.getTimeZone("Pacific/Kiritimati"); // UTC+14
		// 13:45 UTC plus 14 hours is 03:45 on March 1.
		assertEquals("Mar 1, 2024", DateFormatsEnum.YEAR_ABBR_MONTH_DAY.format(ULocale.US, kiritimati, D));
		assertEquals("March 1, 2024", LongDateFormatsEnum.LONG.format(ULocale.US, kiritimati, D));
	}
}
