/*
 * Lists the secure connection choices for email, each with a stored numeric code, a language key
 * for its pick-list label and a protocol name, with NONE as default.
 */
package com.rb.util.system;

import com.rb.util.core.Language;
import com.rb.util.interfaces.IPickItem;

public enum EmailSecureConnectionMethod implements IPickItem {

    SSL(1, "Email_Secure_Connection_SSL", "SSL"), //
    TLS(2, "Email_Secure_Connection_TLS", "TLS"), //
    NONE(0, "___None___", "NONE");

    private int code;

    private String langKey;

    private String protocolName;

    private EmailSecureConnectionMethod(int code, String langKey, String protocolName) {
	this.code = code;
	this.langKey = langKey;
	this.protocolName = protocolName;
    }

    /**
     * Returns the constant with the given code or null when none matches; for example 2 gives TLS
     * and 5 gives null.
     */
    public static EmailSecureConnectionMethod getFromCode(int code) {
	EmailSecureConnectionMethod result = null;
	for (EmailSecureConnectionMethod cons : values()) {
	    if (cons.getCode() == code) {
		result = cons;
	    }
	}
	return result;
    }

    public int getCode() {
	return this.code;
    }

    public static EmailSecureConnectionMethod getDefaultValue() {
	return NONE;
    }

    @Override
    public String toString(Language lang) throws Exception {
	return lang.s(langKey);
    }

    /**
     * The pick-list value is the code as text, for example "1" for SSL.
     */
    @Override
    public String getSelectValue() {
	return String.valueOf(code);
    }

    public String getProtocolName() {
	return protocolName;
    }

}
