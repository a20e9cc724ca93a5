/*
 * Wraps a string as a serializable value whose toString returns the string unchanged.
 */
package com.rb.util.system;

import java.io.Serializable;

public class HashedValue implements Serializable {

    private static final long serialVersionUID = -2439741651670428501L;

    private final String m_value;

    public HashedValue(String value) {
	m_value = value;
    }

    @Override
    public String toString() {
	return m_value;
    }

}
