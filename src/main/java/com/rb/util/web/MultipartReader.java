package com.rb.util.web;

import com.rb.util.core.FileUtil;
import com.rb.util.core.Language;
import com.rb.util.system.SecurException;
import com.rb.util.system.SharedProps;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Class for basic support of multipart/form-data content type (for attributes and file uploads). Current implementation is built on top of the Commons FileUpload package available at: 
 * http://commons.apache.org/fileupload.
 * <p>
 * The way it works is that the "checkMultipartRequest(..)" method is called with the HttpServletRequest object as parameter. If the request is of content-type multipart/form-data then the
 * request is populated with the parameters and file upload items so that they are accessible by calling request.getAttribute(name) from the calling source. File upload items are instances of the
 * @see FileUpload object. 
 */
public final class MultipartReader {
	/**
	 * Encoding is set before anything reads the body, because the servlet API ignores it once
	 * parameters have been parsed.
	 */
	public static void checkMultipartRequest(HttpServletRequest request) throws Exception {
		request.setCharacterEncoding("UTF-8");
		if (ServletFileUpload.isMultipartContent(request)) checkMultipartRequest(request, SharedProps.getMaxFileSize());
	}
	
	public static void checkMultipartRequest(HttpServletRequest request, int maxsize) throws Exception {
		request.setCharacterEncoding("UTF-8");
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) return;
		ServletFileUpload upload = new ServletFileUpload(new CustomFileItemFactory());
		// A maxsize of -1 means the shared limit, and the limit applies to each file.
		upload.setFileSizeMax(maxsize == -1 ?  SharedProps.getMaxFileSize() : maxsize);
		/* Parse the request */
		Map<String, List<FileItem>> parametersMap = null;
		try {
			parametersMap = upload.parseParameterMap(request);
		} catch (FileUploadBase.FileSizeLimitExceededException ex) {
			// Only the posted-length form of the error is turned into a user message. Other size
			// errors are rethrown unchanged.
			String msg = ex.getMessage();
			if (msg != null && msg.startsWith("Posted content length")) 
				throw new SecurException("The file you uploaded is too large. Please upload a file no larger than " + FileUtil.getFileSizeStr(maxsize, Language.getDefault()));
			else
				throw ex;
		}
		// Container parameters are copied first as a String, or a String[] when repeated.
		// Multipart fields with the same key overwrite them below.
		@SuppressWarnings("unchecked")
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()) {
			String key = names.nextElement();
			String[] values = request.getParameterValues(key);
			if (values == null)
				continue;
			if (values.length == 1) {
				request.setAttribute(key, values[0]);
			} else {
				request.setAttribute(key, values);
			}
		}
		// Repeated form fields become a String[] decoded as UTF-8. For file fields only the first
		// item is used, and it is skipped when no stored file exists.
		for (Map.Entry<String, List<FileItem>> item : parametersMap.entrySet()) {
			String key = item.getKey();
			List<FileItem> values = item.getValue();
			if (values == null || values.isEmpty()) continue;
			FileItem value = values.get(0);
			if (value.isFormField()) {
				if (values.size() > 1) {
					String[] data = new String[values.size()];
					int i = 0;
					for (FileItem d : values) {
						data[i++] = d.getString("UTF-8");
					}
					request.setAttribute(key, data);
				} else {
					request.setAttribute(key, value.getString("UTF-8"));
				}
			} else {
				DiskFileItem fileItem = (DiskFileItem) value;
				File tempFile = fileItem.getStoreLocation();
				if (tempFile == null || !tempFile.exists()) continue;
				// getName strips any directory a browser sends, so "C:\a\b.txt" becomes "b.txt".
				FileUpload fu = new FileUpload(fileItem.getStoreLocation(), value.getContentType(), FilenameUtils.getName(value.getName()));
				fu.setFileItem(fileItem);
				request.setAttribute(key, fu);
			}
		}
	}
}
