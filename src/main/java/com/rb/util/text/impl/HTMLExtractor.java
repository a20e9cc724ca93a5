/*
 * Strips tags from UTF-8 HTML and passes the remaining text through HtmlUtil.decode to produce
 * plain text.
 */
package com.rb.util.text.impl;

import com.rb.util.core.CommonUtil;
import com.rb.util.text.ITextExtractor;
import com.rb.util.web.HtmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class HTMLExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {

		try (final InputStreamReader bin = new InputStreamReader(new ByteArrayInputStream(rawData), "UTF-8")) {
			final StringWriter sw = new StringWriter();
			char ch;
			boolean skipMarkup = false;
			for (;;) {
				final int n = bin.read();
				if (n < 0) {
					break;
				}
				ch = (char) n;
				// Everything from '<' to the next '>' is dropped, and each '>' becomes a space, so
				// "<p>Hi</p>" yields " Hi ".
				if (ch == '<') {
					skipMarkup = true;
					continue;
				}
				if (ch == '>') {
					skipMarkup = false;
					sw.write(' ');
					continue;
				}
				if (!skipMarkup) {
					sw.write(n);
				}
			}
			String result = HtmlUtil.decode(sw.toString());
			// Replaces any "&nbsp;" still present after decoding with a plain space.
			result = CommonUtil.replaceToken(result, "&nbsp;", " ");
			return result;
		}

	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("html") || fileExtension.equals("htm");
	}

}
