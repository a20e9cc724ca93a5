package com.rb.util.auth;

import com.rb.util.system.SecurException;

/**
 * Representation of a failed backside Portal authentication.
 * 
 */
public final class PortalAuthException extends SecurException {
	private static final long serialVersionUID = -8883698251559654319L;
    public PortalAuthException(String message) {
        super(message);
    }
}
