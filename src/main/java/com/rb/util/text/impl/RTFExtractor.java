/*
 * Pulls visible text out of RTF bytes by skipping control words and everything before the first
 * \pard control word.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

import java.io.StringWriter;

public class RTFExtractor implements ITextExtractor {

	private static final char[] HEADER = { 'p', 'a', 'r', 'd' };

	@Override
	public String extract(final byte[] rawData) throws Exception {
		final StringWriter sw = new StringWriter();
		char ch;
		boolean inMarkup = false;
		boolean inHeader = true;
		// Starts at index 1, skipping the first byte, which is normally the opening brace.
		for (int k = 1; k < rawData.length; ++k) {
			ch = (char) rawData[k];
			if (ch == '\\') {
				// The bounds check keeps the four-byte comparison inside the array.
				if (inHeader && (k + 1 < rawData.length - HEADER.length)) {
					boolean found = true;
					for (int m = 0; m < HEADER.length; ++m) {
						if (rawData[k + 1 + m] != HEADER[m]) {
							found = false;
							break;
						}
					}
					if (found) {
						inHeader = false;
					}
				}
				inMarkup = true;
				continue;
			}
			if (ch == '\n') {
				sw.write('\n');
				inMarkup = false;
				continue;
			}
			// A control word ends at a space, brace or semicolon, and that character is consumed
			// with it.
			if (inMarkup && (ch == ' ' || ch == '{' || ch == '}' || ch == ';')) {
				inMarkup = false;
				continue;
			}
			// For example, {\rtf1\pard Hello\par} yields "Hello". Outside markup, '{' is dropped
			// and '}' becomes a space.
			if (!inHeader && !inMarkup && ch != '{') {
				if (ch == '}') {
					sw.write(' ');
				} else {
					sw.write(rawData[k]);
				}
			}
		}
		return sw.toString();
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("rtf");
	}

}
