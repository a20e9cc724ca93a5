/*
 * Builds LocalizationSettings from proxy-backed preferences and checks date-time round trips,
 * Language strings and the Kendo culture JSON that NewUILocalizationDetailsReader produces for a
 * proxy user. Tests needing a temporary lang_en.properties load FileUtil and Language in a fresh
 * class loader and point FileUtil at the folder. They then call Language by reflection, because
 * Language fills FileUtil's folder caches when it loads. PropsUtil's sort-and-write is checked by
 * reading the file back.
 */
package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.FreshLoader;
import com.rb.util.i18n.NewUILocalizationDetailsReader;
import com.rb.util.i18n.PageLocalizationContext;
import com.rb.util.interfaces.IPreferences;
import com.rb.util.interfaces.IUser;

/** C4: LocalizationSettings, Language strings and the Kendo culture JSON. */
class LocalizationTest {

	/** Preferences holding the given LocalizationSettings.en.* values; other languages as "<code>.<name>". */
	static IPreferences prefs(Map<String, Object> values) {
		// Each call looks up its first argument with the LocalizationSettings prefixes stripped,
		// so "LocalizationSettings.en.Locale" finds "Locale" and "LocalizationSettings.de.Locale"
		// finds "de.Locale".
		return (IPreferences) Proxy.newProxyInstance(IPreferences.class.getClassLoader(), new Class<?>[] { IPreferences.class },
				(proxy, m, args) -> {
					Object v = values.get(String.valueOf(args[0]).replace("LocalizationSettings.en.", "").replace("LocalizationSettings.", ""));
					// On a miss, a getter with a default returns that default: getEnum takes its
					// third argument, other getters their second; any other call gets null.
					return v != null ? v : args.length > 1 && m.getName().startsWith("get") ? args[m.getName().equals("getEnum") ? 2 : 1] : null;
				});
	}

	@Test
	void formattedDateTimeParsesBack() throws Exception {
		LocalizationSettings ls = new LocalizationSettings(prefs(Map.of("Locale", "en_US", "DateTimeFormat",
				DateTimeFormatsEnum.DDMMYYY_HOUR_MINUTE, "LongDateFormat", LongDateFormatsEnum.LONG)), "en");
		Date d = new Date(1709214300000L);
		TimeZone ny = TimeZone.getTimeZone("America/New_York");
		// The text is formatted in New York time, and parsing in the same zone must restore the
		// exact instant; the next check does the same with the flag set.
		String text = ls.formatDateTime(d, ny, false);
		assertEquals(d, ls.parseDateTime(text, ny, false), text);
		assertEquals(d, ls.parseDateTime(ls.formatDateTime(d, ny, true), ny, true));
	}

	@Test
	void propertiesSubsetIsValidJsonWhateverTheText(@TempDir Path home) throws Exception {
		Files.createDirectories(home.resolve("res"));
		// The Java escapes leave \\ and \n in the file, which load as one backslash and a newline;
		// both, with the quotes, must survive JSON encoding.
		Files.writeString(home.resolve("res/lang_en.properties"),
				"newui.q=Say \"hi\" \\\\ bye\nnewui.nl=a\\nb\nother=x\n");
		// Language fills FileUtil's folder caches when it loads, so it gets a class loader of its own
		try (URLClassLoader loader = FreshLoader.create()) {
			// The home folder is set inside the fresh loader, so that loader's Language reads the
			// temporary res folder.
			loader.loadClass(FileUtil.class.getName()).getMethod("setHomeDirectory", String.class).invoke(null, home.toString());
			Class<?> language = loader.loadClass(Language.class.getName());
			Object en = language.getMethod("getExact", String.class).invoke(null, "en");
			// The prefix is given in upper case while the keys are lower case.
			String json = (String) language.getMethod("getPropertiesSubsetAsJson", String.class).invoke(en, "NEWUI.");
			JsonNode node = new ObjectMapper().readTree(json);
			assertEquals("Say \"hi\" \\ bye", node.get("newui.q").asText());
			assertEquals("a\nb", node.get("newui.nl").asText());
			assertEquals(3, node.size());
		}
	}

	@Test
	void stringsAreHtmlEscapedExceptWhitelistedTagsAndTakeArguments(@TempDir Path home) throws Exception {
		Files.createDirectories(home.resolve("res"));
		// The value mixes a script tag, a bold tag around {0}, a bare ampersand and {1}.
		Files.writeString(home.resolve("res/lang_en.properties"), "c4.v=<script>x</script> <b>{0}</b> & {1}\n");
		try (URLClassLoader loader = FreshLoader.create()) {
			loader.loadClass(FileUtil.class.getName()).getMethod("setHomeDirectory", String.class).invoke(null, home.toString());
			Class<?> language = loader.loadClass(Language.class.getName());
			Object en = language.getMethod("getExact", String.class).invoke(null, "en");
			// The '<' of the script tags becomes &lt; while the bold tags stay; the &amp; in the
			// argument is decoded, and 2 fills {1}.
			assertEquals("&lt;script>x&lt;/script> <b>Tom & Jerry</b> & 2", language.getMethod("s", String.class, Object.class, Object.class)
					.invoke(en, "c4.v", "Tom &amp; Jerry", 2));
			// array arguments go in as given
			assertEquals("&lt;script>x&lt;/script> <b>a&amp;b</b> & {1}", language.getMethod("s", String.class, Object[].class)
					.invoke(en, "c4.v", new Object[] { "a&amp;b" }));
		}
		// a key missing from the default language (a shared property) shows the key, decoded
		assertEquals("no <key>", Language.getDefault().s("no &lt;key&gt;"));
	}

