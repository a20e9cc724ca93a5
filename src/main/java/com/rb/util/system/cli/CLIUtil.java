/*
 * Static helpers shared by the command-line tools: they find the directory holding the running
 * class's jar, read a Base64-wrapped JSON key file into nested maps, build an AES-encrypted
 * request token, send one HTTP request, and turn an <ERROR>...</ERROR> reply into an exception.
 * Both tools call them in that order: find the jar directory, read the key file near it, take one
 * key, make a token from the target host name, send the request, then pass the reply to
 * checkError. No state is kept between calls, and each request opens and closes its own HTTP
 * client.
 */
package com.rb.util.system.cli;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

class CLIUtil {
	//=====================================
	static String getJarFileParentLocation(Class<?> jarClass)
		throws URISyntaxException {
		String filePath = null;
		//try to get the url of the jar file.
		try {
			// The code source location is the jar itself or a classpath directory; any exception
			// here, such as a null code source, falls through to the class-resource lookup below.
			URL classUrl = jarClass.getProtectionDomain().getCodeSource().getLocation();
			filePath = getFilePathHelper(classUrl);
		} catch (Exception ex) {
			// Fallback: the URL of the class's own .class file. Inside a jar this is a jar: URL
			// whose entry part getFilePathHelper strips; outside a jar the result is the class's
			// package directory. Exceptions from this path propagate to the caller.
			URL classUrl = jarClass.getResource(jarClass.getSimpleName() + ".class");
			filePath = getFilePathHelper(classUrl);
		}
		return filePath;
	}
	
	private static String getFilePathHelper(URL url)
		throws URISyntaxException {
		// Unwraps one URI layer and decodes escapes. Example:
		// jar:file:/apps/lib/tool.jar!/com/rb/X.class has raw part
		// file:/apps/lib/tool.jar!/com/rb/X.class, whose own scheme-specific part is
		// /apps/lib/tool.jar!/com/rb/X.class. A plain file:/apps/lib/tool.jar gives
		// /apps/lib/tool.jar directly, and %20 comes back as a space.
		URI   uri = new URI(url.toURI().getRawSchemeSpecificPart());
		String jarFileFullPath = uri.getSchemeSpecificPart();
		if (jarFileFullPath.contains("!/")) //strip the entry part of a jar URL
			jarFileFullPath = jarFileFullPath.substring(0, jarFileFullPath.indexOf("!/"));
		//get file parent
		int lastIndex = jarFileFullPath.lastIndexOf('/');
		// The index must be above 0, so /tool.jar, whose only slash is at index 0, is returned
		// whole rather than cut to an empty string. A path with no slash is also returned
		// unchanged, and /apps/lib/tool.jar gives /apps/lib.
		if (lastIndex > 0)
			return jarFileFullPath.substring(0, lastIndex);
		else
			return jarFileFullPath;
	}
	//=====================================	
	static String generateToken(String hostName, byte[] secureKey)
		throws Exception {
		// A null host name yields a token built from the timestamp alone.
		if (hostName == null)
			hostName = "";
		// Appending the millisecond clock makes each token differ from run to run; for example,
		// host localhost becomes localhost followed by the current millisecond count.
		hostName += System.currentTimeMillis();
		byte[] dataToEncode = hostName.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec key = new SecretKeySpec(secureKey, "AES");
		// SecretKeySpec takes the key bytes as given, and init throws if their length is not a
		// valid AES key size (16, 24 or 32 bytes).
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bufEncryptedData = cipher.doFinal(dataToEncode);
		//compose the token
		String versionPrefix = "X0001";
		String listSecurityKey = "A1";
		String tokenID = "0000";
		// The prefix is the platform's 11 characters (5, 2 and 4) ahead of the Base64 ciphertext,
		// as CompressionEngine.decompressString reads it.
		return versionPrefix + listSecurityKey + tokenID + encodeBase64String(bufEncryptedData);
	}
	
	//=====================================
	static Map<Integer, Map<String, byte[]>> readFileIntoMap(File keyFile) throws
		IOException {
		// Lines are joined with no separator, so Base64 wrapped across several lines decodes as
		// one string.
		StringBuilder fileContentEncoded = new StringBuilder();
		LineIterator it = FileUtils.lineIterator(keyFile, "UTF-8");
		try {
			while (it.hasNext()) {
				String line = it.nextLine();
				// Lines whose trimmed text starts with -- are treated as comments and skipped,
				// even when whitespace comes before the dashes.
				if (line.trim().startsWith("--"))
					continue;
				fileContentEncoded.append(line);
			}
		} finally {
			// Closing in finally releases the file handle even when reading throws.
			it.close();
		}
		String fileContentJSON = decodeBase64String(fileContentEncoded.toString());
		// Null when no non-comment content remains or when decoding throws; both tools treat that
		// as missing key information.
		if (fileContentJSON == null)
			return null;

		TypeReference<Map<Integer, Map<String, byte[]>>> typeRef = new TypeReference<Map<Integer, Map<String, byte[]>>>() {
		};
		// Jackson turns the JSON object keys into Integer keys of the outer map and reads each
		// byte[] value from a Base64 JSON string. A key that is not an integer makes readValue
		// throw.
		return new ObjectMapper().readValue(fileContentJSON, typeRef);
	}
	//=====================================	
	static String sendRequest(String method, String url, Map<String, String> params, String token)
		throws Exception {
		RequestBuilder requestBuilder =
			RequestBuilder.create(method).
				setUri(url).
				addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").
				addHeader("t", token);
		// Parameters are added to the builder, and RequestBuilder decides from the method whether
		// they travel as a form body or in the query string. A null map sends none.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet())
				requestBuilder.addParameter(param.getKey(), param.getValue());
		}

