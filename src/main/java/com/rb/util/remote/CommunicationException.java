package com.rb.util.remote;

import com.rb.util.core.ApplicationException;

// node component classes throw this exception to report about errors in transferring or handling data
public final class CommunicationException extends ApplicationException {
	/**
	 * A fixed serial version keeps serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -4283668251559654319L;
	
	public CommunicationException(String message) {
		super(message);
	}
}
