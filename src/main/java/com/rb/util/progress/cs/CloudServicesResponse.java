package com.rb.util.progress.cs;

/**
 * Base of the cloud services' JSON replies: statusCode 0 means success.
 */
public class CloudServicesResponse {

	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
