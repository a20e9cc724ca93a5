package com.rb.util.remote;

import com.rb.util.core.ApplicationException;

/**
 * Thrown when no component node could complete a remote operation.
 */
public final class RemoteException extends ApplicationException
{
    private static final long serialVersionUID = -4183668251559654319L;

    /**
     * Construct a RemoteException object with the given error message.
     * 
     * @param message
     *            the error message
     */
    public RemoteException(String message)
    {
        super(message);
    }
}
