/*
 * Represents an uploaded file backed by a local file, by raw bytes in memory, or only by metadata
 * naming an object in a storage service. Metadata round-trips through getProperties and the
 * Properties constructor, and getEncoded compresses that same text. The file, bytes and FileItem
 * are transient, so a serialized copy keeps only the metadata. clone moves data into the storage
 * service and returns a metadata-only instance, optionally encrypting or decrypting on the way.
 */
package com.rb.util.web;

import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.PropsUtil;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.StorageProxy;
import com.rb.util.system.CompressionEngine;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.fileupload.FileItem;
import org.codehaus.jackson.type.TypeReference;

public final class FileUpload implements Serializable {
	private static final long serialVersionUID = -5818587690413860930L;

	/**
	 * A metadata-only instance has both of these null, so getData returns null for it.
	 */
	private transient File m_file;
	private transient byte[] m_rawData;
	private String m_fileName;
	private final String m_contentType;
	private String m_origFileName;
	private long m_fileSize;
	private String m_encryptionMode;
	
	private transient FileItem m_fileItem;
	
	/**
	 * The size is read once here, so later changes to the file on disk are not reflected.
	 */
	public FileUpload(File file, String contentType, String origFileName) {
		m_file = file;
		m_fileName = file.getName();
		m_contentType = contentType;
		m_origFileName = origFileName;
		m_fileSize = file.length();
		m_encryptionMode = null;
	}

	/**
	 * The stored name and the original name start out equal, and null data gives a size of 0.
	 */
	public FileUpload(byte[] rawData, String contentType, String origFileName, String encryptionMode) {
		m_rawData = rawData;
		m_fileName = origFileName;
		m_contentType = contentType;
		m_origFileName = origFileName;
		m_fileSize = rawData == null ? 0 : rawData.length;
		m_encryptionMode = encryptionMode;
	}

	/**
	 * The delegated constructor sets the size to 0 because there is no data, so the given size
	 * overwrites it afterwards.
	 */
	public FileUpload(long size, String contentType, String origFileName) {
		this(null, contentType, origFileName, null);
		m_fileSize = size;
	}

	/**
	 * Expects the keys written by getProperties. With no file or bytes set, clone treats the
	 * result as already stored.
	 */
	public FileUpload(Properties props) {
		m_fileName = props.getProperty("fileName");
		m_contentType = props.getProperty("contentType");
		m_origFileName = props.getProperty("origFileName");
		m_fileSize = Math.max(PropsUtil.getLongProperty(props, "fileSize"), 0);		// negative fileSize is clamped to 0
		m_encryptionMode = props.getProperty("encryptionMode", null);
	}

	public File getFile() {
		return m_file;
	}
	/**
	 * A file takes precedence over raw bytes and is re-read from disk on each call.
	 */
	public byte[] getData() throws Exception {
		return m_file == null ? m_rawData : FileUtil.readFile(m_file);
	}

	public String getFileName() {
		return m_fileName;
	}
	public void setFileName(String value) {
		if (value != null) {
			m_fileName = value;
		}
	}
	public String getContentType() {
		return m_contentType;
	}
	public String getOriginalName() {
		// Falls back to the stored name when no original name was given.
		return m_origFileName == null ? m_fileName : m_origFileName;
	}

	public long getFileSize() {
		return m_fileSize;
	}
	/**
	 * Only metadata is included; the file, bytes and FileItem are not carried over.
	 */
	public Properties getProperties() {
		Properties props = new Properties();

		PropsUtil.setProperty(props, "fileName", m_fileName);
		PropsUtil.setProperty(props, "contentType", m_contentType);
		PropsUtil.setProperty(props, "origFileName", m_origFileName);
		PropsUtil.setLongProperty(props, "fileSize", m_fileSize);
		PropsUtil.setProperty(props, "encryptionMode", m_encryptionMode);

		return props;
	}

	@Override
	public String toString() {
		return m_fileName;
	}

	/* 
	 * File may exist in more than one form:
	 * 		1 - FileUpload instance itself
	 * 		2 - file can be on disk or 
	 * 		3 - in a storage service (via m_fileName)
	 * A local file without encryption change is returned as is; raw data is written to the storage service,
	 * and a stored file is cloned within the storage service.
	 */
	public FileUpload clone(ICustomer cust, String dirName) throws Exception {
		return clone(cust, dirName, FileUtil.CloneEncryption.DO_NOTHING);
	}

	public FileUpload clone(ICustomer cust, String dirName, FileUtil.CloneEncryption encrypt) throws Exception {
		// A local file with no encryption change is returned as the same instance. A local file
		// that does need an encryption change has no raw bytes, so it takes the storage branch
		// using its bare disk name.
		if (m_file != null && encrypt == FileUtil.CloneEncryption.DO_NOTHING) return this;

		if (m_rawData != null) {
			String encryptionMode = null;
			byte[] data = m_rawData;

			if (encrypt != FileUtil.CloneEncryption.DO_NOTHING) {
				// The transformed bytes go to the clone only; this instance keeps its own data.
				if (encrypt == FileUtil.CloneEncryption.ENCRYPT) {
					// encrypt returns a two-element array of the encrypted bytes and the new mode
					// identifier.
					Object[] encrypted = CompressionEngine.encrypt(m_rawData);
					data = (byte[]) encrypted[0];
					encryptionMode = (String) encrypted[1];
				}
				else if (encrypt == FileUtil.CloneEncryption.DECRYPT) {
					// Decrypts with this instance's own mode identifier.
					data = CompressionEngine.decrypt(m_rawData, m_encryptionMode);
					encryptionMode = null;
				}
			}

			// The data is stored under the original file name, and the returned name becomes the
			// clone's fileName.
			String clonedFile = StorageProxy.create(cust, dirName, m_origFileName, data);

			Properties props = getProperties();
			PropsUtil.setProperty(props, "fileName", clonedFile);
			
			// Under DO_NOTHING the copied properties keep this instance's encryption mode.
			if (encrypt != FileUtil.CloneEncryption.DO_NOTHING) {
				PropsUtil.setProperty(props, "encryptionMode", encryptionMode);
			}

			return new FileUpload(props);
		}
		else {
			// When encryption changes, the storage service returns JSON holding fileName and
			// fileEncryptionMode; otherwise it returns just the new file name.
			String clonedFile = StorageProxy.clone(cust, dirName, m_fileName, encrypt, m_encryptionMode);
	
			Properties props = getProperties();
	
			if (encrypt != FileUtil.CloneEncryption.DO_NOTHING) {
				TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
				HashMap<String, String> resp = JacksonPojoMapper.fromJsonWithTypeReference(clonedFile, typeRef);
	
				PropsUtil.setProperty(props, "fileName", resp.get("fileName"));
				PropsUtil.setProperty(props, "encryptionMode", resp.get("fileEncryptionMode"));
			}
			else {
				PropsUtil.setProperty(props, "fileName", clonedFile);
			}
	
			return new FileUpload(props);
		}
	}

	/**
	 * Encodes only the metadata as compressed properties text, never the file contents.
	 */
	public String getEncoded() throws Exception {
		String text = PropsUtil.savePropertiesToText(getProperties());
		return CompressionEngine.compressString(text);
	}

	public String getEncryptionMode() {
		return m_encryptionMode;
	}
	/**
	 * Changes only the recorded mode; the held bytes or file are not re-encrypted.
	 */
	public void setEncryptionMode(String identifier) {
		m_encryptionMode = identifier;
	}
	
	/**
	 * Stored transiently, so it is lost when the object is serialized.
	 */
	public void setFileItem(FileItem fileItem) {
		m_fileItem = fileItem;
	}
}
