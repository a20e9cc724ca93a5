/*
 * Enumerates UI templates, each pairing a numeric type code with a label key, and picks the
 * default from the shared blueprint-type setting.
 */
package com.rb.util.core;

import com.rb.util.system.SharedProps;

public enum UITemplates {
	
	UI_TEMPLATE_TRADITIONAL(1,"newui.eu.uiTemplate_label_traditional"),
	UI_TEMPLATE_MODERN_VERTICAL(2,"newui.eu.uiTemplate_label_modernVertical"),
	UI_TEMPLATE_CUSTOM(99,"newui.eu.uiTemplate_label_custom");
	
	private UITemplates(int type,String label)
	{
		this.type = type;
		this.label = label;
		
	}
	
	private final int type;
	private final String label;
	
	public static UITemplates getDefaultTemplate() {
		// Only 1 selects the traditional template; 2 and any other value, including 99, give
		// modern vertical.
		int defBpType = SharedProps.getDefaultBlueprintType();
		switch (defBpType) {
			case 1 : return UI_TEMPLATE_TRADITIONAL;
			case 2 : return UI_TEMPLATE_MODERN_VERTICAL;
			default: return UI_TEMPLATE_MODERN_VERTICAL;
		}
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

}
