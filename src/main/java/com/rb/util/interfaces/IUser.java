/*
 * Contract for a customer user: adds admin checks, login name, email, named fields and preferences
 * to the principal, config and localizable contracts; id, customer id and language feed
 * localization ids.
 */
package com.rb.util.interfaces;

/**
 * Interface for customer users that are defined at the users1 table.
 *
 */
public interface IUser extends IPrincipal, IConfigEntity, ILocalizable {

    public boolean    isAdmin();
    public boolean    isSupportAdmin();
    public boolean    isServerSideUser();
    public boolean    isAdminOrServerSideUser();
    public String getLoginName();
    public String getEmail();

    public long   getObjectDefId();
    public String getFieldString( String name );
    public IPreferences getPreferences( ) throws Exception;
    public String getClientPrincipal() throws Exception;

}
