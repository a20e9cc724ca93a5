/*
 * Checked exception for SAML configuration failures that wraps another exception as its cause.
 */
package com.rb.util.progress.auth.saml;

public class SAMLConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAMLConfigurationException(Exception cause) {
		super(cause);
	}

}
