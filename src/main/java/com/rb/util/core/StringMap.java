/*
 * HashMap from string to string; toStringArr lists only its keys, in the map's iteration order.
 */
package com.rb.util.core;

import java.util.HashMap;

public class StringMap extends HashMap<String,String> {
	private static final long serialVersionUID = 3083698151559654319L;

	public String[] toStringArr() {
		String[] arr = new String[this.size()];
		int i = 0;
		for(String key : this.keySet()) {
			arr[i++] = key;
		}
		return arr;
	}

}
