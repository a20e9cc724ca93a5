package com.rb.util.cloud;

import java.net.URI;

import com.amazonaws.Request;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.services.s3.request.S3HandlerContextKeys;

/**
 * Test-side hook the S3 SDK loads from request.handler2s: when the system property
 * test.s3.endpoint is set, a request for the public service goes to that local server instead,
 * with the bucket moved from the host name into the path.
 */
public class LocalS3Endpoint extends RequestHandler2 {
	@Override
	public void beforeRequest(Request<?> request) {
		String local = System.getProperty("test.s3.endpoint");
		String host = request.getEndpoint().getHost();
		if (local == null || !host.endsWith("amazonaws.com")) {
			return;
		}
		int i = host.indexOf(".s3.");
		String path = request.getResourcePath() == null ? "" : request.getResourcePath();
		if (i > 0) {
			path = host.substring(0, i) + "/" + (path.startsWith("/") ? path.substring(1) : path);
		}
		request.setResourcePath(path);
		request.setEndpoint(URI.create(local));
		// The local server keeps an aws-chunked body as it came, so uploads are signed whole.
		request.addHandlerContext(S3HandlerContextKeys.IS_CHUNKED_ENCODING_DISABLED, Boolean.TRUE);
	}
}
