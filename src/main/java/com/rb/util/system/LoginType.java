package com.rb.util.system;

/**This class used to set the login Type (GUEST, STORED, UI, SUPER) in thread local.
 * The ThreadLocal class is that each thread contains its own variable and
 * the variable will not be shared between the threads */
public class LoginType {
	
	/**
	 * The type is Integer so that an unset thread reads null rather than a default type. Call
	 * unsetLoginType when the work ends so a pooled thread does not keep it.
	 */
	private static ThreadLocal<Integer> loginType = new ThreadLocal<Integer>();

	public static void setLoginTypeIntoThreadLocal(Integer type) {
		loginType.set(type);
	}

	public static Integer getloginTypeFromThreadLocal() {
		return loginType.get();
	}

	public static void unsetLoginType() {
		loginType.remove();
	}
}
