/*
 * Flattens a spreadsheet into one run of text. Subclasses supply the workbook parser for their
 * format. extract then walks every sheet, row and cell in order and appends each cell's value
 * followed by a space.
 */
package com.rb.util.text.impl;

import com.rb.util.text.ITextExtractor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class AbstractPOIExlExtractor implements ITextExtractor {

	@Override
	public String extract(final byte[] rawData) throws Exception {

		final StringBuilder builder = new StringBuilder();
		try (final ByteArrayInputStream bin = new ByteArrayInputStream(rawData);) {

			final Workbook workbook = getWorkBook(bin);
			final int numberOfSheets = workbook.getNumberOfSheets();

			for (int i = 0; i < numberOfSheets; i++) {
				final Sheet sheet = workbook.getSheetAt(i);
				if (sheet != null) {

					final Iterator<Row> iterator = sheet.iterator();

					while (iterator.hasNext()) {
						final Row row = iterator.next();
						final Iterator<Cell> cellIterator = row.cellIterator();
						while (cellIterator.hasNext()) {
							final Cell cell = cellIterator.next();
							// Blank and unsupported cells still add a separator, so cells "a",
							// blank, "b" yield "a  b ".
							builder.append(getCellValue(cell)).append(' ');
						}
					}
				}
			}
		}
		return builder.toString();
	}

	private String getCellValue(final Cell cell) {
		String value = "";
		if (cell != null) {
			// Cell types not listed here, such as formulas and errors, fall through and yield an
			// empty string.
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_BLANK:
				value = "";
				break;
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue().trim();
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_NUMERIC:
				if (DateUtil.isCellDateFormatted(cell)) {
					final Date date = cell.getDateCellValue();
					// Date.toString renders in the JVM's default time zone.
					value = date.toString();
				} else {
					final double numericCellValue = cell.getNumericCellValue();
					// Non-date numbers print as doubles, so a cell holding 42 becomes "42.0".
					value = String.valueOf(numericCellValue);
				}
				break;
			}
		}
		return value;
	}

	/**
	 * Called once per extract with a stream over the raw bytes; extract closes that stream after
	 * the workbook has been built.
	 */
	abstract public Workbook getWorkBook(final InputStream is) throws IOException;

}
