/*
 * Holds one selectable currency display format and renders amounts with an ICU DecimalFormat built
 * once in the constructor. The index serves as both the id and the select value, while the pattern
 * string is only a display label. format places the symbol before or after the number, and
 * extractNumericValue reverses the separators to get back a plain number string.
 */
package com.rb.util.core;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.rb.util.interfaces.IPickItem;

import java.math.BigDecimal;

public final class CurrencyFormat implements IPickItem
{
	private static final int DEFAULT_GROUPING_SIZE = 3;	

	/**
	 * Only this position puts the symbol after the number. Any other value, including the default
	 * 0, puts it in front.
	 */
	private static final int  CURR_SYMBOL_END = 1;
	
	private final int m_index;
	private final String m_currSymbol;
	private final int m_currSymbolPos;
	private final String m_formatPattern;
	private final DecimalFormat m_currFormat;
	private final char m_decSeparator;
	private final char m_groupSeparator;
	private final int m_decimalPlaces;
	private final int m_groupingSize;
	private final int m_secondaryGroupingSize;
	
	CurrencyFormat(int index, String currSymbol, String formatPattern, int decimalPlaces, char groupSeparator, char decSeparator)
	{
		// Defaults: symbol in front, groups of 3, and a secondary size of -1, which ICU treats as
		// no separate secondary grouping.
		this(index, currSymbol, 0, formatPattern, decimalPlaces, true, DEFAULT_GROUPING_SIZE, -1, groupSeparator, decSeparator);
	}
	
	CurrencyFormat(int index, String currSymbol, int currSymbolPos, String formatPattern, int decimalPlaces, char groupSeparator, char decSeparator)
	{
		this(index, currSymbol, currSymbolPos, formatPattern, decimalPlaces, true, DEFAULT_GROUPING_SIZE, -1, groupSeparator, decSeparator);
	}

	CurrencyFormat(int index, String currSymbol, int currSymbolPos, String formatPattern, int decimalPlaces, boolean useGrouping, int groupingSize, int secondaryGroupingSize, char groupSeparator, char decSeparator)
	{
		m_index = index;
		m_currSymbol = currSymbol;
		m_currSymbolPos = currSymbolPos;
		m_formatPattern = formatPattern;
		m_decimalPlaces = decimalPlaces;
		m_groupSeparator = groupSeparator;
		m_decSeparator = decSeparator;
		m_groupingSize = groupingSize;
		m_secondaryGroupingSize = secondaryGroupingSize;
		
		m_currFormat = new DecimalFormat();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		if (useGrouping) {
			// A secondary size of 2 with a primary size of 3 groups 1234567 as 12,34,567.
			m_currFormat.setGroupingSize(m_groupingSize);
			m_currFormat.setSecondaryGroupingSize(m_secondaryGroupingSize);
			dfs.setGroupingSeparator(m_groupSeparator);
		} else {
			m_currFormat.setGroupingUsed(false);
		}
		dfs.setDecimalSeparator(decSeparator);
		m_currFormat.setDecimalFormatSymbols(dfs);
		
		// Equal minimum and maximum make every result show exactly decimalPlaces digits, so with 2
		// places, 5 prints as 5.00. With half-up rounding and 0 places, 2.5 becomes 3.
		m_currFormat.setMaximumFractionDigits(decimalPlaces);
		m_currFormat.setMinimumFractionDigits(decimalPlaces);
		m_currFormat.setRoundingMode(BigDecimal.ROUND_HALF_UP);
	}
	
	@Override
	public String toString(Language lang)
	{
		return m_formatPattern;
	}
	
	@Override
	public String getSelectValue()
	{
		return Integer.toString(m_index);
	}

	public long getId()
	{
		return (long)m_index;
	}
	
	public int getIndex()
	{
		return m_index;
	}
	
	public int getDecimalPlaces()
	{
		return m_decimalPlaces;
	}
		
	public String getSymbol()
	{
		return m_currSymbol;
	}
	
	public char getDecSeparator()
	{
		return m_decSeparator;
	}

	public char getGroupSeparator()
	{
		return m_groupSeparator;
	}
	
	public String format(double value)
	{
		switch (m_currSymbolPos) {
			case CURR_SYMBOL_END:
				// With symbol "$", separators ',' and '.', and 2 places, 1234.5 becomes
				// "$1,234.50" in the front position.
				return m_currFormat.format(value) + m_currSymbol;
			default:
				return m_currSymbol + m_currFormat.format(value);
		}
	}
	
	public int getCurrencySymbolPos()
	{
		return m_currSymbolPos;
	}

	public boolean isCurrencySumbolAtEnd()
	{
		return (getCurrencySymbolPos() == CURR_SYMBOL_END);
	}

	public int getGroupingSize()
	{
		return m_groupingSize;
	}

	public int getSecondaryGroupingSize()
	{
		return m_secondaryGroupingSize;
	}

	@Override
	public String toString()
	{
		return m_formatPattern;
	}

	public String extractNumericValue(String text){
		String result = CommonUtil.replaceToken(text, getSymbol(), "");
		result = CommonUtil.replaceToken(result, Character.toString(getGroupSeparator()), "");
		// Order matters: the group separator is removed before the decimal separator becomes '.'.
		// With '.' grouping and ',' decimals, "1.234,50" therefore ends as "1234.50" rather than
		// "123450".
		result = CommonUtil.replaceToken(result, Character.toString(getDecSeparator()), ".");
		return result;
	}
}
