package com.rb.util.interfaces;

/**
 * Interface for customer roles that are defined at the roles1 table.
 *
 */
public interface IRole extends IPrincipal, IPickItem {

    /**
     * Through IPickItem, roles can also fill UI pick lists.
     */
    public boolean isAdmin();
    public boolean isInactive();
    public boolean isAssignable();
    public String getAPIAuth();
    public String getUIAuth();
}
