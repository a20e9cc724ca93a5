/*
 * Lists the FTP encryption choices offered in pick lists, each with a stored numeric code, a
 * language key for its label, the protocol name SSL, TLS or NONE, and whether the secure
 * connection is implicit. NONE with code 0 is the default.
 */
package com.rb.util.system;

import com.rb.util.core.Language;
import com.rb.util.interfaces.IPickItem;

public enum FTPEncryptionMethod implements IPickItem {

    IMPLICIT_SSL(1, "FTP_SSL_Implicit", "SSL", true), //
    IMPLICIT_TLS(2, "FTP_TLS_Implicit", "TLS", true), //
    EXPLICIT_SSL(3, "FTP_SSL_Explicit", "SSL", false),    
    EXPLICIT_TLS(4, "FTP_TLS_Explicit", "TLS", false), //
    NONE(0, "___None___", "NONE", false);

    private int code;

    private String langKey;

    private String protocolName;

    private boolean implicit;

    private FTPEncryptionMethod(int code, String langKey, String protocolName, boolean implicit) {
	this.code = code;
	this.langKey = langKey;
	this.protocolName = protocolName;
	this.implicit = implicit;
    }

    /**
     * Returns the constant whose code matches, or null for an unknown code; for example 3 gives
     * EXPLICIT_SSL.
     */
    public static FTPEncryptionMethod getFromCode(int code) {
	FTPEncryptionMethod result = null;
	for (FTPEncryptionMethod cons : values()) {
	    if (cons.getCode() == code) {
		result = cons;
	    }
	}
	return result;
    }

    public int getCode() {
	return this.code;
    }

    public static FTPEncryptionMethod getDefaultValue() {
	return NONE;
    }

    @Override
    public String toString(Language lang) throws Exception {
	return lang.s(langKey);
    }

    @Override
    public String getSelectValue() {
	return String.valueOf(code);
    }

    public String getProtocolName() {
	return protocolName;
    }
    
    /**
     * True only for IMPLICIT_SSL and IMPLICIT_TLS.
     */
    public boolean isImplicit() {
        return this.implicit;
    }

}
