/*
 * Stand-in for Aspose.Words' UnsupportedFileFormatException (commercial, not served by any
 * public registry): thrown by the Document stand-in for content it cannot read.
 */
package com.aspose.words;

public class UnsupportedFileFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedFileFormatException(String message) {
		super(message);
	}
}
