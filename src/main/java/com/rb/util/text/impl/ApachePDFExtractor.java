/*
 * Handles PDF files with PDFBox and serves as both the registered text extractor and the only
 * document merger. Each method loads the raw bytes into a fresh document, so calls share no state.
 */
package com.rb.util.text.impl;

import com.rb.util.text.IDocMerger;
import com.rb.util.text.ITextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.text.PDFTextStripper;

public class ApachePDFExtractor implements ITextExtractor, IDocMerger {

	@Override
	public String extract(final byte[] rawData) throws Exception {
		final InputStream is = new ByteArrayInputStream(rawData);
		final PDDocument pdDoc = PDDocument.load(is);
		try {
			final PDFTextStripper pdfStripper = new PDFTextStripper();
			// Orders the extracted text by its position on the page rather than by content-stream
			// order.
			pdfStripper.setSortByPosition(true);
			return pdfStripper.getText(pdDoc);
		} finally {
			pdDoc.close();
		}
	}

	@Override
	public boolean canExtract(final String fileExtension) {
		return fileExtension.equals("pdf");
	}

	@Override
	public Map<String, String> getPDFInfo(final byte[] rawData) {
		final Map<String, String> map = new HashMap<String, String>();
		try (final InputStream is = new ByteArrayInputStream(rawData);
				final PDDocument pdDoc = PDDocument.load(is)) {
			final PDDocumentInformation info = pdDoc.getDocumentInformation();
			map.put("TITLE", info.getTitle());
			map.put("AUTHOR", info.getAuthor());
			final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// Creation and modification dates are optional in a PDF, hence the null checks before
			// formatting in the JVM default time zone.
			final Date calCreation = info.getCreationDate() == null ? null : info.getCreationDate().getTime();
			final String creationDate = calCreation == null ? null : formatter.format(calCreation);
			map.put("CREATIONDATE", creationDate);
			map.put("CREATOR", info.getCreator());
			map.put("KEYWORDS", info.getKeywords());
			final Date calModifiedDate = info.getModificationDate() == null ? null : info.getModificationDate().getTime();
			final String modDate = calModifiedDate == null ? null : formatter.format(calModifiedDate);
			map.put("MODDATE", modDate);
			map.put("ENCRYPTED", pdDoc.isEncrypted() ? "YES" : "NO");
		} catch (final Exception ex) {
			map.put("ERROR", ex.getMessage());
		}

		return map;
	}

	@Override
	public byte[] merge(final List<byte[]> mergeDocs) throws Exception {
		final PDFMergerUtility merger = new PDFMergerUtility();
		int byteArrayLength = 0;
		for (final byte[] byteArray : mergeDocs) {
			byteArrayLength += byteArray.length;
			merger.addSource(new ByteArrayInputStream(byteArray));
		}
		final ByteArrayOutputStream bout = new ByteArrayOutputStream(byteArrayLength);
		merger.setDestinationStream(bout);
		merger.mergeDocuments(null);
		return bout.toByteArray();
	}
}
