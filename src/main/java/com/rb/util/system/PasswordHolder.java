/*
 * Gives JavaMail one fixed user name and password each time a session asks this Authenticator for
 * credentials.
 */
package com.rb.util.system;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class PasswordHolder extends Authenticator {
	private final PasswordAuthentication m_pa;

	public PasswordHolder(String user, String pw) {
		m_pa = new PasswordAuthentication(user, pw);
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return m_pa;
	}
}
