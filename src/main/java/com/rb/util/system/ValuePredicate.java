/*
 * Hazelcast query predicate that matches map entries whose value equals the fixed value given at
 * construction, compared with CommonUtil.equals.
 */
package com.rb.util.system;

import com.hazelcast.query.Predicate;
import com.rb.util.core.CommonUtil;

import java.util.Map;

public class ValuePredicate<K,V>   implements Predicate<K, V> {
	private static final long serialVersionUID = 201321845899294878L;

	private final V value;

	public ValuePredicate(V value) {
		super();
		this.value = value;
	}

	public boolean apply(Map.Entry entry) {
		return CommonUtil.equals(entry.getValue(), this.value);
	}
}
