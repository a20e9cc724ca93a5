/*
 * Checked exception that carries only a message and no cause.
 */
package com.rb.util.core;

public class DirectoryTraversalException extends Exception {

	public DirectoryTraversalException(String message) {
	       super(message);
	}
}
