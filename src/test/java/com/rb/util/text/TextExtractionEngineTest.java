/*
 * Builds small files in memory, then passes each to TextExtractionEngine.extract under a file name
 * whose extension selects the extractor, and compares the exact text returned. DOCX, PDF, XLS and
 * XLSX files come from POI and PDFBox; RTF, CSV, text and HTML are literal bytes. Two tests take a
 * PDF merger from getDocMerger, merge two generated PDFs and read document information maps. The
 * last test loads DOCExtractor in a fresh class loader and calls it through reflection.
 */
package com.rb.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.rb.util.FreshLoader;

/** C1: TextExtractionEngine on small files made here; .doc through POI HWPF is not covered (POI cannot write one). */
class TextExtractionEngineTest {

	/**
	 * One plain and one bold group; both the engine and DOCExtractor must give "Hello rtf \n " for
	 * it, compared without trimming.
	 */
	private static final String RTF = "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello {\\b rtf}\\par\n}";

	/**
	 * A Word document with one paragraph holding a single run of the given text.
	 */
	static byte[] docx(String text) throws Exception {
		try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.createParagraph().createRun().setText(text);
			doc.write(out);
			return out.toByteArray();
		}
	}

	/**
	 * One page with the text drawn at 50,700 in 12-point Helvetica, plus the title, author and two
	 * dates that getPDFInfo reads back.
	 */
	static byte[] pdf(String text) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.newLineAtOffset(50, 700);
				cs.showText(text);
				cs.endText();
			}
			Calendar c = Calendar.getInstance();
			// A fixed instant rather than the current time, so the reported CREATIONDATE can be
			// compared with a constant string.
			c.setTimeInMillis(1709214300000L);
			doc.getDocumentInformation().setTitle("T1");
			doc.getDocumentInformation().setAuthor("Ada");
			doc.getDocumentInformation().setCreationDate(c);
			doc.getDocumentInformation().setModificationDate(c);
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Takes ownership of wb and closes it along with the stream. Sheet s gets a padded string, a
	 * number and a boolean. Sheet t gets one cell at row 3, column 2, so extraction must cross a
	 * second sheet with empty rows. The expected "name 5.0 true next " shows the string trimmed,
	 * the number as a double and a space after each cell.
	 */
	static byte[] sheet(Workbook wb) throws Exception {
		try (Workbook w = wb; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Row row = w.createSheet("s").createRow(0);
			row.createCell(0).setCellValue(" name ");
			row.createCell(1).setCellValue(5);
			row.createCell(2).setCellValue(true);
			w.createSheet("t").createRow(3).createCell(2).setCellValue("next");
			w.write(out);
			return out.toByteArray();
		}
	}

	@Test
	void extractsEachFormat() throws Exception {
		assertEquals("Hello docx", TextExtractionEngine.extract("a.docx", docx("Hello docx")).trim());
		assertEquals("Hello pdf", TextExtractionEngine.extract("a.pdf", pdf("Hello pdf")).trim());
		assertEquals("Hello rtf \n ", TextExtractionEngine.extract("a.rtf", RTF.getBytes(StandardCharsets.US_ASCII)));
		assertEquals("name 5.0 true next ", TextExtractionEngine.extract("a.xls", sheet(new HSSFWorkbook())));
		assertEquals("name 5.0 true next ", TextExtractionEngine.extract("a.xlsx", sheet(new XSSFWorkbook())));
		// A quoted comma, a doubled quote and a CRLF row break; fields and rows both come out
		// separated by a single space.
		assertEquals("a b,c d\"e x", TextExtractionEngine.extract("a.csv", "a,\"b,c\",\"d\"\"e\"\r\nx".getBytes(StandardCharsets.UTF_8)));
		assertEquals("caf\u00e9", TextExtractionEngine.extract("a.txt", "caf\u00e9".getBytes(StandardCharsets.UTF_8)));
		// Tags are dropped and entities decoded, &nbsp; to U+00A0 and &lt;b&gt; to literal text;
		// the spaces at both ends belong to the expected result.
		assertEquals(" Tom & Jerry\u00a0<b>  ", TextExtractionEngine.extract("a.html",
				"<p class=\"x\">Tom &amp; Jerry&nbsp;&lt;b&gt;</p> ".getBytes(StandardCharsets.UTF_8)));
		// An unknown extension and null data both give null rather than an exception.
		assertNull(TextExtractionEngine.extract("a.bin", new byte[1]));
		assertNull(TextExtractionEngine.extract("a.txt", null));
		// DOCX bytes named .doc are not read as DOCX; the call throws.
		assertThrows(Exception.class, () -> TextExtractionEngine.extract("a.doc", docx("not a doc")));
	}

	@Test
	void mergesPdfsAndReadsTheirInfo() throws Exception {
		IDocMerger merger = TextExtractionEngine.getDocMerger("x.pdf");
		// Two one-page PDFs in list order; the merged file must have two pages, with the first
		// text ahead of the second.
		byte[] merged = merger.merge(Arrays.asList(pdf("first"), pdf("second")));
		try (PDDocument doc = PDDocument.load(merged)) {
			assertEquals(2, doc.getNumberOfPages());
		}
		String text = TextExtractionEngine.extract("m.pdf", merged);
		assertTrue(text.indexOf("first") < text.indexOf("second"), text);
		Map<String, String> info = merger.getPDFInfo(pdf("x"));
		assertEquals("T1", info.get("TITLE"));
		assertEquals("Ada", info.get("AUTHOR"));
		// The creation date comes back as month/day/year with a 24-hour time.
		assertEquals("02/29/2024 13:45:00", info.get("CREATIONDATE"));
		assertEquals("NO", info.get("ENCRYPTED"));
		// Bytes that are not a PDF give a map with an ERROR key instead of an exception.
		assertTrue(merger.getPDFInfo(new byte[] { 1 }).containsKey("ERROR"));
		// The extension-based lookup returns null for docx.
		assertNull(TextExtractionEngine.getExtBasedDocMerger("docx"));
	}

	@Test
	void pdfInfoWithoutDatesStillReadsTheOtherFields() throws Exception {
		byte[] bytes;
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setCreator("Writer");
			doc.save(out);
			bytes = out.toByteArray();
		}
		Map<String, String> info = TextExtractionEngine.getDocMerger("x.pdf").getPDFInfo(bytes);
		assertEquals("Writer", info.get("CREATOR"), String.valueOf(info));
		assertNull(info.get("CREATIONDATE"));
		assertEquals("NO", info.get("ENCRYPTED"));
	}

	@Test
	void docExtractorReadsWordThroughTheStandInAndPassesRtfOn() throws Exception {
		// its class load reads FileUtil's config folder, so it runs in its own class loader
		try (URLClassLoader loader = FreshLoader.create()) {
			// Reflection is needed because the class comes from the other loader, so its type
			// differs from any this test can name.
			Object doc = loader.loadClass("com.rb.util.text.impl.DOCExtractor").getConstructor().newInstance();
			Method extract = doc.getClass().getMethod("extract", byte[].class);
			// DOCX bytes are accepted by this extractor too.
			assertEquals("Hello word", ((String) extract.invoke(doc, docx("Hello word"))).trim());
			assertEquals("Hello rtf \n ", extract.invoke(doc, RTF.getBytes(StandardCharsets.US_ASCII)));
			// Bytes in neither format fail, and the reflective call wraps that failure in
			// InvocationTargetException.
			assertThrows(InvocationTargetException.class, () -> extract.invoke(doc, "plain".getBytes(StandardCharsets.US_ASCII)));
		}
	}
}
