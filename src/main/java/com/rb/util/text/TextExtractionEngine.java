/*
 * Picks a text extractor or document merger for a file by its extension and hands the work to it.
 * Handlers sit in two static registries that are filled once when the class loads. Each lookup
 * scans its registry in insertion order and returns the first handler whose canExtract accepts the
 * extension. When no handler accepts it, the lookup returns null.
 */
package com.rb.util.text;

import com.rb.util.core.FileUtil;
import com.rb.util.text.impl.ApachePDFExtractor;
import com.rb.util.text.impl.ApachePOIDocExtractor;
import com.rb.util.text.impl.ApachePOIDocxExtractor;
import com.rb.util.text.impl.ApachePOIXlsExtractor;
import com.rb.util.text.impl.ApachePOIXlsxExtractor;
import com.rb.util.text.impl.CSVExtractor;
import com.rb.util.text.impl.HTMLExtractor;
import com.rb.util.text.impl.PlainTextExtractor;
import com.rb.util.text.impl.RTFExtractor;

import java.util.ArrayList;
import java.util.List;

public final class TextExtractionEngine {

	/**
	 * Order matters here: the first matching extractor wins, so an earlier entry shadows any later
	 * one that accepts the same extension.
	 */
	private static final List<ITextExtractor> m_extractors = new ArrayList<ITextExtractor>();
	/**
	 * Holds only the PDF handler, so only "pdf" finds a merger.
	 */
	private static final List<IDocMerger> m_merger = new ArrayList<IDocMerger>();

	static {
		m_extractors.add(new ApachePOIDocxExtractor());
		m_extractors.add(new ApachePOIDocExtractor());
		m_extractors.add(new ApachePDFExtractor());
		m_merger.add(new ApachePDFExtractor());
		m_extractors.add(new RTFExtractor());
		m_extractors.add(new ApachePOIXlsExtractor());
		m_extractors.add(new ApachePOIXlsxExtractor());
		m_extractors.add(new CSVExtractor());
		m_extractors.add(new PlainTextExtractor());
		m_extractors.add(new HTMLExtractor());
	}

	public static boolean canExtract(final String fileExtension) {
		for (final ITextExtractor extractor : m_extractors) {
			if (extractor.canExtract(fileExtension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null both for null data and for an extension no extractor accepts; exceptions thrown
	 * by the chosen extractor propagate.
	 */
	public static String extract(final String fileName, final byte[] rawData) throws Exception {
		if (rawData == null) {
			return null;
		}
		final ITextExtractor extractor = getExtractor(fileName);
		return extractor == null ? null : extractor.extract(rawData);
	}

	public static ITextExtractor getExtractor(final String fileName) {
		final String fileExtension = FileUtil.getExtension(fileName);
		for (final ITextExtractor extractor : m_extractors) {
			if (extractor.canExtract(fileExtension)) {
				return extractor;
			}
		}
		return null;
	}

	public static IDocMerger getDocMerger(final String fileName) {
		final String fileExtension = FileUtil.getExtension(fileName);
		for (final IDocMerger merger : m_merger) {
			if (merger.canExtract(fileExtension)) {
				return merger;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getDocMerger, but it takes the extension directly instead of deriving it from
	 * a file name.
	 */
	public static IDocMerger getExtBasedDocMerger(final String fileExtension) {
		for (final IDocMerger merger : m_merger) {
			if (merger.canExtract(fileExtension)) {
				return merger;
			}
		}
		return null;
	}

}