	@Test
	void sortedResourceFileReadsBackUnchanged(@TempDir Path dir) throws Exception {
		Properties props = new Properties();
		props.setProperty("path", "C:\\temp\\new");
		props.setProperty("text", "a\nb \"q\"");
		File f = dir.resolve("lang_en.properties").toFile();
		// Backslashes, a newline and quotes must all come back equal after sorting and writing.
		PropsUtil.sortAndWrite(props, f);
		assertEquals(props, PropsUtil.getPropertiesFromFile(f));
	}

	@Test
	void kendoCultureJsonFollowsEachLanguagesSettings() throws Exception {
		// Unprefixed keys are the English settings; German ones carry "de." and leave the long
		// date and date-time formats to the getters' defaults.
		IPreferences prefs = prefs(Map.ofEntries(Map.entry("Locale", "en_US"), Map.entry("DateFormat", DateFormatsEnum.SHORT),
				Map.entry("LongDateFormat", LongDateFormatsEnum.LONG), Map.entry("TimeFormat", TimeFormatsEnum.SHORT),
				Map.entry("DateTimeFormat", DateTimeFormatsEnum.YEAR_NUM_MONTH_DAY_HOUR_MINUTE), Map.entry("NumberFormat", NumberFormatsEnum.en_IN),
				Map.entry("de.Locale", "de_DE"), Map.entry("de.DateFormat", DateFormatsEnum.MEDIUM),
				Map.entry("de.TimeFormat", TimeFormatsEnum.HOUR_MINUTE), Map.entry("de.NumberFormat", NumberFormatsEnum.de_DE)));
		JsonNode en = kendoCulture(new LocalizationSettings(prefs, "en"));
		JsonNode de = kendoCulture(new LocalizationSettings(prefs, "de"));
		// The culture name joins the user id 42, the customer id 7 and the language.
		assertEquals("42_7-en", en.at("/kendoCulture/name").asText());
		// The en_IN number format groups currency by three and then by two.
		assertEquals("[3,2]", en.at("/kendoCulture/numberFormat/currency/groupSize").toString());
		assertEquals(",", en.at("/kendoCulture/numberFormat/,").asText());
		// German percent formatting swaps the separators: the "," entry holds "." and the "."
		// entry holds ",".
		assertEquals(".", de.at("/kendoCulture/numberFormat/percent/,").asText());
		assertEquals(",", de.at("/kendoCulture/numberFormat/percent/.").asText());
		JsonNode enCal = en.at("/kendoCulture/calendars/standard"), deCal = de.at("/kendoCulture/calendars/standard");
		assertEquals("Monday", enCal.at("/days/names/1").asText());
		assertEquals("Montag", deCal.at("/days/names/1").asText());
		// Names are indexed from 0, so month index 2 is March and day index 1 is Monday.
		assertEquals("März", deCal.at("/months/names/2").asText());
		// en_US weeks start on Sunday (0), de_DE weeks on Monday (1).
		assertEquals(0, enCal.get("firstDay").asInt());
		assertEquals(1, deCal.get("firstDay").asInt());
		assertEquals("M/d/yy", enCal.at("/patterns/editDate").asText());
		// ICU puts a narrow no-break space before the day period
		assertEquals("h:mm\u202Ftt", enCal.at("/patterns/t").asText());
		assertEquals("M/d/yyyy, h:mm\u202Ftt", enCal.at("/patterns/g").asText());
		// a non-numeric date format is edited as day, month, year
		assertEquals("dd.MM.yyyy", deCal.at("/patterns/editDate").asText());
		assertEquals("dd.MM.yyyy, HH:mm", deCal.at("/patterns/editDateTime").asText());
		assertFalse(enCal.has("AM"));
	}

	/** The reader's JSON for user 42 of customer 7, English page, with the given settings. */
	private static JsonNode kendoCulture(LocalizationSettings settings) throws Exception {
		// The page language for every call is English, whichever settings are passed.
		Language en = Language.getExact("en");
		// The proxy user answers five methods with fixed values; every other call returns null.
		IUser user = (IUser) Proxy.newProxyInstance(IUser.class.getClassLoader(), new Class<?>[] { IUser.class }, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getId": return 42L;
			case "getCustomerId": return 7L;
			case "getLanguage": return en;
			case "getLocalizationSettings": return settings;
			case "getTimeZone": return TimeZone.getTimeZone("UTC");
			default: return null;
			}
		});
		// The reader's text is parsed as JSON so the tests can address fields by JSON pointer.
		return new ObjectMapper().readTree(new NewUILocalizationDetailsReader(new PageLocalizationContext(user, en, settings)).read());
	}
}
