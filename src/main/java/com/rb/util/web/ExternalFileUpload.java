/*
 * Describes an upload that is either a local FileUpload or a pair of external URLs (source and
 * edit-media) read from JSON. Relative URLs are resolved against an optional service base, while
 * absolute ones are kept. The file accessors fall back to neutral values when no FileUpload is
 * attached, so callers can query either form without null checks.
 */
package com.rb.util.web;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.Log;
import com.rb.util.system.CompressionEngine;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class ExternalFileUpload {
	/**
	 * Null for the URL-based form unless setFileUpload is called later.
	 */
	private FileUpload m_fu;
	private String srcUrl;
	private String mediaUrl;
	
	public ExternalFileUpload(FileUpload fu) {
		m_fu = fu;
	}
	
	/* 
	 * Adjust url to full path.
	 * 
	 * For example,
	 * 		serviceURI = http://service.example:8080
	 * 		url = member/KB_42/b.json
	 * 		return http://service.example:8080/member/KB_42/b.json 
	 */
	public ExternalFileUpload(String serviceURI, String srcUrl, String mediaUrl) {
		this.srcUrl = adjustUrl(serviceURI, srcUrl);
		this.mediaUrl = adjustUrl(serviceURI, mediaUrl);
	}
	/**
	 * Returns relativeUrl unchanged when the base is null or CommonUtil.isNull reports it empty,
	 * when relativeUrl is null, or when it starts with "http" (which also covers "https").
	 */
	private String adjustUrl(String serviceURI, String relativeUrl) {
		String url = relativeUrl;

		if (!CommonUtil.isNull(serviceURI)) {
			if (relativeUrl != null && !relativeUrl.startsWith("http")) {
				url = CommonUtil.concatURI(serviceURI, relativeUrl);
			}
		}

		return url;
	}
	/**
	 * No base, so both URLs are stored exactly as given.
	 */
	public ExternalFileUpload(String srcUrl, String mediaUrl) {
		this(null, srcUrl, mediaUrl);
	}
	
	/**
	 * Returns null for null JSON or JSON that fails to parse; parse errors are logged, not thrown.
	 * Missing "src" or "edit-media" keys simply produce null URLs.
	 */
	public static ExternalFileUpload getInstance(String serviceURI, String json) throws Exception {
		ExternalFileUpload externalFileUpload = null;
		
		if (json != null) {
			HashMap<String, String> fromJson = null;
			try {
				fromJson = JacksonPojoMapper.fromJsonWithTypeReference(json, new TypeReference<HashMap<String, String>>() {});
			}
			catch (Exception e) {
				Log.log(null, "Error parsing MLE", e);
			}
			
			if (fromJson != null) {
				externalFileUpload = new ExternalFileUpload(serviceURI, fromJson.get("src"), fromJson.get("edit-media"));
			}
		}

		return externalFileUpload;
	}
	
	public void setFileUpload(FileUpload fu) {
		m_fu = fu;
	}

	public String getSrcUrl() {
		return srcUrl;
	}
	public String getMediaUrl() {
		return mediaUrl;
	}
	public String getCompressedSrcUrl() throws Exception {
		return CompressionEngine.compressString(srcUrl);
	}

	public String getContentType() {
		if (m_fu != null) {
			return m_fu.getContentType();
		}
		else {
			return "";
		}
	}

	public boolean isFileNull() {
		return (m_fu == null);
	}
	/**
	 * Uses defaultName when there is no upload or its original name is reported empty.
	 */
	public String getFileName(String defaultName) {
		return m_fu != null && !CommonUtil.isNull(m_fu.getOriginalName()) ? m_fu.getOriginalName() : defaultName;
	}
	/**
	 * -1 marks "no file", which is distinct from a real zero-byte upload.
	 */
	public long getFileSize() {
		return m_fu != null ? m_fu.getFileSize() : -1;
	}
}
