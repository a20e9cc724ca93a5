/*
 * Contract for pulling plain text out of a file's raw bytes, with the handler chosen by file
 * extension.
 */
package com.rb.util.text;

public interface ITextExtractor {

	public String extract(byte[] rawData) throws Exception;

	public boolean canExtract(String fileExtension);
}
