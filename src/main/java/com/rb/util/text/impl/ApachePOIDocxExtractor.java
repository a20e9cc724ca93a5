/*
 * Extracts the text of .docx files by parsing the bytes into an XWPF document and reading it
 * through POI's word extractor, which is closed once the text has been taken.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

import java.io.ByteArrayInputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class ApachePOIDocxExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {
		String text = null;
		final XWPFDocument docx = new XWPFDocument(new ByteArrayInputStream(rawData));
		final XWPFWordExtractor we = new XWPFWordExtractor(docx);
		text = we.getText();
		we.close();
		return text;
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("docx");
	}
}
