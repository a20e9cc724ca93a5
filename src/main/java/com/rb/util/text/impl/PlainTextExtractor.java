/*
 * Decodes raw bytes as UTF-8 text and returns null for null input; only the "txt" extension
 * matches.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

public class PlainTextExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {
		return rawData == null ? null : new String(rawData, "UTF-8");
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("txt");
	}

}
