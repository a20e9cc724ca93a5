package com.rb.util.system;

/****************************************************************************************************************************************************************
 *Description: per-thread mode used when reading dates from the database.
 * The mode is LEGACY when none has been set for the current thread.
 *****************************************************************************************************************************************************************/

public class LegacyDateFormatUtil {

	private static final ThreadLocal<DateMode> currentMode = new ThreadLocal<DateMode>();

	public enum DateMode {
		LEGACY, ROLLBASE_2_2_0, PACIFIC_MOBILE
	}

	public static void setMode(DateMode flag) {
		currentMode.set(flag);
	}

	public static void unsetMode() {
		currentMode.remove();
	}

	public static final DateMode getCurrentMode() {
		// A thread that never called setMode, or called unsetMode, reads LEGACY. Pooled threads
		// should call unsetMode so a mode does not carry over to the next task.
		if (currentMode.get() == null)
			return DateMode.LEGACY;	
		else
			return currentMode.get();
	}
}
