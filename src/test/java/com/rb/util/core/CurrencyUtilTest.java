/*
 * Checks the currency formats three ways: a write-then-parse round trip for every entry of
 * FORMATS, fixed sample strings for formatting and parsing, and the JSON that lists, per currency
 * code, the formats offered for it.
 */
package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** C3: CurrencyUtil and CurrencyFormat, and the currency formats JSON. */
class CurrencyUtilTest {

	@Test
	void everyFormatParsesBackWhatItWrites() {
		for (CurrencyFormat f : CurrencyUtil.FORMATS) {
			// Formats without decimals get a whole number, so rounding cannot make the two sides
			// differ.
			double v = f.getDecimalPlaces() == 0 ? -1234568 : -1234567.891;
			// The expected value is the plain number cut to the format's places; for example,
			// -1234567.891 at two places is -1234567.89.
			double expected = CurrencyUtil.parseDecimal(Double.toString(v), f.getDecimalPlaces());
			assertEquals(expected, CurrencyUtil.parseWithFormat(CurrencyUtil.format(v, f.getIndex()), f.getIndex()), f.toString());
		}
	}

	@Test
	void formatsAndParsesSamples() {
		assertEquals("$1,234.50", CurrencyUtil.format(1234.5, CurrencyUtil.US_CURRENCY));
		assertEquals("1.234,50 €", CurrencyUtil.format(1234.5, CurrencyUtil.EU_1));
		// Indian grouping takes three digits first, then groups of two.
		assertEquals("₹ 12,34,567.00", CurrencyUtil.format(1234567, CurrencyUtil.INDIAN_RUPEE_3));
		assertEquals("1 235", CurrencyUtil.format(1234.5, CurrencyUtil.NO_CENTS));
		assertEquals("", CurrencyUtil.format((Number) null, 0));
		// For this format, '.' is read as grouping and ',' as the decimal mark, and three decimals
		// are brought down to two.
		assertEquals(1234.57, CurrencyUtil.parseWithFormat("1.234,567 €", CurrencyUtil.EU_1));
		assertEquals(0.12, CurrencyUtil.parseDecimal("$0.125", 2));
		// A second decimal point makes the text unreadable, giving 0.
		assertEquals(0, CurrencyUtil.parseDecimal("1.2.3", 2));
		assertEquals(1234.56, CurrencyUtil.parseDecimal(CurrencyUtil.replaceSeparatorChars("1.234,56", ','), 2));
		assertEquals("2.5", CurrencyUtil.formatNumber(2.50));
		assertEquals("Other", CurrencyUtil.getCurrencyCode(null, CurrencyUtil.NO_CENTS));
		assertEquals("JPY", CurrencyUtil.getCurrencyCode("", 7));
		// An index out of range falls back to "$".
		assertEquals("$", CurrencyUtil.getCurrencySymbol(-3));
	}

	@Test
	void formatsJsonOffersValidFormatsForEveryCurrencyCode() throws Exception {
		JsonNode json = new ObjectMapper().readTree(CurrencyUtil.getCurrencyFormatsAsJSON());
		List<String> codes = new ArrayList<>(List.of(CurrencyUtil.CURRENCY_CODES));
		codes.add("Other");
		List<String> keys = new ArrayList<>();
		json.fieldNames().forEachRemaining(keys::add);
		// Keys come in CURRENCY_CODES order, with "Other" last.
		assertEquals(codes, keys);
		for (String code : codes) {
			// Each code must offer at least one option, and each option's format text must match
			// the FORMATS entry its formatIdx points at.
			assertTrue(json.get(code).size() > 0, code);
			for (JsonNode option : json.get(code))
				assertEquals(CurrencyUtil.FORMATS[option.get("formatIdx").asInt()].toString(), option.get("format").asText(), code);
		}
		assertEquals("$ ###,###,###.##", json.at("/USD/0/format").asText());
		assertEquals("### ### ###.##", json.at("/Other/0/format").asText());
	}
}
