package com.rb.util.interfaces;

/**
 * Pick items give values and descriptions to user interface pick lists
 *
 */
public interface IPickItem extends ILocalizable {

	/*!\brief Gets value to be sent back when item is selected */
	public String getSelectValue();
	
}
