package com.rb.util.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Static helpers to escape text for HTML, URLs and JavaScript strings. Each takes a String and
 * gives a String; null gives null.
 */
public class HtmlUtil {

	/**
	 * Escapes &amp; &lt; &gt; " and ' as &amp;amp; &amp;lt; &amp;gt; &amp;#34; and &amp;#39;.
	 */
	public static String forHtml(String text) {
		if (text == null)
			return null;
		StringBuilder buff = new StringBuilder(text.length() + 16);
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '&': buff.append("&amp;"); break;
			case '<': buff.append("&lt;"); break;
			case '>': buff.append("&gt;"); break;
			case '"': buff.append("&#34;"); break;
			case '\'': buff.append("&#39;"); break;
			default: buff.append(c);
			}
		}
		return buff.toString();
	}

	public static String encode(String text) {
		return forHtml(text);
	}

	/**
	 * Turns named and numeric character entities back into text.
	 */
	@SuppressWarnings("deprecation")
	public static String forHtmlDecode(String text) {
		if (text == null)
			return null;
		return StringEscapeUtils.unescapeHtml4(text);
	}

	public static String decode(String text) {
		return forHtmlDecode(text);
	}

	/**
	 * Form encoding in UTF-8.
	 */
	public static String urlEncode(String text) {
		if (text == null)
			return null;
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Escapes text to stand inside a double-quoted JSON or JavaScript string.
	 */
	public static String jsEncode(String text) {
		if (text == null)
			return null;
		StringBuilder buff = new StringBuilder(text.length() + 16);
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '\\': buff.append("\\\\"); break;
			case '"': buff.append("\\\""); break;
			case '\n': buff.append("\\n"); break;
			case '\r': buff.append("\\r"); break;
			case '\t': buff.append("\\t"); break;
			case '\b': buff.append("\\b"); break;
			case '\f': buff.append("\\f"); break;
			case '<': buff.append("\\u003C"); break;
			case '>': buff.append("\\u003E"); break;
			default:
				if (c < 0x20)
					buff.append(String.format("\\u%04X", (int) c));
				else
					buff.append(c);
			}
		}
		return buff.toString();
	}
}
