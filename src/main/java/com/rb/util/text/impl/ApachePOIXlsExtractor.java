/*
 * Supplies the binary .xls workbook parser (HSSF) to the shared spreadsheet walker in
 * AbstractPOIExlExtractor, which does all the text flattening.
 */
package com.rb.util.text.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

public class ApachePOIXlsExtractor extends AbstractPOIExlExtractor {

	@Override
	public boolean canExtract(final String fileExtension) {
		return "xls".equals(fileExtension);
	}

	@Override
	public Workbook getWorkBook(final InputStream is) throws IOException {
		return new HSSFWorkbook(is);
	}

}
