/*
 * Wraps another Throwable as an ApplicationException while reporting the wrapped throwable's
 * message and stack trace instead of its own.
 */
package com.rb.util.core;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that provides a wrapper for a reason
 *
 */
public class WrapperException extends ApplicationException {
	private final Throwable	m_reason;

	private static final long	serialVersionUID	= 3183658151559654319L;

	public WrapperException(Throwable reason) {
		// Dereferences reason, so a null argument throws NullPointerException here.
		super(reason.getMessage());
		m_reason = reason;
	}

	@Override
	public String getMessage() {
		return m_reason != null ? m_reason.getMessage() : super.getMessage();
	}

	@Override
	public void printStackTrace() {
		// Prints only the wrapped throwable's trace; the frames where this wrapper was created do
		// not appear.
		if (m_reason != null)
			m_reason.printStackTrace();
		else
			super.printStackTrace();
	}

	@Override
	public void printStackTrace(PrintStream s) {
		if (m_reason != null)
			m_reason.printStackTrace(s);
		else
			super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		if (m_reason != null)
			m_reason.printStackTrace(s);
		else
			super.printStackTrace(s);
	}

}
