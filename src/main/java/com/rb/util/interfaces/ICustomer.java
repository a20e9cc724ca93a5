package com.rb.util.interfaces;

import com.rb.util.core.Language;
import com.rb.util.core.LocalizationSettings;

import java.util.Date;
import java.util.Set;

/**
 * Interface for Customer entity that is defined at the customers1 table.
 * Also implemented (in a way or another) by the IRoot service.
 *
 */
public interface ICustomer extends IEntity, IConfigEntity {
    /**
     * @return Id of customer's cloud database (Customers1 and Customers2 are
     *         always in the main cloud database; customers also have their
     *         own database to store their data. In the case of the Modules
     *         (DocProc, for instance), customers will have not only one
     *         but two companion accounts in the hierarchy, each having a
     *         Customers1 record (with references to each other): one to
     *         manage the Modules Preferences, and other to store the data
     *         (such as another store of CustomerObjects).
     */
    public String getDbName();
    public String getStorageServer();
    public String getSearchServer();
    public int    getLogLevel();
    public int    getMaxRegularUsers();
    public int    getMaxObjectRecords();
    public int    getMaxObjectDefs();
    public int    getMaxFieldDefs();
    public int    getMaxPortals();
    public int    getMaxApplications();
    public int    getMaxStorageMB();
    public int    getMaxApiHitsHourly();
    public Date   getExpirationDate();
    public boolean    isInTrialPeriod();
    public boolean    isLoginBlocked();
    public boolean    isExpired();
    /**
     * Unlike the other flags, isActive may throw, so callers must handle failure.
     */
    public boolean    isActive()            throws Exception;
    public boolean    isRoot();
    public boolean    isFirstLogin();
    public int    getCloudType();
    public String getMailSender();
    public int    getServiceLevelId();
    public int    getSecurityLevelId();
    public String getSystemName();
    public String getCopyright();
    public String getHomeWebSite();
    public String getLoginURL();
    public String getTitleTemplate();
    public boolean    isISV();
    public long   getAppDirPortalId();
    public String getPlanName(Language l);
    public String getBlockedExtensions();
    public int    getRuntimeStatus();
    /**
     * Read as int while incrPageCounter takes a long size, so a large increment may not fit.
     */
    public int    getPageCounter(); // used to count requests to this customer
    public void incrPageCounter( long pageSize ); // increment page counter and transaction counter by given page size
    public int    getSelectCounter();
    public void incrSelectCounter(); // increment select counter
    public int    getUpdateCounter();
    public void incrUpdateCounter(); // increment update counter
    /**
     * No getter for the transaction counter is declared here.
     */
    public void incrTxCounter(long txSize);
    public boolean    isLoaded( );
    public boolean    isLoading();
    /**
     * Per-database check; the no-argument isLoaded names no database.
     */
    public boolean    isLoaded( String dbName );
    public void   doLoad( String dbName ) throws Exception; // load customer into the specified DB
    /**
     * Both load variants take the target database name and may throw.
     */
    public void   doSmallLoad( String dbName ) throws Exception; // short form of doLoad
    public void   doUnload();
    public String getServerName();
    /*!\brief Sets the time this customer was last used
     * @param millis last time used in milliseconds */
    public void   setLastUsed( long millis ); // set time when last used (milliseconds)
    /**
     * Milliseconds, the same unit setLastUsed receives, as is getLoadedAt.
     */
    public long   getLastUsed ( );     // get time when last used (milliseconds)
    public long   getLoadedAt ();      // get time when loaded (milliseconds)
    public boolean    canBeUnloaded();
    public Language[] getForeignLangs();
    public boolean    hasForeignLangs();
    public boolean    hasForeignLang( String langCode );
    public String getFieldString( String fieldName );
    public String getStylesheet();
    public String getHostedCssUrl();
    public long   getCSAccountId();
    public long   getBillingAdminId();
    public boolean    isSelfServiceDisabled();
    public String getCompanyName();
    public String getStyleClass();
    public int    getMaxBackupStorageMB();
    public Date   getSupportAccessTime();
    public boolean    useNewUI();
    public boolean    allowUsersToSetThemePref();
    public boolean useServerSideAPIPermissions() throws Exception;
    public boolean hasAjaxAPIRole() throws Exception;
    public boolean isAjaxAPIRoleDisabled() throws Exception;
    /**
     * Throws, like IUser.getPreferences; callers must handle failure.
     */
    public IPreferences getPreferences( ) throws Exception;
    public void   refreshPreferences();
    public boolean getAllowGmail() throws Exception;
    public boolean isUsingCustomEmailServer() throws Exception;
    public int getMaxDelayedEventsDaily();
    public boolean isAllowUserSMTPEmailCredentials() throws Exception;
    public boolean isAllowUserGmailCredentials() throws Exception;
    public boolean isAllowUserExchangeCredentials() throws Exception;
    /**
     * Per-language overload of the no-argument getLocalizationSettings inherited from
     * IConfigEntity.
     */
    public LocalizationSettings getLocalizationSettings(String langCode);
    /**
     * No arguments, so it is not tied to one language.
     */
    public void refreshLocalizationSettings();
    public boolean isUsingOwnGoogleProject() throws Exception;
    public String  getGoogleClientSecret() throws Exception;
    public String  getGoogleClientId() throws Exception;
    public String  getGoogleMapAPIKey() throws Exception;
    public String toPrettyString();
    
    /**
     * Returns true for utility accounts associated with other accounts
     * such as modules accounts. Companion accounts contain custom fields
     * and other related information. 
     * @return Whether this is a companion account (such as one for modules)
     */
    public boolean isCompanionAccount();
    
    /**
     * Indicates whether or not Smart Images (AI based) is enabled for this customer
     */
    public boolean isSmartImagesEnabled() throws Exception;
    
    /**
     * Records and translations are committed by separate calls; rollbackL1Cache takes no such
     * split.
     */
    public void commitL1DataRecordsCache() throws Exception;
    
    public void commitL1DataTranslationsCache() throws Exception;

    public void rollbackL1Cache() throws Exception;

    /**
     * Indicates to this customer's entity service that given entities have been changed;
     * if the entity service hasn't loaded any of them, there is no need to send this message to consumer nodes; if it
     * has them loaded, then consumers will be notified so they can evict them from their cache
     *
     * @param entities list of fully qualified name of entities that have been modified
     */
    public void notifyConsumers(Set<String> entities);
}
