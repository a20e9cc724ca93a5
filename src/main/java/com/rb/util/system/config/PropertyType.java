/*
 * Nine lowercase constants, from text to select; the enum holds no other data.
 */
package com.rb.util.system.config;

public enum PropertyType {
	text,
	number,
	url,
	date,
	checkbox,
	email,
	password,
	textarea,
	select
}
