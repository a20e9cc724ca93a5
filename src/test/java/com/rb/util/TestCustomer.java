package com.rb.util;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.rb.util.interfaces.ICustomer;

/**
 * Plays the caller's customer. Each method named in the answers gives its answer (a Supplier is
 * asked at each call, a Function gets the call's first argument); equals is identity, and every
 * other method answers its type's default.
 */
public final class TestCustomer {

	@SuppressWarnings("unchecked")
	public static ICustomer of(Map<String, ?> answers) {
		return (ICustomer) Proxy.newProxyInstance(ICustomer.class.getClassLoader(), new Class<?>[] { ICustomer.class },
				(p, m, a) -> {
					Object answer = answers.get(m.getName());
					if (answer instanceof Supplier)
						return ((Supplier<Object>) answer).get();
					if (answer instanceof Function)
						return ((Function<Object, Object>) answer).apply(a[0]);
					if (answer != null)
						return answer;
					if ("equals".equals(m.getName()))
						return p == a[0];
					Class<?> t = m.getReturnType();
					return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
				});
	}

	/** A customer with an id, a hash key unlike the id, a cloud type and the named string fields. */
	public static ICustomer of(long id, int cloudType, Map<String, String> fields) {
		return of(Map.of("getId", id, "getHashKey", id + 1000, "getCloudType", cloudType,
				"getFieldString", (Function<Object, Object>) fields::get, "toString", "customer " + id, "hashCode", (int) id));
	}
}
