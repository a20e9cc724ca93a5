/*
 * Seven uppercase string constants whose values spell their own constant names exactly, grouped in
 * one interface for shared reference.
 */
package com.rb.util.remote;

public interface ISystemNames {
	public static final String MASTER = "MASTER";
	public static final String PROD = "PROD";
	public static final String REST = "REST";
	public static final String ROUTER = "ROUTER";
	public static final String SEARCH = "SEARCH";
	public static final String STORAGE = "STORAGE";
	public static final String WEBAPI = "WEBAPI";
}
