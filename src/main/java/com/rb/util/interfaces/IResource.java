package com.rb.util.interfaces;

/**
 * Interface for components that provide access control to Resources (such as
 * Folders, Layouts, Applications, Objects, etc.)
 *
 */
public interface IResource extends IEntity, ILocalizable {

	/**
	 * Separate from isPrivate; both are part of the contract.
	 */
	public boolean hasPrivacy();
	public boolean isPrivate();
	public boolean isLDF();       // LDF = Linkage Data File
	public boolean hasDefaultAccess();
}
