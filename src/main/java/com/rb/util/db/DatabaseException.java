/*
 * Database error that mails itself through SimpleMailer and logs itself to the connections log as
 * soon as it is constructed.
 */
package com.rb.util.db;

import com.rb.util.core.ApplicationException;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SimpleMailer;

public final class DatabaseException extends ApplicationException {

	private static final long	serialVersionUID	= 3183698151559654319L;

	DatabaseException(String message) {
		this(null, message);
	}

	DatabaseException(ICustomer cust, String message) {
		super(message);
		SimpleMailer.sendException(cust, message, this);
		// These side effects happen on construction, even if the exception is never thrown.
		Log.log(null, "connections", message, this);
	}
}
