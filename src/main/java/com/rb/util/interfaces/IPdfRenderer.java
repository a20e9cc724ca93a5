/*
 * Contract for rendering a customer's XML data to PDF, with the layout picked by definition id,
 * event array or XSL file; two overloads return bytes, the file one a stream.
 */
package com.rb.util.interfaces;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public interface IPdfRenderer {
	public boolean isReadyForUse();
    public boolean isDemoMode();
	public byte[] generate(ICustomer customer, String layoutDefId, String xml, Properties xslProps, ArrayList<String> errors) throws Exception;
	public byte[] generate(ICustomer customer, String[] layoutEvent, String xml, Properties xslProps, ArrayList<String> errors ) throws Exception;
	public ByteArrayOutputStream generate(ICustomer customer, File xslFile, String xml, Properties p, ArrayList<String> errors) throws Exception;
}
