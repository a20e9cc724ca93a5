package com.rb.util.cloud;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Map;

import com.rb.util.interfaces.ICustomer;

/**
 * Plays the caller's customer: id, a hash key unlike the id, cloud type and the named string fields; every other
 * method answers its type's default.
 */
final class TestCustomer {
	static ICustomer of(long id, int cloudType, Map<String, String> fields) {
		return (ICustomer) Proxy.newProxyInstance(ICustomer.class.getClassLoader(), new Class<?>[] { ICustomer.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getId": return id;
					case "getHashKey": return id + 1000;
					case "getCloudType": return cloudType;
					case "getFieldString": return fields.get((String) a[0]);
					case "toString": return "customer " + id;
					case "hashCode": return (int) id;
					case "equals": return p == a[0];
					}
					Class<?> t = m.getReturnType();
					return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
				});
	}
}
