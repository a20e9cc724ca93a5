/*
 * Keeps a table of numbered currency display formats, with static helpers that choose, describe,
 * format and parse amounts through them. Callers hold a format id, and getCurrencyFormat turns it
 * into a FORMATS entry, falling back to the US entry for ids out of range. format,
 * parseWithFormat, getCurrencySymbol and appendCurrencyFormatDetails all go through that lookup.
 * Parsing removes every character except the number characters, then rounds to the format's
 * decimal places. getCurrencyFormatsAsJSON groups the ids under currency codes plus an "Other"
 * group, and the default code and decimal separator come from a customer's language code. The only
 * shared state is the static tables, which are built once when the class loads.
 */
package com.rb.util.core;

import com.rb.util.core.JSONBuilder.Type;
import com.rb.util.interfaces.ICustomer;

import java.text.DecimalFormat;

/**
 * Every member is static, so the tables below are read directly by each method, with no instance
 * state involved.
 */
public final class CurrencyUtil {

	/**
	 * JSON key that holds an entry's toString text in each object written by
	 * getCurrencyFormatsByCodeAsJSON.
	 */
	private static final String FORMAT = "format";

	/**
	 * JSON key that holds an entry's getSelectValue result, written beside FORMAT in the same
	 * object.
	 */
	private static final String FORMAT_IDX = "formatIdx";

	/*========================================
	 * Public 
	 *========================================*/
	public final static String ALLOWED_CHARS = "0123456789.-Ee";

	/**
	 * Characters found in the symbols and separators of the formats below, among them the pound,
	 * yen, euro and rupee signs, the apostrophe and space separators, and Latin letters from
	 * symbols such as HK, NT, RM, Rs, kr and CHF.
	 */
	public final static String CURRENCY_CHARS = "$\u00a3\u00a5,+ " + 
			"\u20ac'\u20b9\u20a9\u20b1K\u010d\u20bdz\u0142\u20ba\u20aa " + 
			"ARUSHKpTBMsNUFkrC";

	/**
	 * Each constant is both a format id and the position of its entry in FORMATS, so a value here
	 * and the place of its entry must change together. Ids 5 to 8 have no named constant and
	 * appear as literals: 5 is offered under USD, 7 under CNY and JPY, and 6 and 8 under Other.
	 * getCurrencyCode also maps them back to codes.
	 */
	public final static int US_CURRENCY = 0; // "$###,###,###.##";
	public final static int UK_CURRENCY = 1; // "£###,###,###.##";
	public final static int EU_CURRENCY = 2; // "€ ### ### ###.##";
	public final static int NO_CURRENCY = 3; // "### ### ###.##";
	public final static int NO_CENTS = 4; // "### ### ###";
	public final static int AUSTRALIAN_DOLLAR = 9; // "A$###,###,###.##"
	public final static int BRAZILIAN_REAL = 10; // "R$###.###.###,##"
	public final static int CHILEAN_PESO = 11; // "$###.###.###"
	public final static int CANADIAN_DOLLAR =12; // "### ### ###,## $"
	public final static int US_DOLLAR_1	= 13; // "$ ###,###,###.##";
	public final static int US_DOLLAR_2	= 14; // "$ #########.##"
	public final static int US_DOLLAR_3	= 15; // "$ ###.###.###,##"
	public final static int US_DOLLAR_4	= 16; // "$###.###.###,##"
	public final static int US_DOLLAR_5 = 17; // "### ### ###,## US$"
	public final static int US_DOLLAR_6	= 18; // "US$###,###,###.##"
	public final static int HONG_KONG_DOLLAR = 19; // HK$###,###,###.##
	public final static int CHINESE_YUAN_2 = 20; // "¥ ###,###,###.##" 
	public final static int INDIAN_RUPEE_1 = 21; // "₹###,###,###.##"
	public final static int INDIAN_RUPEE_2 = 22; // "₹ ###,###,###.##"
	public final static int INDIAN_RUPEE_3 = 23; // "₹ ##,##,##,###.##"
	public final static int INDIAN_RUPEE_4 = 24; // "₹##,##,##,###.##"
	public final static int INDONESIAN_RUPIAH = 25;  // "Rp###.###.###"
	public final static int THAI_BAHT	= 26;  // THB###,###,###.##
	public final static int JAPANESE_YEN = 27;  // "¥ ###,###,###"
	public final static int KOREAN_WON = 28;  // "₩###,###,###"
	public final static int MALAYSIAN_RINGGIT_1	= 29;  // "RM ###,###,###.##"
	public final static int MALAYSIAN_RINGGIT_2	= 30;  // "RM###,###,###.##"
	public final static int PAKISTANI_RUPEE_1 = 31;  // "Rs###,###,###"
	public final static int PAKISTANI_RUPEE_2 = 32;  // "Rs ##,##,##,###"
	public final static int PHILIPPINE_PESO_1 = 33;  // "₱###,###,###.##"
	public final static int PHILIPPINE_PESO_2 = 34;  // "###.###.###,## ₱"
	public final static int NEW_TAIWAN_DOLLAR = 35;  // "NT$###,###,###.##"
	public final static int CZECH_REPUBLIC_KORUNA = 36;  // "### ### ###,## Kč"
	public final static int HUNGARIAN_FORINT = 37;  // "### ### ###,## HUF"
	public final static int EU_1 = 38; //"###.###.###,## €"
	public final static int EU_2 = 39; //"###'###'###,## €"
	public final static int EU_3 = 40; //"€ ###.###.###,##" 
	public final static int EU_4 = 41; //"€#########,##"
	public final static int EU_5 = 42; //"### ### ###,## €"
	public final static int EU_6 = 43; //"€###.###.###,##"
	public final static int EU_7 = 44; //"€ ###,###,###.##" 
	public final static int EU_8 = 45; //"€###,###,###.##" 
	public final static int DANISH_KRONE_1 = 46; //"kr.###.###.###,##"
	public final static int DANISH_KRONE_2 = 47; //"kr###.###.###,##"
	public final static int DANISH_KRONE_3 = 48; //"###.###.###,## kr."
	public final static int NORWEGIAN_KRONE_1 = 49; //"kr ### ### ###,##"
	public final static int NORWEGIAN_KRONE_2 = 50; //"### ### ###,## kr"
	public final static int RUSSIAN_RUBLE_1 = 51; //"₽. ###,###,###.##"
	public final static int RUSSIAN_RUBLE_2 = 52;  // "₽. ### ### ###,##"
	public final static int RUSSIAN_RUBLE_3 = 53;  // "### ### ###,## ₽."
	public final static int POLISH_ZLOTY = 54; //"### ### ###,## zł"
	public final static int SWISS_FRANCS_1 = 55; //"###'###'###.## CHF"
	public final static int SWISS_FRANCS_2 = 56; //"CHF ###'###'###,##"
	public final static int SWISS_FRANCS_3 = 57; //"CHF ###'###'###.##" 
	public final static int SWISS_FRANCS_4 = 58; //"CHF ### ### ###.##"
	public final static int UK_CURRENCY_1 = 59; // "£###,###,###"
	public final static int TURKISH_LIRA = 60; // "₺###.###.###,##"	
	public final static int ISRAEL_NEW_SHEKEL_1 = 61; // "###,###,###.## ₪"
	public final static int SOUTH_AFRICAN_RAND_1 = 62; // "R###,###,###.##"
	public final static int SOUTH_AFRICAN_RAND_2 = 63; // "R### ### ###,##"
	public final static int KAZAKHSTANI_TENGE = 64; // "### ### ###,## ₸"
	public final static int BELARUSIAN_RUBLE_1 = 65; // "### ### ### p."
	public final static int BELARUSIAN_RUBLE_2 = 66; // "p.### ### ###"
	public final static int KYRGYSTANI_SOM = 67; // "### ### ###,## сом"
	public final static int MOLDOVAN_LEU_1 = 68; // "###.###.###,## L"
	public final static int MOLDOVAN_LEU_2 = 69; // "### ### ###,## L"
	public final static int UKRANIAN_HRYVNIA = 70; // "### ### ###,## ₴"
	public final static int BULGARIAN_LEV = 71; // "### ### ###,## лв."
	public final static int CROATIAN_KUNA = 72; // "###.###.###,## HRK"
	public final static int GEORGIAN_LARI_1 = 73; // "### ### ###,## GEL"
	public final static int GEORGIAN_LARI_2 = 74; // "GEL ### ### ###,##"
	public final static int ROMANIAN_LEU = 75; // "###.###.###,## RON"
	public final static int SERBIAN_DINAR = 76; // "###.###.### RSD"
	public final static int QATARI_RIAL	= 77; // "###,###,###.## ﷼"
	/**
	 * The FORMATS entry for this id uses the pattern "QAR###,###,###.##" with the symbol in front.
	 */
	public final static int QATARI_RIAL_ENG	= 78; // (code pattern)
	public final static int IRANIAN_RIAL = 79; // ﷼ ###,###,###.##
	public final static int IRANIAN_RIAL_ENG = 80; // IRR###,###,###.## (code pattern)
	public final static int SAUDI_RIYAL = 81; // "###,###,###.## ﷼"
	public final static int SAUDI_RIYAL_ENG = 82; // SAR###,###,###.##
	public final static int KUWAITI_DINAR = 83; // "###,###,###.## ك"
	/**
	 * The _ENG entries for KWD, IQD, TND and JOD carry 3 decimal places in FORMATS, while their
	 * symbol-based partners carry 2. Parsing the same text therefore rounds differently: 1.2346
	 * gives 1.235 with the _ENG id and 1.23 with the other.
	 */
	public final static int KUWAITI_DINAR_ENG = 84; // KWD###,###,###.###
	public final static int IRAQI_DINAR = 85; // "###,###,###.## د.ع"
	public final static int IRAQI_DINAR_ENG = 86; // IQD###,###,###.###
	public final static int TUNISIAN_DOLLAR = 87; // "###,###,###.## TND"
	public final static int TUNISIAN_DOLLAR_ENG = 88; // TND###,###,###.###
	public final static int ALGERIAN_DINAR = 89; // ###,###,###.## DZD
	public final static int ALGERIAN_DINAR_ENG = 90; // DZD###,###,###.##
	public final static int JORDANIAN_DINAR = 91; // ###,###,###.## JOD
	public final static int JORDANIAN_DINAR_ENG = 92; // JOD###,###,###.###
	public final static int UAE_DIRHAM = 93; // "###,###,###.## د.إ"
	public final static int UAE_DIRHAM_ENG = 94; // AED###,###,###.##
	public final static int MOROCCAN_DIRHAM = 95; // "###,###,###.## د.م."
	/**
	 * The FORMATS entry for this id uses the pattern "MAD###,###,###.##" with the symbol in front.
	 */
	public final static int MOROCCAN_DIRHAM_ENG = 96; // (code pattern)

