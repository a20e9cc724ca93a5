/*
 * Stand-in for the commercial Aspose.Words Document class, which no public registry serves.
 * Only the members this library calls. The text is extracted by Apache POI (HWPF for .doc,
 * XWPF for .docx); RTF content is refused with UnsupportedFileFormatException, as the library
 * expects.
 */
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.DocumentFactoryHelper;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class Document {

	private final String text;

	public Document(InputStream in) throws Exception {
		byte[] data = IOUtils.toByteArray(in);
		String head = new String(data, 0, Math.min(data.length, 5), StandardCharsets.ISO_8859_1);
		if (head.startsWith("{\\rtf"))
			throw new UnsupportedFileFormatException("Unsupported file format: rtf");
		if (NPOIFSFileSystem.hasPOIFSHeader(data)) {
			try (WordExtractor extractor = new WordExtractor(new ByteArrayInputStream(data))) {
				text = extractor.getText();
			}
		} else if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
			try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(data)))) {
				text = extractor.getText();
			}
		} else {
			throw new UnsupportedFileFormatException("Unsupported file format: unknown");
		}
	}

	public String getText() {
		return text;
	}
}
