/*
 * Extracts the text of binary Word .doc files with POI's HWPF parser and returns the whole
 * document text as one string.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

import java.io.ByteArrayInputStream;

import org.apache.poi.hwpf.HWPFDocument;

public class ApachePOIDocExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {
		String text = null;
		final HWPFDocument doc = new HWPFDocument(new ByteArrayInputStream(rawData));
		final StringBuilder builder = doc.getText();
		text = builder.toString();
		return text;
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("doc");
	}
}
