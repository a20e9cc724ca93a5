/*
 * Immutable bundle of the login-blocking, session, data-lock and password rules for one security
 * level. The constructor derives millisecond forms of the three minute-based timeouts.
 * getDescription and getPasswordRequirements turn the settings into localized text. Equality, hash
 * code and ordering use only the id, so two levels with the same id but different settings count
 * as equal.
 */
package com.rb.util.engine.services.cache.config.securitylevel;

import com.rb.util.core.DateUtil;
import com.rb.util.core.Language;
import com.rb.util.interfaces.IPickItem;
import com.rb.util.web.HtmlUtil;

import java.io.Serializable;

public final class SecurityLevel implements IPickItem, Comparable<SecurityLevel>, Serializable {

	private static final long serialVersionUID = -8253175026065114338L;

	private final int m_id;
	private final String m_displayName;
	private final int m_maxFailedLogins;
	private final int m_blockTimeMins;
	private final int m_inactiveSessionExpireMins;
	private final int m_loginSessionExpireMins;
	private final int m_lockExpirationMins;
	private final int m_minPasswordLength;
	private final boolean m_nonLettersInPassword;
	private final boolean m_caseSensitivePassword;
	private final boolean m_sequentialCharsInPassword;


	/**
	 * Derived once in the constructor from the matching minute fields. Block time has no
	 * millisecond counterpart and stays in minutes.
	 */
	private final long m_inactiveSessionExpireMs;
	private final long m_loginSessionExpireMs;
	private final long m_lockExpirationMs;

	public SecurityLevel(int id, String displayName, int maxFailedlogins, int blockTimeMins, int lockExpirationMins, int inactiveSessionExpireMins, int loginSessionExpireMins, int minPasswordLength, boolean nonLettersInPassword, boolean caseSensitivePassword, boolean sequentialCharsInPassword) {
		m_id = id;
		m_displayName = displayName;
		m_maxFailedLogins = maxFailedlogins;
		m_blockTimeMins = blockTimeMins;
		m_lockExpirationMins = lockExpirationMins;
		m_inactiveSessionExpireMins = inactiveSessionExpireMins;
		m_loginSessionExpireMins = loginSessionExpireMins;
		m_minPasswordLength = minPasswordLength;
		m_nonLettersInPassword = nonLettersInPassword;
		m_caseSensitivePassword = caseSensitivePassword;
		m_sequentialCharsInPassword = sequentialCharsInPassword;

		// Each minute value is scaled by DateUtil.MILLS_IN_MINUTE. For example, 30 inactive
		// minutes becomes 30 × MILLS_IN_MINUTE.
		m_inactiveSessionExpireMs = m_inactiveSessionExpireMins * DateUtil.MILLS_IN_MINUTE;
		m_loginSessionExpireMs = m_loginSessionExpireMins * DateUtil.MILLS_IN_MINUTE;
		m_lockExpirationMs = m_lockExpirationMins * DateUtil.MILLS_IN_MINUTE;


	}

	public int getId() {
		return m_id;
	}

	@Override
	public String getSelectValue() {
		return Integer.toString(m_id);
	}

	/**
	 * Produces HTML: the password requirements are HTML-encoded first, and the remaining lines are
	 * joined with "<br>".
	 */
	public String getDescription(Language lang) {
		StringBuilder buff = new StringBuilder();
		buff.append(HtmlUtil.encode(getPasswordRequirements(lang))).append("<br>");
		// A max of zero means failed logins never block. Otherwise the message receives both the
		// attempt count and the block minutes as strings.
		if (m_maxFailedLogins == 0)
			buff.append(lang.s("newui.eu.Never_block_unsuccessful_login_attempts_")).append("<br>");
		else
			buff.append(lang.s("newui.eu.Block_user_after__0__unsuccessful_login_a", m_maxFailedLogins + "", m_blockTimeMins + "")).append("<br>");
		buff.append(lang.s("newui.eu.Expire_HTTP_session_after__0__min__of_ina", m_inactiveSessionExpireMins)).append("<br>");
		buff.append(lang.s("newui.eu.Force_user_to_re_login_after__0__min__fro", m_loginSessionExpireMins)).append("<br>");
		buff.append(lang.s("newui.eu.Expire_data_lock_after__0__min__from_lock", m_lockExpirationMins));
		return buff.toString();
	}

	public String getPasswordRequirements(Language lang) {
		StringBuilder buff = new StringBuilder();
		// Every line ends with '\n'. The sequential-characters flag is not described here.
		buff.append(lang.s("newui.eu.User_s_password_must_be_at_least_____char", m_minPasswordLength)).append('\n');
		if (m_nonLettersInPassword)
			buff.append(lang.s("newui.eu.User_s_password_must_include_non_alphabet")).append('\n');
		buff.append(lang.s(m_caseSensitivePassword ? "newui.eu.Password_is_case_sensitive" : "newui.eu.Password_is_case_insensitive")).append('\n');
		return buff.toString();
	}

	public int getMaxFailedLogins() {
		return m_maxFailedLogins;
	}

	public int getBlockTimeMins() {
		return m_blockTimeMins;
	}

	public long getInactiveSessionExpireMs() {
		return m_inactiveSessionExpireMs;
	}

	public long getLoginSessionExpireMs() {
		return m_loginSessionExpireMs;
	}

	public long getExpireLockTimeMs() {
		return m_lockExpirationMs;
	}

	public int getMinPasswordLength() {
		return m_minPasswordLength;
	}

	public boolean nonLettersInPassword() {
		return m_nonLettersInPassword;
	}

	public boolean caseSensitivePassword() {
		return m_caseSensitivePassword;
	}

	public boolean sequentialCharsInPassword() {
		return m_sequentialCharsInPassword;
	}

	/**
	 * Tries the "newui.eu."-prefixed key first. A result equal to the key is treated as a missing
	 * translation, and the code falls back to translating the raw display name.
	 */
	@Override
	public String toString(Language lang) {
		String key = "newui.eu." + m_displayName;
		String value = lang.s(key);
		if (!key.equals(value))
			return value;
		return lang.s(m_displayName);
	}

	@Override
	public String toString() {
		return toString(Language.getDefault());
	}

	@Override
	public int compareTo(SecurityLevel sl) {
		// Orders by id difference. For example, id 3 against id 7 gives -4.
		return (this.getId() - sl.getId());
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof SecurityLevel))
			return false;
		SecurityLevel sl = (SecurityLevel) obj;
		return (this.getId() == sl.getId());
	}

	@Override
	public int hashCode() {
		return getId();
	}


}
