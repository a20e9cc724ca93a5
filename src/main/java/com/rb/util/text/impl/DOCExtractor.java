/*
 * Extracts text from .doc and .docx files with Aspose Words and applies the Words license once,
 * when the class loads.
 */
package com.rb.util.text.impl;

import com.aspose.words.Document;
import com.aspose.words.UnsupportedFileFormatException;
import com.rb.util.text.ITextExtractor;
import com.rb.util.text.TextExtractionEngine;

import java.io.ByteArrayInputStream;

public class DOCExtractor implements ITextExtractor {

	static {
		try {
			// Any failure, even an Error, is ignored so that class loading still succeeds.
			AsposeUtil.initializeWord();
		} catch (final Throwable t) {
		}
	}

	@Override
	public String extract(final byte[] rawData) throws Exception {
		try {
			final Document doc = new Document(new ByteArrayInputStream(rawData));
			return doc.getText();
		} catch (final UnsupportedFileFormatException uex) {
			// When the rejection message ends with "rtf", the bytes go to the engine's RTF
			// extractor, found through a placeholder file name; any other format error is
			// rethrown.
			if (uex.getMessage().endsWith("rtf")) {
				return TextExtractionEngine.getExtractor("*.rtf").extract(rawData);
			} else {
				throw uex;
			}
		}
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("doc") || fileExtension.equals("docx");
	}

}
