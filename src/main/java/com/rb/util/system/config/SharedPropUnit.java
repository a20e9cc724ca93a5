/*
 * Lists size and time units for shared property values, plus NONE.
 */
package com.rb.util.system.config;

public enum SharedPropUnit {
	bytes, kb, mb, days, hours, mins, seconds, ms, NONE;
}
