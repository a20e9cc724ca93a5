/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.rb.util.core;

public final class MessageException extends Exception {
	private static final long serialVersionUID = 3183658153559654319L;

	public MessageException(String message) {
		super(message);
	}
}
