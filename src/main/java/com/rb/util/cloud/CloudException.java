/*
 * Application exception raised by the cloud storage code for missing settings or when no object
 * name can be found.
 */
package com.rb.util.cloud;

import com.rb.util.core.ApplicationException;

public final class CloudException extends ApplicationException
{
  private static final long serialVersionUID = 6183668251559654319L;

  public CloudException(final String message)
  {
    super(message);
  }
}
