package com.rb.util.interfaces;

/**
 * An object that represents either a Role or a User; i.e., an entity that is
 * allowed access by means of either a Role's membership or direct User assignment.
 *
 */
public interface IPrincipal extends IEntity {

	/**
	 * IRole extends IPrincipal, so a role also answers getRole.
	 */
	public IRole getRole();

    /**
     * Returns something like this: <code>User: &lt;typeDescription&gt; &lt;id&gt; &lt;ver&gt; ...</code>
     * @return a string with an object's essential details.
     */
    public String toPrettyString();

}
