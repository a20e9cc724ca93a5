/*
 * Contract for handlers that merge several raw documents into one and report a document's metadata
 * by key.
 */
package com.rb.util.text;

import java.util.List;
import java.util.Map;

public interface IDocMerger {

	public boolean canExtract(String fileExtension);

	public byte[] merge(List<byte[]> rawDataList) throws Exception;

	public Map<String, String> getPDFInfo(byte[] rawData);
}
