/*
 * Defines the fixed set of categories that shared properties are sorted into. Each constant is
 * tied to one SharedPropCategoryGroup and a visibility flag, both set at declaration. The section
 * comments in the body mirror the group each constant passes in. Getters expose the group, the
 * visibility flag and the constant's name. The enum-level JSON shape turns those three getters
 * into the fields of the serialized form instead of a bare name string.
 */
package com.rb.util.system.config;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * With Shape.OBJECT, Jackson writes each constant as an object whose group, visible and name
 * properties come from the getters below.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SharedPropCategory {
	// ---- General ----
	Platform(SharedPropCategoryGroup.General, true),
	Features(SharedPropCategoryGroup.General, true),
	Security(SharedPropCategoryGroup.General, true),
	System_Jobs(SharedPropCategoryGroup.General, true),
	Email(SharedPropCategoryGroup.General, true),
	Search(SharedPropCategoryGroup.General, true),
	Log(SharedPropCategoryGroup.General, true),
	Database(SharedPropCategoryGroup.General, true),
	// ---- Customize ----
	UI__General(SharedPropCategoryGroup.Customize, true),
	UI__HTML_Editor(SharedPropCategoryGroup.Customize, true),
	UI__Images(SharedPropCategoryGroup.Customize, true),
	UI__CDN(SharedPropCategoryGroup.Customize, true),
	White_Label(SharedPropCategoryGroup.Customize, true),
	Documentation_Help(SharedPropCategoryGroup.Customize, true),
	// ---- Limits ----
	Limits__System(SharedPropCategoryGroup.Limits, true),
	Limits__Views_Charts(SharedPropCategoryGroup.Limits, true),
	Limits__Import_Export(SharedPropCategoryGroup.Limits, true),
	Limits__Backup_Restore(SharedPropCategoryGroup.Limits, true),
	Limits__Triggers(SharedPropCategoryGroup.Limits, true),
	Limits__Communication(SharedPropCategoryGroup.Limits, true),
	Limits__Database(SharedPropCategoryGroup.Limits, true),
	Limits__Email(SharedPropCategoryGroup.Limits, true),
	// ---- Public Cloud ---
	Public_Cloud__General(SharedPropCategoryGroup.Public_Cloud, true),
	Public_Cloud__Analytics(SharedPropCategoryGroup.Public_Cloud, true),
	// ---- Other ----
	Custom(SharedPropCategoryGroup.Other, true),
	/**
	 * Every constant above passes true for visible; this one and each after it pass false.
	 */
	Master_Tenant(SharedPropCategoryGroup.Other, false),
	Debug(SharedPropCategoryGroup.Other, false),
	Email_Server(SharedPropCategoryGroup.Other, false),
	Authentication__General(SharedPropCategoryGroup.Other, false),
	Google_Integration(SharedPropCategoryGroup.Other, false);

	private SharedPropCategoryGroup group;
	private boolean visible;

	// ---- Constructor(s) ----
	SharedPropCategory(SharedPropCategoryGroup group, boolean visible) {
		this.group = group;
		this.visible = visible;
	}

	// ---- Method(s) ----
	public SharedPropCategoryGroup getGroup() {
		return group;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns name(), which gives Jackson a name property in the object form.
	 */
	public String getName() {
		return name();
	}
}
