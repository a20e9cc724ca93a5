package com.rb.util.auth;

/**
 * Indicates that processing fell back to another suitable authentication method
 */
public class FallbackException extends Exception {
	private static final long serialVersionUID = -476106960131524615L;

	public FallbackException(String message) {
		super(message);
	}
}