	/**
	 * Several methods read this array by literal position: 0 is USD, 1 is EUR, 2 is GBP, 15 is JPY
	 * and 24 is NOK. Reordering it changes what getDefaultCurrencyCode and getCurrencyCode return.
	 * getCurrencyFormatsAsJSON walks it in order, so this order is also the order of the 52 code
	 * keys in the JSON.
	 */
	public static final String[] CURRENCY_CODES = new String[] { "USD", "EUR", "GBP", "AUD", "NZD", "BRL",
			"CLP", "MXN", "CAD", "CNY", "HKD", "INR", "IDR", "THB", "SGD", "JPY", "KRW", "MYR", "PKR",
			"PHP", "TWD", "CZK", "HUF", "DKK", "NOK", "RUB", "PLN", "SEK", "CHF", "TRY", "ILS", "ZAR",
			"KZT", "BYR", "KGS", "MDL", "UAH", "BGN", "HRK", "GEL", "RON", "RSD", "QAR", "IRR", "SAR",
			"KWD", "IQD", "TND", "DZD", "JOD", "AED", "MAD" };

	/**
	 * Its 44 entries do not line up by position with the 52 codes or the 97 formats, so a format
	 * id or a code position cannot be used as an index into it.
	 */
	public static final String[] CURRENCY_SYMBOL = new String[] { "$", "£", "€", "¥", "₹", "₩", "₱", "Kč", "₽", "zł",
			"₺", "₪", "A$", "US$", "HK$", "Rp", "THB", "RM", "Rs", "NT$", "HUF", "kr", "A$" , "R", "₸", "p.", "сом",
			"L", "₴", "лв.", "HRK", "GEL", "RON", "RSD", "﷼", "﷼", "﷼", "ك", "د.ع", "TND", "DZD", "JOD", "د.إ", "د.م." };

