/*
 * Turns UTF-8 comma- or tab-separated bytes into plain text by replacing field and line separators
 * with spaces and removing the quoting. Separators inside quotes are kept as text.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

import java.io.StringReader;

public class CSVExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {
		final String text = new String(rawData, "UTF-8");
		final StringReader rd = new StringReader(text);
		boolean inQuotes = false;
		final StringBuilder buff = new StringBuilder();
		int nch = -1;
		// one character of look-ahead pushed back after a closing quote
		int nch2 = -1;
		char ch;
		while (true) {
			// A character read while checking for a doubled quote is replayed here before any more
			// input is read.
			if (nch2 >= 0) {
				nch = nch2;
				nch2 = -1;
			} else {
				nch = rd.read();
			}
			if (nch == -1) {
				break;
			}
			ch = (char) nch;
			// Carriage returns are dropped, so a CRLF line ending becomes a single space.
			if (ch == '\r') {
				continue;
			}
			if ((ch == '\n') && !inQuotes) {
				buff.append(' ');
				continue;
			}
			if (((ch == ',') || (ch == '\t')) && !inQuotes) {
				buff.append(' ');
				inQuotes = false;
				continue;
			}
			if (ch == '"') {
				if (!inQuotes) {
					inQuotes = true;
					continue;
				} else {
					// Inside quotes, a doubled quote is a literal quote; any other character
					// closes the field and is replayed on the next pass. For example, "b""c"
					// yields b"c.
					nch2 = rd.read();
					final char ch2 = (char) nch2;
					if (ch2 != '"') {
						inQuotes = false;
						continue;
					}
					ch = '"';
					nch2 = -1;
				}
			}
			buff.append(ch);
		}
		return buff.toString();
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.endsWith("csv");
	}

}
