/*
 * Abstract checked base exception with a loggable flag and a default title looked up through the
 * Language. The flag is true unless a constructor or setLoggable clears it.
 */
package com.rb.util.core;

public abstract class ApplicationException extends Exception
{
	private boolean isLoggable=true;
	private static final long serialVersionUID = 620658588202254348L;
	
	public ApplicationException(String message)
	{
		super(message);
	}
	public ApplicationException(String message, Exception e)
	{
		super(message, e);
	}
	

	/**
	 * Lets a subclass mark its error as one that need not be logged.
	 */
	public ApplicationException(String message, boolean isLoggable)
	{
		super(message);
		this.isLoggable = isLoggable;
	}
	public String getTitle(Language lang)
	{
		return lang.s("newui.eu.Error");
	}
	
	public boolean isLoggable(){	return this.isLoggable;	}
	
	public void setLoggable(boolean isLoggable){	this.isLoggable = isLoggable; }
}
