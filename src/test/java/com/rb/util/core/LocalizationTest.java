package com.rb.util.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.FreshLoader;
import com.rb.util.interfaces.IPreferences;

/** C4 slips that run without the cluster: date-time parsing in LocalizationSettings, JSON from Language. */
class LocalizationTest {

	/** Preferences holding the given LocalizationSettings.en.* values. */
	static IPreferences prefs(Map<String, Object> values) {
		return (IPreferences) Proxy.newProxyInstance(IPreferences.class.getClassLoader(), new Class<?>[] { IPreferences.class },
				(proxy, m, args) -> {
					Object v = values.get(String.valueOf(args[0]).replace("LocalizationSettings.en.", ""));
					return v != null ? v : args.length > 1 && m.getName().startsWith("get") ? args[m.getName().equals("getEnum") ? 2 : 1] : null;
				});
	}

	@Test
	void formattedDateTimeParsesBack() throws Exception {
		LocalizationSettings ls = new LocalizationSettings(prefs(Map.of("Locale", "en_US", "DateTimeFormat",
				DateTimeFormatsEnum.DDMMYYY_HOUR_MINUTE, "LongDateFormat", LongDateFormatsEnum.LONG)), "en");
		Date d = new Date(1709214300000L);
		TimeZone ny = TimeZone.getTimeZone("America/New_York");
		String text = ls.formatDateTime(d, ny, false);
		assertEquals(d, ls.parseDateTime(text, ny, false), text);
		assertEquals(d, ls.parseDateTime(ls.formatDateTime(d, ny, true), ny, true));
	}

	@Test
	void propertiesSubsetIsValidJsonWhateverTheText(@TempDir Path home) throws Exception {
		Files.createDirectories(home.resolve("res"));
		Files.writeString(home.resolve("res/lang_en.properties"),
				"newui.q=Say \"hi\" \\\\ bye\nnewui.nl=a\\nb\nother=x\n");
		// Language fills FileUtil's folder caches when it loads, so it gets a class loader of its own
		try (URLClassLoader loader = FreshLoader.create()) {
			loader.loadClass(FileUtil.class.getName()).getMethod("setHomeDirectory", String.class).invoke(null, home.toString());
			Class<?> language = loader.loadClass(Language.class.getName());
			Object en = language.getMethod("getExact", String.class).invoke(null, "en");
			String json = (String) language.getMethod("getPropertiesSubsetAsJson", String.class).invoke(en, "NEWUI.");
			JsonNode node = new ObjectMapper().readTree(json);
			assertEquals("Say \"hi\" \\ bye", node.get("newui.q").asText());
			assertEquals("a\nb", node.get("newui.nl").asText());
			assertEquals(3, node.size());
		}
	}
}
