/*
 * Checks the exact text produced by VCard.createCard and by ICalendar's events and to-dos, line by
 * line. The calendar test puts SystemName into the shared properties, because the UID is formed as
 * id@SystemName, and restores the saved set in finally.
 */
package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.ISharedPropsCache;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.system.config.SharedPropKey;

/** C5: ICalendar event and to-do, VCard. */
class VCardTest {

	@Test
	void cardListsTheGivenPartsAndLeavesOutMissingContacts() {
		// The null arguments leave their parts out: the full name has no middle part, the N line
		// ends after the given name, and the contact lines include only the e-mail and the cell
		// number.
		String card = VCard.createCard("Ada", null, "Lovelace", "Analyst", null, "1 Main St", "Suite 2", "London", null,
				"N1", "UK", "ada@example.com", null, "+44 1", null);
		// REV carries the current date, so the expected text has to be built from DateUtil at run
		// time.
		assertEquals("BEGIN:VCARD\nVERSION:3.0\nCLASS:PUBLIC\nPRODID:-//class_vcard //NONSGML Version 1//EN\n"
				+ "REV:" + DateUtil.isoDateShort(DateUtil.today()) + "\nFN:Ada Lovelace\nN:Lovelace;Ada;\nTITLE:Analyst\n"
				+ "ADR;TYPE=work:;;1 Main St Suite 2;London;;N1;UK\nEMAIL;TYPE=internet,pref:ada@example.com\n"
				+ "TEL;TYPE=cell,voice:+44 1\nEND:VCARD", card);
	}

	@Test
	void calendarEventAndToDoCarryTheSystemNameInTheUidAndFoldLongText() {
		ISharedPropsCache cache = GlobalCacheService.getSharedPropsCache();
		SharedPropsCacheable before = cache.getProps();
		Properties props = new Properties();
		props.setProperty(SharedPropKey.SystemName.name(), "c5-node");
		cache.put(new SharedPropsCacheable(props));
		try {
			// 1709214300000 ms is 2024-02-29 13:45:00 UTC and the end is 3600000 ms later, which
			// gives the DTSTART and DTEND values asserted below.
			Date start = new Date(1709214300000L), end = new Date(1709217900000L);
			// The newline and the "=" become =0A and =3D in quoted-printable, and the 60 z's push
			// the description past one line.
			String desc = "line one\nx=y " + "z".repeat(60);
			List<String> event = List.of(ICalendar.createEvent(9L, "org@example.com", start, end, "Review", desc, "Room 1",
					new String[] { "a@example.com", "b=c@example.com" }, Boolean.TRUE).split("\n"));
			// The "=" inside the second attendee address is also encoded, as =3D.
			assertEquals(List.of("BEGIN:VCALENDAR", "PRODID:-//class_Ical //NONSGML v1.0//EN", "VERSION:2.0", "METHOD:CANCEL",
					"BEGIN:VEVENT", "ATTENDEE:a@example.com", "ATTENDEE:b=3Dc@example.com", "ORGANIZER:org@example.com",
					"DTSTART:20240229T134500Z", "DTEND:20240229T144500Z", "LOCATION;ENCODING=QUOTED-PRINTABLE:Room 1", "TRANSP:OPAQUE"),
					event.subList(0, 12));
			assertEquals("UID:9@c5-node", event.get(13));
			// the description is folded with soft breaks and no line passes 76 characters
			assertEquals("DESCRIPTION;ENCODING=QUOTED-PRINTABLE:line one=0Ax=3Dy " + "z".repeat(20) + "=", event.get(15));
			// The remaining 40 z's are carried over to the continuation line.
			assertEquals("z".repeat(40), event.get(16));
			assertEquals(List.of("SUMMARY;ENCODING=QUOTED-PRINTABLE:Review", "STATUS:CANCELLED", "PRIORITY:5", "CLASS:PUBLIC",
					"END:VEVENT", "END:VCALENDAR"), event.subList(17, 23));

			// A to-do is sent with METHOD:REQUEST, and a null description still yields an empty
			// DESCRIPTION line.
			List<String> todo = List.of(ICalendar.createToDo(10L, null, end, "Call", null, null).split("\n"));
			assertEquals(List.of("BEGIN:VCALENDAR", "PRODID:-//class_Ical //NONSGML v1.0//EN", "VERSION:2.0", "METHOD:REQUEST",
					"BEGIN:VTODO", "DUE:20240229T144500Z", "UID:10@c5-node"), todo.subList(0, 7));
			assertEquals(List.of("SUMMARY;ENCODING=QUOTED-PRINTABLE:Call", "DESCRIPTION;ENCODING=QUOTED-PRINTABLE:", "END:VTODO",
					"END:VCALENDAR"), todo.subList(8, 12));
		} finally {
			// Restores the saved properties so the SystemName set above does not affect other
			// tests.
			cache.put(before);
		}
	}
}
