/*
 * Supplies the OOXML .xlsx workbook parser (XSSF) to the shared spreadsheet walker in
 * AbstractPOIExlExtractor, which does all the text flattening.
 */
package com.rb.util.text.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ApachePOIXlsxExtractor extends AbstractPOIExlExtractor {

	@Override
	public boolean canExtract(final String fileExtension) {
		return "xlsx".equals(fileExtension);
	}

	@Override
	public Workbook getWorkBook(final InputStream is) throws IOException {
		return new XSSFWorkbook(is);
	}
}
