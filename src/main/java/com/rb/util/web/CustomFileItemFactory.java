/*
 * Creates Commons FileUpload disk-backed items for a multipart parser, choosing a size threshold
 * per item so that plain form fields stay in memory while uploaded file contents are written to
 * disk as soon as any byte arrives. Files go into a repository directory that defaults to the
 * shared temporary directory and can be replaced before parsing.
 */
package com.rb.util.web;

import com.rb.util.core.FileUtil;

import java.io.File;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItem;

public class CustomFileItemFactory implements FileItemFactory {
	/**
	 * Integer.MAX_VALUE, so a form field would never exceed it.
	 */
	private static final int FORM_FIELD_SIZE_THRESHOLD = 2147483647;	// never goes to disk
	private static final int FILE_FIELD_SIZE_THRESHOLD = 0;				// always goes to disk
	private File repository = FileUtil.getSharedTmpDir();

	/**
	 * Package-private, so only classes in this package can build the factory.
	 */
	CustomFileItemFactory() {}

	public File getRepository() { return repository; }
	public void setRepository(File repository) { this.repository = repository; }

	@Override
	public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
		return new DiskFileItem(
				fieldName,
				contentType,
				isFormField,
				fileName,
				isFormField ? FORM_FIELD_SIZE_THRESHOLD : FILE_FIELD_SIZE_THRESHOLD,
				repository
				);
	}
}
