/*
 * Lists the email authentication choices, each holding a language key that toString(Language)
 * turns into a display label.
 */
package com.rb.util.system;

import com.rb.util.core.Language;

public enum EmailAuthMechanism {

    PASSWORD("email_auth_password"),

    GOOGLE_SASL("email_auth_google_oauth"),

    NONE( "");

    String name;

    EmailAuthMechanism(String name) {
        this.name = name;
    }

    public String toString(Language lang) {
        return lang.s(name);
    }

}
