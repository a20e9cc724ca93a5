/*
 * Offers number formats by example: each constant's name is a locale id, and its value shows
 * SAMPLE formatted that way.
 */
package com.rb.util.core;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

import java.math.BigDecimal;

public enum NumberFormatsEnum {
	DEFAULT(""),
	de_DE("12.345.678,12"),
	de_CH("12'345'678.12"),
	en_AU("12,345,678.12"),
	en_IN("1,23,45,678.12"),
	en_US_POSIX("12345678.12"),
	fr_FR("12\u00A0345\u00A0678,12"); // thousands separator is a no-break space

	public static final double SAMPLE = 12345678.12;

	private String m_value;
	private ULocale m_loc;

	private NumberFormatsEnum(String value) {
		m_value = value;
		// DEFAULT has an empty sample, so m_loc stays null and getFormatter falls back to the
		// caller's locale.
		if(!m_value.isEmpty()) {
			m_loc = new ULocale(this.name());
		}
	}

	public String getValue() {
		return m_value;
	}

	public NumberFormat getFormatter(ULocale loc) {
		NumberFormat nf = NumberFormat.getInstance(m_loc != null ? m_loc : loc);
		nf.setRoundingMode(BigDecimal.ROUND_HALF_UP);
		return nf;
	}
}
