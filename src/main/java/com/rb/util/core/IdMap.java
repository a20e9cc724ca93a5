/*
 * A HashMap used as a set of Long ids, each stored as its own key and value; has() tests presence
 * through get(), merge() copies another map's keys and ignores null, and toLongArr() unboxes keys
 * in HashMap's unspecified iteration order.
 */
package com.rb.util.core;

import java.util.HashMap;
import java.util.Set;

/**
 * Map of unique identifiers.
 */
public class IdMap extends HashMap<Long, Long> {

	private static final long serialVersionUID = 3183698151559654319L;


	public IdMap() {
	}

	public IdMap(long[] arr) {
		for(long x : arr) {
			add(new Long(x));
		}
	}

	public boolean has(Long id) {
		return get(id) != null;
	}

	public synchronized void add(Long id) {
		put(id, id);
	}

	public synchronized void merge(IdMap inc) {
	    if(inc == null) {
	        return;
	    }
		for (Long id : inc.keySet()) {
			put(id, id);
		}
	}

	public synchronized long[] toLongArr() {
		Set<Long> keys = keySet();
		long[] arr = new long[keys.size()];
		int i = 0;
		for (Long x : keys) {
			arr[i++] = x;
		}
		return arr;
	}

	@Override
	public String toString() {
		return CommonUtil.toString(toLongArr());
	}

}