		String response = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse closeableResponse = null;
		try {
			httpClient = HttpClients.createDefault();
			closeableResponse = httpClient.execute(requestBuilder.build());
			if (closeableResponse == null || closeableResponse.getStatusLine() == null)
				throw new IllegalStateException("Response not found");
			int statusCode = closeableResponse.getStatusLine().getStatusCode();
			// Any status from 200 to 307 inclusive counts as success. For example, 302 passes,
			// while 308 or 404 throws once the body has been read.
			boolean isError = statusCode < 200 || statusCode > 307; //outside the 200..307 range
			HttpEntity entity = closeableResponse.getEntity();
			// Returning here skips the status check, so an error status with no entity yields null
			// rather than an exception; the finally block still closes both resources.
			if (entity == null)
				return null; //no entity, nothing to read

			response = EntityUtils.toString(entity, "UTF-8");
			// The body is read in full before the error check so that it can be put into the
			// exception message.
			EntityUtils.consume(entity);			
			if (isError) {
				String statusText = closeableResponse.getStatusLine().getReasonPhrase();
				throw new Exception("ResponseCode: " + statusCode + ". " + statusText + "\n" + response);
			}
		} finally {
			// The response is closed before the client that produced it. The null checks cover a
			// failure inside createDefault or execute.
			if (closeableResponse != null)
				closeableResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

		return response;
	}
	//=====================================
	private static final String START_ERROR_TAG = "<ERROR>";
	private static final String END_ERROR_TAG = "</ERROR>";
	//=====================================
	static String checkError(String str)
		throws Exception {
		// Null, and any string shorter than 15 characters (7 for <ERROR> plus 8 for </ERROR>),
		// cannot hold both tags and is returned as is.
		if (str == null || str.length() < (START_ERROR_TAG.length() + END_ERROR_TAG.length()))
			return str;
		if (str.startsWith(START_ERROR_TAG) && str.endsWith(END_ERROR_TAG)) {
			// Example: <ERROR>bad command</ERROR> throws an Exception whose message is bad
			// command, and the bare <ERROR></ERROR> throws with an empty message. Text carrying
			// only one of the tags is returned unchanged.
			str = str.substring(START_ERROR_TAG.length(), str.length() - END_ERROR_TAG.length());
			throw new Exception(str);
		}
		return str;
	}	
	//=====================================	
	static void validateParameter(String parameter, String errorMessage) throws Exception {
		// Only null and the empty string fail; a string of spaces passes.
		if (parameter == null || parameter.length() == 0)
			throw new Exception(errorMessage);
	}	
	//=====================================	
	static String getHostName(String url) {
		if (url == null)
			return null;
		int index = url.indexOf("://");
		if (index >= 0)
			url = url.substring(index + 3);
		index = url.indexOf(":");
		// Requiring index > 0 stops a colon or slash at position 0 from cutting the string down to
		// nothing.
		if (index > 0)
			url = url.substring(0, index);
		index = url.indexOf("/");
		if (index > 0)
			url = url.substring(0, index);
		return url;
	}
	//=====================================	
	private static String encodeBase64String(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		try {
			data = Base64.encodeBase64(data);
			// Base64 output is ASCII, so reading the bytes as ISO-8859-1 maps each byte to exactly
			// one character.
			return StringUtils.newStringIso8859_1(data);
		} catch (Exception e) {
			return null;
		}
	}
	//=====================================
	private static String decodeBase64String(String base64String) {
		if (base64String == null || base64String.length() == 0)
			return null;
		try {
			// ISO-8859-1 turns each character into one byte for the decoder, and the decoded bytes
			// are then read as UTF-8 text.
			byte[] base64Bytes = StringUtils.getBytesIso8859_1(base64String);
			base64Bytes = Base64.decodeBase64(base64Bytes);
			return StringUtils.newStringUtf8(base64Bytes);
		} catch (Exception e) {
			return null;
		}
	}
	//=====================================
}
