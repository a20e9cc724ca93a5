/*
 * Security error meant for the user, with an optional title; when no title is given, getTitle
 * falls back to the language's "Security_Problem" text.
 */
package com.rb.util.system;

import com.rb.util.core.ApplicationException;
import com.rb.util.core.IUserMistake;
import com.rb.util.core.Language;

public class SecurException extends ApplicationException implements IUserMistake
{
	protected String m_title;
    
	private static final long serialVersionUID=3183698258557654319L;
	
    public SecurException(String message)
    {
		super(message);
    }
	
    public SecurException(String message,boolean isLoggable)
    {
        super(message,isLoggable);
    }
    
	public SecurException(String message,String title)
	{
		super(message);
		m_title=title;
	}
	
	@Override
    public String getTitle(Language lang)
    {
		// A title set by the two-string constructor wins; otherwise the localized text is looked
		// up for each call.
		return m_title!=null?m_title:lang.s("Security_Problem");
    }
}