	/**
	 * Each of the 97 entries sits at the index equal to its own first argument, from 0 to 96.
	 * getCurrencyFormat and every FORMATS[CONSTANT] lookup depend on this, so a new format must be
	 * appended with the next free id. In the longer constructor form, the third argument is 1
	 * where the pattern puts the symbol after the number and 0 where it puts it first.
	 */
	public final static CurrencyFormat[] FORMATS = new CurrencyFormat[] {
			new CurrencyFormat(US_CURRENCY, "$", "$###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(UK_CURRENCY, "£", "£###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(EU_CURRENCY, "€", "€ ### ### ###.##",  2, ' ', '.'),
			new CurrencyFormat(NO_CURRENCY, "", "### ### ###.##", 2, ' ', '.'),
			new CurrencyFormat(NO_CENTS, "", "### ### ###", 0, ' ', '.'),
			new CurrencyFormat(5, "$", "$###,###,###", 0, ',', '.'),
			new CurrencyFormat(6, "", "###.###.###,##", 2, '.', ','),
			new CurrencyFormat(7, "¥", "¥###,###,###", 0, ',', '.'),
			new CurrencyFormat(8, "", "### ### ###,##", 2, ' ', ','),
			new CurrencyFormat(AUSTRALIAN_DOLLAR, "A$", "A$###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(BRAZILIAN_REAL, "R$", "R$###.###.###,##", 2, '.', ','),
			new CurrencyFormat(CHILEAN_PESO, "$", "$###.###.###", 0, '.', ','),
			new CurrencyFormat(CANADIAN_DOLLAR, " $", 1, 
					"### ### ###,## $", 2, ' ', ','), 
			new CurrencyFormat(US_DOLLAR_1, "$ ", "$ ###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(US_DOLLAR_2, "$ ", 0, "$ #########.##", 2, false, -1, -1, '\0', '.'),
			new CurrencyFormat(US_DOLLAR_3, "$ ", "$ ###.###.###,##", 2, '.', ','),
			new CurrencyFormat(US_DOLLAR_4, "$", "$###.###.###,##", 2, '.', ','),
			new CurrencyFormat(US_DOLLAR_5, " US$", 1, 
					"### ### ###,## US$", 2, ' ', ','), 
			new CurrencyFormat(US_DOLLAR_6, "US$", "US$###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(HONG_KONG_DOLLAR, "HK$", "HK$###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(CHINESE_YUAN_2, "¥ ", "¥ ###,###,###.##", 2, ',', '.'),
			new CurrencyFormat(INDIAN_RUPEE_1, "₹", "₹###,###,###.##", 2, ',', '.'),
	    new CurrencyFormat(INDIAN_RUPEE_2, "₹ ", "₹ ###,###,###.##", 2, ',', '.'),
	    new CurrencyFormat(INDIAN_RUPEE_3, "₹ ", 0, "₹ ##,##,##,###.##", 2, true, 3, 2, ',', '.'),
	    new CurrencyFormat(INDIAN_RUPEE_4, "₹", 0, "₹##,##,##,###.##", 2, true, 3, 2, ',', '.'),
	    new CurrencyFormat(INDONESIAN_RUPIAH, "Rp", "Rp###.###.###", 0, '.', ','),
	    new CurrencyFormat(THAI_BAHT, "THB", "THB###,###,###.##", 2, ',', '.'),
            new CurrencyFormat(JAPANESE_YEN, "¥ ", "¥ ###,###,###", 0, ',', '.'),
            new CurrencyFormat(KOREAN_WON, "₩", "₩###,###,###", 0, ',', '.'),
            new CurrencyFormat(MALAYSIAN_RINGGIT_1, "RM ", "RM ###,###,###.##", 2, ',', '.'),
            new CurrencyFormat(MALAYSIAN_RINGGIT_2, "RM", "RM###,###,###.##", 2, ',', '.'),
            new CurrencyFormat(PAKISTANI_RUPEE_1, "Rs", "Rs###,###,###", 0, ',', '.'),
            new CurrencyFormat(PAKISTANI_RUPEE_2, "Rs ", 0, "Rs ##,##,##,###", 0, true, 3, 2, ',', '.'),
	    new CurrencyFormat(PHILIPPINE_PESO_1, "₱", "₱###,###,###.##", 2, ',', '.'),
	    new CurrencyFormat(PHILIPPINE_PESO_2, " ₱", 1, 
					"###.###.###,## ₱", 2, '.', ','), 
	    new CurrencyFormat(NEW_TAIWAN_DOLLAR, "NT$", "NT$###,###,###.##", 2, ',', '.'),
	    new CurrencyFormat(CZECH_REPUBLIC_KORUNA, " Kč", 1, 
					"### ### ###,## Kč", 2, ' ', ','), 
	    new CurrencyFormat(HUNGARIAN_FORINT, " HUF", 1, 
					"### ### ###,## HUF", 2, ' ', ','), 
	    new CurrencyFormat(EU_1, " €", 1, 
					"###.###.###,## €", 2, '.', ','), 
	    new CurrencyFormat(EU_2, " €", 1, 
					"###'###'###,## €", 2, '\'', ','), 
	    new CurrencyFormat(EU_3, "€", "€ ###.###.###,##", 2, '.', ','),
	    new CurrencyFormat(EU_4, "€", 0, "€#########,##", 2, false, -1, -1, '\0', ','),
		new CurrencyFormat(EU_5, " €", 1,
				"### ### ###,## €", 2, ' ', ','),
		new CurrencyFormat(EU_6, "€", "€###.###.###,##", 2, '.', ','),
		new CurrencyFormat(EU_7, "€ ", "€ ###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(EU_8, "€", "€###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(DANISH_KRONE_1, "kr.", "kr.###.###.###,##", 2, '.', ','),
		new CurrencyFormat(DANISH_KRONE_2, "kr", "kr###.###.###,##", 2, '.', ','),
		new CurrencyFormat(DANISH_KRONE_3, " kr.", 1,
				"###.###.###,## kr.", 2, '.', ','),
		new CurrencyFormat(NORWEGIAN_KRONE_1, "kr", "kr ### ### ###,##", 2, ' ', ','),
		new CurrencyFormat(NORWEGIAN_KRONE_2, " kr", 1,
				"### ### ###,## kr", 2, ' ', ','),
		new CurrencyFormat(RUSSIAN_RUBLE_1, "₽. ", "₽. ###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(RUSSIAN_RUBLE_2, "₽. ", "₽. ### ### ###,##", 2, ' ', ','),
		new CurrencyFormat(RUSSIAN_RUBLE_3, " ₽.", 1,
				"### ### ###,## ₽.", 2, ' ', ','),
		new CurrencyFormat(POLISH_ZLOTY, " zł", 1,
				"### ### ###,## zł", 2, ' ', ','),
		new CurrencyFormat(SWISS_FRANCS_1, " CHF", 1,
				"###'###'###.## CHF", 2, '\'', '.'),
		new CurrencyFormat(SWISS_FRANCS_2, "CHF ", "CHF ###'###'###,##", 2, '\'', ','),
		new CurrencyFormat(SWISS_FRANCS_3, "CHF ", "CHF ###'###'###.##", 2, '\'', '.'),
		new CurrencyFormat(SWISS_FRANCS_4, "CHF ", "CHF ### ### ###.##", 2, ' ', '.'),
		new CurrencyFormat(UK_CURRENCY_1, "£", "£###,###,###", 0, ',', '.'),
		new CurrencyFormat(TURKISH_LIRA, "₺", "₺###.###.###,##", 2, '.', ','),
		new CurrencyFormat(ISRAEL_NEW_SHEKEL_1, " ₪", 1,
				"###,###,###.## ₪", 2, ',', '.'),
		new CurrencyFormat(SOUTH_AFRICAN_RAND_1, "R", "R###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(SOUTH_AFRICAN_RAND_2, "R", "R### ### ###,##", 2, ' ', ','),
		new CurrencyFormat(KAZAKHSTANI_TENGE, " ₸", 1,
				"### ### ###,## ₸", 2, ' ', ','),
		new CurrencyFormat(BELARUSIAN_RUBLE_1, " p.", 1,
				"### ### ### p.", 0, ' ', ','),
		new CurrencyFormat(BELARUSIAN_RUBLE_2, "p.", "p.### ### ###", 0, ' ', ','),
		new CurrencyFormat(KYRGYSTANI_SOM, " сом", 1,
				"### ### ###,## сом", 2, ' ', ','),
		new CurrencyFormat(MOLDOVAN_LEU_1, " L", 1,
				"###.###.###,## L", 2, '.', ','),
		new CurrencyFormat(MOLDOVAN_LEU_2, " L", 1,
				"### ### ###,## L", 2, ' ', ','),
		new CurrencyFormat(UKRANIAN_HRYVNIA, " ₴", 1,
				"### ### ###,## ₴", 2, ' ', ','),
		new CurrencyFormat(BULGARIAN_LEV, " лв.", 1,
				"### ### ###,## лв.", 2, ' ', ','),
		new CurrencyFormat(CROATIAN_KUNA, " HRK", 1,
				"###.###.###,## HRK", 2, '.', ','),
		new CurrencyFormat(GEORGIAN_LARI_1, " GEL", 1,
				"### ### ###,## GEL", 2, ' ', ','),
		new CurrencyFormat(GEORGIAN_LARI_2, "GEL ", "GEL ### ### ###,##", 2, ' ', ','),
		new CurrencyFormat(ROMANIAN_LEU, " RON", 1,
				"###.###.###,## RON", 2, '.', ','),
		new CurrencyFormat(SERBIAN_DINAR, " RSD", 1,
				"###.###.### RSD", 0, '.', ','),
		new CurrencyFormat(QATARI_RIAL, "﷼", 1,
				"###,###,###.## ﷼", 2, ',', '.'),
		new CurrencyFormat(QATARI_RIAL_ENG, "QAR", 0, "QAR###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(IRANIAN_RIAL, "﷼", 0, "﷼ ###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(IRANIAN_RIAL_ENG, "IRR", 0, "IRR###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(SAUDI_RIYAL, "﷼", 1,
				"###,###,###.## ﷼", 2, ',', '.'),
		new CurrencyFormat(SAUDI_RIYAL_ENG, "SAR", 0, "SAR###,###,###.##", 2, ',', '.'),
		new CurrencyFormat(KUWAITI_DINAR, "ك", 1,
				"###,###,###.## ك", 2, ',', '.'),
		new CurrencyFormat(KUWAITI_DINAR_ENG, "KWD", 0, "KWD###,###,###.###", 3, ',', '.'),
		new CurrencyFormat(IRAQI_DINAR, "د.ع", 1,
				"###,###,###.## د.ع", 2, ',', '.'),
		new CurrencyFormat(IRAQI_DINAR_ENG, "IQD", 0, "IQD###,###,###.###", 3, ',', '.')	,
		new CurrencyFormat(TUNISIAN_DOLLAR, "TND", 1,
				"###,###,###.## TND", 2, ',', '.')	,
		new CurrencyFormat(TUNISIAN_DOLLAR_ENG, "TND", 0, "TND###,###,###.###", 3, ',', '.')	,
		new CurrencyFormat(ALGERIAN_DINAR, "DZD", 1,
				"###,###,###.## DZD", 2, ',', '.')	,
		new CurrencyFormat(ALGERIAN_DINAR_ENG, "DZD", 0, "DZD###,###,###.##", 2, ',', '.')	,
		new CurrencyFormat(JORDANIAN_DINAR, "JOD", 1,
				"###,###,###.## JOD", 2, ',', '.')	,
		new CurrencyFormat(JORDANIAN_DINAR_ENG, "JOD", 0, "JOD###,###,###.###", 3, ',', '.')	,
		new CurrencyFormat(UAE_DIRHAM, "د.إ", 1,
				"###,###,###.## د.إ", 2, ',', '.')	,
		new CurrencyFormat(UAE_DIRHAM_ENG, "AED", 0, "AED###,###,###.##", 2, ',', '.')	,
		new CurrencyFormat(MOROCCAN_DIRHAM, "د.م.", 1,
				"###,###,###.## د.م.", 2, ',', '.')	,
		new CurrencyFormat(MOROCCAN_DIRHAM_ENG, "MAD", 0, "MAD###,###,###.##", 2, ',', '.')	,
	};

	/**
	 * Writes one key per currency code, in CURRENCY_CODES order, followed by a final "Other" key,
	 * and returns the text the builder produces. Each key maps to an array of objects, and each
	 * object holds one selectable format as a formatIdx and format pair.
	 */
	public static String getCurrencyFormatsAsJSON() {

		JSONBuilder builder = JSONBuilder.builder();

		// Every code in CURRENCY_CODES has its own case in the switch below, so no code here ends
		// up with an empty array.
		for (String each : CURRENCY_CODES) {
			getCurrencyFormatsByCodeAsJSON(builder, each);
		}
		// "Other" is not in CURRENCY_CODES. It is added last so the formats without a currency
		// symbol (ids 3, 4, 6 and 8) still appear in the output.
		getCurrencyFormatsByCodeAsJSON(builder, "Other");

		return builder.build();
	}

	/**
	 * Opens the array for this code, lets the switch append one object per format in the order the
	 * choices are listed, then closes the array. A code with no matching case leaves an empty
	 * array under its key.
	 */
	private static void getCurrencyFormatsByCodeAsJSON(JSONBuilder builder, String code) {
		
		builder.key(code);
		// This array stays open until the end() after the switch. Each case must leave its own
		// begin(OBJECT) and end() calls balanced, or the later keys will be nested inside this
		// array.
		builder.begin(Type.ARRAY);
		
		switch (code) {
		
			// AUD offers its own format first, then the generic US one.
			case "AUD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[AUSTRALIAN_DOLLAR].getSelectValue())
					.pair(FORMAT, FORMATS[AUSTRALIAN_DOLLAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				break;
	
			// NZD has no entry of its own and reuses the US format, as MXN does below.
			case "NZD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				break;
	
			case "BRL":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[BRAZILIAN_REAL].getSelectValue())
					.pair(FORMAT, FORMATS[BRAZILIAN_REAL].toString())
					.end();
				break;
	
			case "CLP":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[CHILEAN_PESO].getSelectValue())
					.pair(FORMAT, FORMATS[CHILEAN_PESO].toString())
					.end();
				break;
	
			case "MXN":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				break;
	
			case "CAD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[CANADIAN_DOLLAR].getSelectValue())
					.pair(FORMAT, FORMATS[CANADIAN_DOLLAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				break;
	
			// USD offers eight formats: the five numbered US_DOLLAR variants, the plain US format,
			// US_DOLLAR_6, and the unnamed id 5, which has no cents.
			case "USD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_1].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_2].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_3].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_3].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_4].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_4].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_5].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_5].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_6].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_6].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[5].getSelectValue())
					.pair(FORMAT, FORMATS[5].toString())
					.end();
				break;
	
			// CNY and JPY both list the unnamed id 7 as their second choice, so that one entry
			// appears under two keys.
			case "CNY":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[CHINESE_YUAN_2].getSelectValue())
					.pair(FORMAT, FORMATS[CHINESE_YUAN_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[7].getSelectValue())
					.pair(FORMAT, FORMATS[7].toString())
					.end();
				break;
	
			case "HKD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[HONG_KONG_DOLLAR].getSelectValue())
					.pair(FORMAT, FORMATS[HONG_KONG_DOLLAR].toString())
					.end();
				break;
	
			case "INR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[INDIAN_RUPEE_1].getSelectValue())
					.pair(FORMAT, FORMATS[INDIAN_RUPEE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[INDIAN_RUPEE_2].getSelectValue())
					.pair(FORMAT, FORMATS[INDIAN_RUPEE_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[INDIAN_RUPEE_3].getSelectValue())
					.pair(FORMAT, FORMATS[INDIAN_RUPEE_3].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[INDIAN_RUPEE_4].getSelectValue())
					.pair(FORMAT, FORMATS[INDIAN_RUPEE_4].toString())
					.end();
				break;
	
			case "IDR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[INDONESIAN_RUPIAH].getSelectValue())
					.pair(FORMAT, FORMATS[INDONESIAN_RUPIAH].toString())
					.end();
				break;
	
			case "THB":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[THAI_BAHT].getSelectValue())
					.pair(FORMAT, FORMATS[THAI_BAHT].toString())
					.end();
				break;
	
			// SGD has no format of its own and offers US_DOLLAR_1 and then the plain US format.
			case "SGD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_DOLLAR_1].getSelectValue())
					.pair(FORMAT, FORMATS[US_DOLLAR_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[US_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[US_CURRENCY].toString())
					.end();
				break;
	
			case "JPY":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[JAPANESE_YEN].getSelectValue())
					.pair(FORMAT, FORMATS[JAPANESE_YEN].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[7].getSelectValue())
					.pair(FORMAT, FORMATS[7].toString())
					.end();
				break;
	
			case "KRW":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[KOREAN_WON].getSelectValue())
					.pair(FORMAT, FORMATS[KOREAN_WON].toString())
					.end();
				break;
	
			case "MYR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MALAYSIAN_RINGGIT_1].getSelectValue())
					.pair(FORMAT, FORMATS[MALAYSIAN_RINGGIT_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MALAYSIAN_RINGGIT_2].getSelectValue())
					.pair(FORMAT, FORMATS[MALAYSIAN_RINGGIT_2].toString())
					.end();
				break;
	
			case "PKR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[PAKISTANI_RUPEE_1].getSelectValue())	
					.pair(FORMAT, FORMATS[PAKISTANI_RUPEE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[PAKISTANI_RUPEE_2].getSelectValue())
					.pair(FORMAT, FORMATS[PAKISTANI_RUPEE_2].toString())
					.end();
				break;
	
			case "PHP":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[PHILIPPINE_PESO_1].getSelectValue())
					.pair(FORMAT, FORMATS[PHILIPPINE_PESO_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[PHILIPPINE_PESO_2].getSelectValue())
					.pair(FORMAT, FORMATS[PHILIPPINE_PESO_2].toString())
					.end();
				break;
	
			case "TWD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NEW_TAIWAN_DOLLAR].getSelectValue())
					.pair(FORMAT, FORMATS[NEW_TAIWAN_DOLLAR].toString())
					.end();
				break;
			case "CZK":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[CZECH_REPUBLIC_KORUNA].getSelectValue())
					.pair(FORMAT, FORMATS[CZECH_REPUBLIC_KORUNA].toString())
					.end();
				break;
			case "HUF":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[HUNGARIAN_FORINT].getSelectValue())
					.pair(FORMAT, FORMATS[HUNGARIAN_FORINT].toString())
					.end();
				break;
			// EUR offers the space-grouped EU_CURRENCY entry followed by EU_1 through EU_8 in
			// order.
			case "EUR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[EU_CURRENCY].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_1].getSelectValue())
					.pair(FORMAT, FORMATS[EU_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_2].getSelectValue())
					.pair(FORMAT, FORMATS[EU_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_3].getSelectValue())
					.pair(FORMAT, FORMATS[EU_3].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_4].getSelectValue())
					.pair(FORMAT, FORMATS[EU_4].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_5].getSelectValue())
					.pair(FORMAT, FORMATS[EU_5].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_6].getSelectValue())
					.pair(FORMAT, FORMATS[EU_6].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_7].getSelectValue())
					.pair(FORMAT, FORMATS[EU_7].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[EU_8].getSelectValue())
					.pair(FORMAT, FORMATS[EU_8].toString())
					.end();
				break;
			case "DKK":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[DANISH_KRONE_1].getSelectValue())
					.pair(FORMAT, FORMATS[DANISH_KRONE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[DANISH_KRONE_2].getSelectValue())
					.pair(FORMAT, FORMATS[DANISH_KRONE_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[DANISH_KRONE_3].getSelectValue())
					.pair(FORMAT, FORMATS[DANISH_KRONE_3].toString())
					.end();
				break;
			case "NOK":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NORWEGIAN_KRONE_1].getSelectValue())
					.pair(FORMAT, FORMATS[NORWEGIAN_KRONE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NORWEGIAN_KRONE_2].getSelectValue())
					.pair(FORMAT, FORMATS[NORWEGIAN_KRONE_2].toString())
					.end();
				break;
			case "GBP":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[UK_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[UK_CURRENCY].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[UK_CURRENCY_1].getSelectValue())
					.pair(FORMAT, FORMATS[UK_CURRENCY_1].toString())
					.end();
				break;
			case "RUB":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[RUSSIAN_RUBLE_1].getSelectValue())
					.pair(FORMAT, FORMATS[RUSSIAN_RUBLE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[RUSSIAN_RUBLE_2].getSelectValue())
					.pair(FORMAT, FORMATS[RUSSIAN_RUBLE_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[RUSSIAN_RUBLE_3].getSelectValue())
					.pair(FORMAT, FORMATS[RUSSIAN_RUBLE_3].toString())
					.end();
				break;
			case "PLN":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[POLISH_ZLOTY].getSelectValue())
					.pair(FORMAT, FORMATS[POLISH_ZLOTY].toString())
					.end();
				break;
			// SEK borrows NORWEGIAN_KRONE_2, so it gets the "### ### ###,## kr" layout.
			case "SEK":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NORWEGIAN_KRONE_2].getSelectValue())
					.pair(FORMAT, FORMATS[NORWEGIAN_KRONE_2].toString())
					.end();
				break;
			case "CHF":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SWISS_FRANCS_1].getSelectValue())
					.pair(FORMAT, FORMATS[SWISS_FRANCS_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SWISS_FRANCS_2].getSelectValue())
					.pair(FORMAT, FORMATS[SWISS_FRANCS_2].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SWISS_FRANCS_3].getSelectValue())
					.pair(FORMAT, FORMATS[SWISS_FRANCS_3].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SWISS_FRANCS_4].getSelectValue())
					.pair(FORMAT, FORMATS[SWISS_FRANCS_4].toString())
					.end();
				break;
			case "TRY":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[TURKISH_LIRA].getSelectValue())
					.pair(FORMAT, FORMATS[TURKISH_LIRA].toString())
					.end();
				break;
			case "ILS":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[ISRAEL_NEW_SHEKEL_1].getSelectValue())
					.pair(FORMAT, FORMATS[ISRAEL_NEW_SHEKEL_1].toString())
					.end();
				break;
			case "ZAR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SOUTH_AFRICAN_RAND_1].getSelectValue())
					.pair(FORMAT, FORMATS[SOUTH_AFRICAN_RAND_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SOUTH_AFRICAN_RAND_2].getSelectValue())
					.pair(FORMAT, FORMATS[SOUTH_AFRICAN_RAND_2].toString())
					.end();
				break;
			case "KZT":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[KAZAKHSTANI_TENGE].getSelectValue())
					.pair(FORMAT, FORMATS[KAZAKHSTANI_TENGE].toString())
					.end();
				break;
			case "BYR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[BELARUSIAN_RUBLE_1].getSelectValue())
					.pair(FORMAT, FORMATS[BELARUSIAN_RUBLE_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[BELARUSIAN_RUBLE_2].getSelectValue())
					.pair(FORMAT, FORMATS[BELARUSIAN_RUBLE_2].toString())
					.end();
				break;
			case "KGS":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[KYRGYSTANI_SOM].getSelectValue())
					.pair(FORMAT, FORMATS[KYRGYSTANI_SOM].toString())
					.end();
				break;
			case "MDL":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MOLDOVAN_LEU_1].getSelectValue())
					.pair(FORMAT, FORMATS[MOLDOVAN_LEU_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MOLDOVAN_LEU_2].getSelectValue())
					.pair(FORMAT, FORMATS[MOLDOVAN_LEU_2].toString())
					.end();
				break;
			case "UAH":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[UKRANIAN_HRYVNIA].getSelectValue())
					.pair(FORMAT, FORMATS[UKRANIAN_HRYVNIA].toString())
					.end();
				break;
			case "BGN":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[BULGARIAN_LEV].getSelectValue())
					.pair(FORMAT, FORMATS[BULGARIAN_LEV].toString())
					.end();
				break;
			case "HRK":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[CROATIAN_KUNA].getSelectValue())
					.pair(FORMAT, FORMATS[CROATIAN_KUNA].toString())
					.end();
				break;
			case "GEL":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[GEORGIAN_LARI_1].getSelectValue())
					.pair(FORMAT, FORMATS[GEORGIAN_LARI_1].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[GEORGIAN_LARI_2].getSelectValue())
					.pair(FORMAT, FORMATS[GEORGIAN_LARI_2].toString())
					.end();
				break;
			case "RON":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[ROMANIAN_LEU].getSelectValue())
					.pair(FORMAT, FORMATS[ROMANIAN_LEU].toString())
					.end();
				break;
			case "RSD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SERBIAN_DINAR].getSelectValue())
					.pair(FORMAT, FORMATS[SERBIAN_DINAR].toString())
					.end();
				break;
			case "QAR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[QATARI_RIAL].getSelectValue())
					.pair(FORMAT, FORMATS[QATARI_RIAL].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[QATARI_RIAL_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[QATARI_RIAL_ENG].toString())
					.end();
				break;
			case "IRR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[IRANIAN_RIAL].getSelectValue())
					.pair(FORMAT, FORMATS[IRANIAN_RIAL].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[IRANIAN_RIAL_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[IRANIAN_RIAL_ENG].toString())
					.end();
				break;
			case "SAR":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SAUDI_RIYAL].getSelectValue())
					.pair(FORMAT, FORMATS[SAUDI_RIYAL].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[SAUDI_RIYAL_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[SAUDI_RIYAL_ENG].toString())
					.end();
				break;
			case "IQD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[IRAQI_DINAR].getSelectValue())
					.pair(FORMAT, FORMATS[IRAQI_DINAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[IRAQI_DINAR_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[IRAQI_DINAR_ENG].toString())
					.end();
				break;
			case "KWD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[KUWAITI_DINAR].getSelectValue())
					.pair(FORMAT, FORMATS[KUWAITI_DINAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[KUWAITI_DINAR_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[KUWAITI_DINAR_ENG].toString())
					.end();
				break;
			case "TND":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[TUNISIAN_DOLLAR].getSelectValue())
					.pair(FORMAT, FORMATS[TUNISIAN_DOLLAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[TUNISIAN_DOLLAR_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[TUNISIAN_DOLLAR_ENG].toString())
					.end();
				break;
			case "DZD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[ALGERIAN_DINAR].getSelectValue())
					.pair(FORMAT, FORMATS[ALGERIAN_DINAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[ALGERIAN_DINAR_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[ALGERIAN_DINAR_ENG].toString())
					.end();
				break;
			case "JOD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[JORDANIAN_DINAR].getSelectValue())
					.pair(FORMAT, FORMATS[JORDANIAN_DINAR].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[JORDANIAN_DINAR_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[JORDANIAN_DINAR_ENG].toString())
					.end();
				break;
			case "AED":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[UAE_DIRHAM].getSelectValue())
					.pair(FORMAT, FORMATS[UAE_DIRHAM].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[UAE_DIRHAM_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[UAE_DIRHAM_ENG].toString())
					.end();
				break;
			case "MAD":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MOROCCAN_DIRHAM].getSelectValue())
					.pair(FORMAT, FORMATS[MOROCCAN_DIRHAM].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[MOROCCAN_DIRHAM_ENG].getSelectValue())
					.pair(FORMAT, FORMATS[MOROCCAN_DIRHAM_ENG].toString())
					.end();
				break;
			// Holds the four formats with no currency symbol: the point-decimal and no-cents
			// entries, then the unnamed ids 6 (point grouping, comma decimal) and 8 (space
			// grouping, comma decimal).
			case "Other":
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NO_CURRENCY].getSelectValue())
					.pair(FORMAT, FORMATS[NO_CURRENCY].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[NO_CENTS].getSelectValue())
					.pair(FORMAT, FORMATS[NO_CENTS].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[6].getSelectValue())
					.pair(FORMAT, FORMATS[6].toString())
					.end();
				builder.begin(Type.OBJECT)
					.pair(FORMAT_IDX, FORMATS[8].getSelectValue())
					.pair(FORMAT, FORMATS[8].toString())
					.end();
				break;
			// The callers in this class only pass codes that have a case, so this branch leaves an
			// empty array only for some other code string.
			default:
				break;
		}
		// Closes the array opened at the top of this method.
		builder.end();
	}

	/**
	 * Picks a currency code from the customer's language code: fr and nl give EUR, ja gives JPY,
	 * no gives NOK, and any other language gives USD.
	 */
	public static final String getDefaultCurrencyCode(ICustomer cust) {

		// The switch below needs a non-null language code, because a string switch on null throws
		// NullPointerException.
		final String code = cust.getLanguage().getLangCode();

		switch (code) {
			case "fr":
			case "nl":
				return CURRENCY_CODES[1];
			case "ja":
				return CURRENCY_CODES[15];
			case "no":
				return CURRENCY_CODES[24];
		}
		// Reached for every language without a case above, so USD is the fallback.
		return CURRENCY_CODES[0];
	}

	/**
	 * Returns the stored code unchanged unless CommonUtil.isNull accepts it. In that case the ids
	 * 0 to 8 are mapped to the code that lists them in the JSON export. For example, a null code
	 * with id 7 gives JPY. Any other id falls through and returns the given value as it is.
	 */
	public static final String getCurrencyCode(String currencyCode, int formatIndex) {

		if (CommonUtil.isNull(currencyCode)) {
			switch (formatIndex) {
				case US_CURRENCY:
				// Id 5 is the US layout without cents, which the export lists under USD.
				case 5:
					return CURRENCY_CODES[0];
				case NO_CURRENCY:
				case NO_CENTS:
				// Ids 6 and 8 have no symbol, so they map to the "Other" group, the same as the
				// two named symbol-less ids.
				case 6:
				case 8:
					return "Other";
				// Id 7 is listed under both CNY and JPY, but this maps it only to JPY.
				case 7:
					return CURRENCY_CODES[15];
				case UK_CURRENCY:
					return CURRENCY_CODES[2];
				case EU_CURRENCY:
					return CURRENCY_CODES[1];
			}
		}
		return currencyCode;
	}

	/**
	 * Returns "," for the same fr, nl and no languages that getDefaultCurrencyCode sends to EUR or
	 * NOK, and "." for all others, ja included. The result is a one-character String, not a char.
	 */
	public static String getDefaultDecimalSeparator(ICustomer cust) {

		final String code = cust.getLanguage().getLangCode();
		// The constant string is the receiver of equals, so a null language code yields "."
		// instead of throwing.
		return "fr".equals(code) || "nl".equals(code) || "no".equals(code) ? "," : ".";
	}

	/**
	 * Same as asking for US_CURRENCY, the id that getCurrencyFormat also falls back to.
	 */
	public static CurrencyFormat getCurrencyFormat() {

		return getCurrencyFormat(US_CURRENCY);
	}

	/**
	 * Ids below 0 or at or above FORMATS.length (97) are quietly replaced by US_CURRENCY, so -1 or
	 * 200 both return the "$###,###,###.##" entry and never throw. Callers cannot tell a bad id
	 * apart from a real request for id 0.
	 */
	public static CurrencyFormat getCurrencyFormat(int index) {

		if ((index < 0) || (index >= FORMATS.length)) {
			index = US_CURRENCY;
		}
		// Returns the shared entry from the static table, not a new object.
		return FORMATS[index];
	}

	/**
	 * Uses the same fallback as getCurrencyFormat, so an unknown id gives the US "$" symbol.
	 */
	public static String getCurrencySymbol(int index) {

		return getCurrencyFormat(index).getSymbol();
	}

	/**
	 * An out-of-range id formats with the US entry instead of failing.
	 */
	public static String format(double value, int index) {

		return getCurrencyFormat(index).format(value);
	}

	public static String format(Number value, int index) {

		// A null amount becomes an empty string and never reaches the format.
		return value == null ? "" : getCurrencyFormat(index).format(value.doubleValue());
	}

	/**
	 * Keeps only the characters in ALLOWED_CHARS, which are digits, '.', '-', 'E' and 'e', and
	 * keeps them in their original order. For example, "$1,234.50" becomes "1234.50". Every '.'
	 * survives, so text that uses '.' for grouping, such as "1.234,56", becomes "1.23456". Such
	 * text must go through replaceSeparatorChars first. str must not be null.
	 */
	public static String extractNumChars(String str) {

		final StringBuilder buff = new StringBuilder();

		for (int k = 0; k < str.length(); k++) {

			char ch = str.charAt(k);

			// 'E' and 'e' are kept so that exponent forms such as "1.5E3" still reach
			// Double.parseDouble. Any letters from symbols or codes are dropped.
			if (ALLOWED_CHARS.indexOf(ch) >= 0) {
				buff.append(ch);
			}
		}
		return buff.toString();
	}

	/**
	 * Parses text written in the given format and rounds it to that format's decimal places. A
	 * null string gives 0, and an out-of-range id is parsed with the US entry.
	 */
	public static double parseWithFormat(String str, int formatIndex) {

		if (str == null) {
			return 0;
		}
		// The format's own extractNumericValue prepares the text before the generic parser strips
		// and rounds it, so each format can handle its separators itself.
		CurrencyFormat curFormat = getCurrencyFormat(formatIndex);
		return parseDecimal(curFormat.extractNumericValue(str), curFormat.getDecimalPlaces());
	}

	/**
	 * Reduces the text to number characters, parses it as a double and rounds it to decimalPlaces.
	 * A negative count skips rounding. Null text, or text the parser rejects, gives 0, so a failed
	 * parse looks the same as a real zero.
	 */
	public static double parseDecimal(String str, int decimalPlaces) {

		if (str == null) {
			return 0;
		}
		// Grouping commas, spaces and symbols are removed here, so "1,234.56" parses as 1234.56.
		// This only works when '.' is the decimal point.
		str = CurrencyUtil.extractNumChars(str);

		try {

			// Throws NumberFormatException when the stripped text is not one number, for example
			// "1.2.3" or "5-3". The catch below turns that into 0.
			double x = Double.parseDouble(str);
			if (decimalPlaces < 0) {
				return x;
			}

			// Math.rint rounds ties to the even neighbour, so with 0 places "2.5" gives 2.0 and
			// "3.5" gives 4.0.
			switch (decimalPlaces) {

				case 0:
					return Math.rint(x);
				case 1:
					return Math.rint(x * 10.) / 10.;
				case 2:
					// Example: "12.3456" scales to about 1234.56, rounds to 1235 and comes back as
					// 12.35.
					return Math.rint(x * 100.) / 100.;
			}

			// Counts of 3 or more scale by 10 once per place, round, then scale back the same
			// number of times. For example, 3 places turns 1.2346 into 1234.6, then 1235, then
			// 1.235.
			for (int k = 0; k < decimalPlaces; k++) {
				x *= 10.;
			}
			x = Math.rint(x);

			for (int k = 0; k < decimalPlaces; k++) {
				x /= 10.;
			}

			return x;

		} catch (Exception ex) {
			// Any exception during parsing or rounding gives 0 instead of reaching the caller.
			return 0;
		}
	}

	/**
	 * Formats with a DecimalFormat built from the default locale, so the decimal mark and minus
	 * sign follow that locale. Grouping is turned off, so 1234567.5 prints without any thousands
	 * separators.
	 */
	public static String formatDecimal(double x, int decimalPlaces) {

		DecimalFormat format = new DecimalFormat();
		// A grouping size of 0 means DecimalFormat inserts no group separators even though
		// grouping stays enabled.
		format.setGroupingSize(0);

		// When decimalPlaces is negative, the default pattern's fraction limit stays in
		// force. Example in a locale using '.': formatDecimal(1234.56789, 2) gives "1234.57".
		if (decimalPlaces >= 0) {
			format.setMaximumFractionDigits(decimalPlaces);
		}
		// DecimalFormat rounds half-even by default, so formatDecimal(2.5, 0) gives "2" and
		// formatDecimal(3.5, 0) gives "4".
		return format.format(x);
	}

	/**
	 * Formats with at most five fraction digits and drops any trailing fraction zeros. For
	 * example, 1.0/3 gives "0.33333" and 7.0 gives "7". A null value gives an empty string.
	 */
	public static String formatNumber(Number value) {

		if (value == null) {
			return "";
		}
		String str = CurrencyUtil.formatDecimal(value.doubleValue(), 5);

		// Zeros are trimmed only when a '.' appears after the first character. Without this guard,
		// an integer result such as "1200" would lose its zeros and become "12". In a locale whose
		// decimal mark is ',' no trimming happens.
		if (str.indexOf('.') > 0) {

			// Removes fraction zeros one at a time, so "12.50000" becomes "12.5".
			while (str.endsWith("0")) {
				str = str.substring(0, str.length() - 1);
			}
			// A fraction made only of zeros leaves a bare point, so "3." becomes "3".
			if (str.endsWith(".")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * Rewrites separators so that '.' is the only decimal mark and the grouping marks become
	 * spaces, which extractNumChars later drops. For example, with ',', "1.234,56" becomes "1
	 * 234.56", and with '.', "1'234.56" becomes "1 234.56". Any other decSep returns the text
	 * unchanged.
	 */
	public static String replaceSeparatorChars(String str, char decSep) {

		String str2 = str;

		if (decSep == ',') {

			// Points must turn into spaces before commas turn into points. In the other order, the
			// new decimal point would be blanked as well, and "1.234,56" would lose its decimal
			// part.
			str2 = str2.replace('.', ' ');
			str2 = str2.replace(',', '.');
			// Non-breaking spaces become plain spaces
			str2 = str2.replace('\u00A0', ' ');

		} else if (decSep == '.') {

			// Apostrophe and comma are the grouping marks used by the point-decimal formats, as in
			// "###'###'###.##" and "###,###,###.##".
			str2 = str2.replace('\'', ' ');
			str2 = str2.replace(',', ' ');
		}
		return str2;
	}

	/**
	 * Removes every occurrence of the grouping text sep by passing it to CommonUtil.replaceToken
	 * with an empty replacement. sep must not be null, because equals is called on it.
	 */
	public static String replaceThousandsChars(String str, String sep) {

		// When the separator is a non-breaking space, plain spaces are removed as well, so text
		// where either kind of space was used for grouping ends up the same.
		if (sep.equals("\u00A0")) {
			str = CommonUtil.replaceToken(str, " ", "");
		}
		return CommonUtil.replaceToken(str, sep, "");
	}

	/**
	 * Writes a formatDetails object describing the format's separators, decimal places, grouping
	 * and symbol. If either argument is null, it writes nothing and does not throw.
	 */
	public static void appendCurrencyFormatDetails(JSONBuilder json, CurrencyFormat format) {

		if ((json != null) && (format != null)) {

			// Opens a nested object under the key formatDetails. The json.end() at the bottom
			// closes it, so every pair between them belongs to it.
			json.key("formatDetails").begin(Type.OBJECT);
			json.pair("decimalPlaces", format.getDecimalPlaces());
			json.pair("groupSeparator", String.valueOf(format.getGroupSeparator()));
			json.pair("decimalSeparator", String.valueOf(format.getDecSeparator()));

			int sz = format.getGroupingSize();
			// A negative grouping size is written as 0. The conditional gives a long on both
			// branches, so the group size is always passed to pair as a long.
			json.pair("groupSize", sz < 0 ? 0 : (long) sz);

			// The secondary size is written only when it is positive, as it is for the entries
			// built with a secondary grouping of 2 in the "##,##,###" patterns. Readers must treat
			// a missing key as no secondary grouping.
			sz = format.getSecondaryGroupingSize();
			if (sz > 0)
				json.pair("secondaryGroupingSize", sz);

			json.pair("currSymbol", format.getSymbol());
			// currSymbolAtEnd is written only when it is true, so a missing key means the symbol
			// comes first.
			if (format.isCurrencySumbolAtEnd()) {
				json.pair("currSymbolAtEnd", Boolean.TRUE);
			}
			json.end();
		}
	}

}
