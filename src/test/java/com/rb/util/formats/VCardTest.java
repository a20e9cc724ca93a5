package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.rb.util.core.DateUtil;

/** C5: VCard (ICalendar puts SharedProps.getSystemName() in the UID and so needs the cluster). */
class VCardTest {

	@Test
	void cardListsTheGivenPartsAndLeavesOutMissingContacts() {
		String card = VCard.createCard("Ada", null, "Lovelace", "Analyst", null, "1 Main St", "Suite 2", "London", null,
				"N1", "UK", "ada@example.com", null, "+44 1", null);
		assertEquals("BEGIN:VCARD\nVERSION:3.0\nCLASS:PUBLIC\nPRODID:-//class_vcard //NONSGML Version 1//EN\n"
				+ "REV:" + DateUtil.isoDateShort(DateUtil.today()) + "\nFN:Ada Lovelace\nN:Lovelace;Ada;\nTITLE:Analyst\n"
				+ "ADR;TYPE=work:;;1 Main St Suite 2;London;;N1;UK\nEMAIL;TYPE=internet,pref:ada@example.com\n"
				+ "TEL;TYPE=cell,voice:+44 1\nEND:VCARD", card);
	}
}
