/*
 * Lists the five groups that SharedPropCategory constants are filed under.
 */
package com.rb.util.system.config;

public enum SharedPropCategoryGroup {
	General, Customize, Limits, Public_Cloud, Other;
}
