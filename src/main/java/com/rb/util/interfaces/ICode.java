package com.rb.util.interfaces;

/**
 * Contains just a String code
 *
 */
public interface ICode {
	/**
	 * The only contract here; no rule is given for null or empty codes.
	 */
	public String getCode();
}
