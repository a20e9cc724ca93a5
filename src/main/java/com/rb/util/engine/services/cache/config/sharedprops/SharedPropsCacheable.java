/*
 * Builds one snapshot of shared, system-wide settings from a java.util.Properties object and
 * exposes each value through a getter. The constructor is the only place most fields are filled.
 * It looks up each setting under the name() of its SharedPropKey constant, with a fallback that is
 * usually the key's own typed default. Some values are clamped, converted to milliseconds or
 * bytes, split into arrays, or derived from fields read earlier, so the order of those reads
 * matters. Three getters (getChartAlgo, getViewAlgo, getChartAlgoBatchSize) also rewrite their
 * fields on first use. The class is Serializable so a whole snapshot can be stored and passed as
 * one object.
 */
package com.rb.util.engine.services.cache.config.sharedprops;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.PropsUtil;
import com.rb.util.core.UITemplates;
import com.rb.util.system.EmailSecureConnectionMethod;
import com.rb.util.system.SharedProps;
import com.rb.util.system.config.SharedPropKey;

import java.io.Serializable;
import java.util.Properties;

/**
 * Final holder of the parsed settings; its only constructor takes the raw Properties, and apart
 * from the three normalizing getters no method writes a field after construction, so every other
 * getter returns exactly what the constructor stored.
 */
public final class SharedPropsCacheable implements Serializable {
	
	/**
	 * Java serialization compares this explicit serialVersionUID when reading a stored instance
	 * back; keeping it unchanged while adding fields lets older serialized snapshots load, with
	 * the new fields left at their Java defaults.
	 */
	private static final long serialVersionUID = 5925217033800858201L;
    
	/**
	 * Read before m_webSiteURL because the fallback for m_webSiteURL is built from this host name;
	 * moving the host read below the website read would build that fallback from null.
	 */
	private String			m_hostName;
	private String			m_webSiteURL;
	/**
	 * This initializer and the ones on the three other initialized flags are always replaced,
	 * because the constructor assigns all four from the Properties; field initializers run before
	 * the constructor body.
	 */
	private boolean			m_showDebugInfo = false;
	private boolean			m_skipSendingEmails = false;
	private boolean	        m_isPortalSSOEnabled;
	/**
	 * Milliseconds, derived from the CleanupMins setting after that minute count is forced into
	 * the range 10 to 180 inclusive.
	 */
	private long		    m_cleanupMs;
	private int             m_purgeAfterDays;
	/**
	 * Time zone IDs from a raw comma split, so entries keep any spaces around the commas; an empty
	 * configured string is never split, and the key's default list is split instead.
	 */
	private String[]        m_timeZonesIDs;
	/**
	 * Milliseconds, from the StatusCheck minute count multiplied by DateUtil.MILLS_IN_MINUTE.
	 */
	private long		    m_statusCheck;
	/**
	 * Milliseconds, but derived from a count of seconds (multiplied by DateUtil.MILLS_IN_SECOND),
	 * unlike m_statusCheck, which is derived from minutes.
	 */
	private long		    m_webProxyStatusCheck;
	private int			    m_purgeRecordsBatchSize;
	private int			    m_JSOptimizationLevel;
	/**
	 * Milliseconds; the configured UnloadCustAfterMins value is first raised to at least 30
	 * minutes, so this can never be shorter than 30 * DateUtil.MILLS_IN_MINUTE.
	 */
	private long			m_unloadCustAfterMs;
	private String			m_titleTemplate;
	private boolean			m_gettingStartedEnabled;
	private boolean			m_allowAdminLessTenant;
	private boolean			m_singleUserMultiTenantEnabled;
	private int			    m_custWeight;
	private boolean			m_allowPreReadTriggers;
	private boolean			m_appInstallOverridesChanges;
	private int			    m_retrySleepTimeInMillis;
	private boolean         m_isOEServiceSupported;
	private boolean         m_isD2CSupported;
	private boolean         m_isProgressDataCatalogSupported;
	private boolean         m_isCorticonSupported;
	/**
	 * Comma-tokenized list; getDefaultEncoding returns element 0, so the first entry of the
	 * EncodingS setting acts as the default encoding.
	 */
	private String[]		m_encodings;
	private String			m_customClassFilter;
	private String			m_subscribeNowURL;
	/**
	 * Milliseconds, from the StatsCollect minute count multiplied by DateUtil.MILLS_IN_MINUTE.
	 */
	private long		    m_statsCollect;
	/**
	 * Despite the "InMins" suffix, the constructor stores the minute count multiplied by
	 * DateUtil.MILLS_IN_MINUTE here, and getMeteringUploadIntervalInMins returns that product
	 * unchanged.
	 */
	private long		    m_meteringUploadIntervalInMins;
	private boolean			m_outputPerformance;
	private String[]		m_additionalLangCodes;
	/**
	 * Milliseconds, converted from the MaxHttpRetryTimeoutInMins setting and cast to int.
	 */
	private int			    m_maxRetryTimeOutInMillis;
	private boolean		    m_sysRepGeneration;
	private int			    m_cloudType;
	private boolean			m_isSeedRecordErrorTreatedAsWarning;
	private int			    m_maxAlarmThreads;
	private int			    m_maxCachedEntities;
	/**
	 * Bytes: the MaxFileSizeKB setting capped at 2097151 and then multiplied by 1024.
	 */
	private int			    m_maxFileSize;
	private int			    m_maxHTTPParamLength;
	private int			    m_maxAjaxPerSession;
	private int			    m_maxFilters;
	private int			    m_maxListTotals;
	private int				m_maxQueryLength;
	private int				m_maxFormulaSize;
	private int             m_maxChartCols;
	private int             m_maxReqsInQuery;
	private int             m_maxExportRows;
	/**
	 * Bytes, kept within 20480 and FileUtil.ONE_MB inclusive by the constructor.
	 */
	private long			m_maxSyncImportFileSize;
	private int             m_maxBatchSize;
	/**
	 * Declared long, but filled through getIntProperty, so its range is that of an int value.
	 */
	private long			m_maxSeedRecords;
	private long			m_pdfExportMaxRecords;
	private int 			m_maxRecordsAllowedInReporting;
	private int             m_tabularReportLayeringLimit;
	private int				m_maxLoopItems;
	private int 			m_storageUsageLimitForBkp;
	private int				m_maxBkupsPerMonth;
	private int			    m_maxJSTimeMs;
	private int				m_maxRecurrEvents;
	private int				m_maxRuntimeTriggers;
	private int				m_minRecursType;
	private int				m_maxTimeToRunTrigMs;
	private int				m_maxDelayedTriggers;
	private int 			m_httpConnKeepAliveMaxReq;
	private int 			m_httpConnKeepAliveTimeout;
	private int 			m_httpReadTimeOut;
	private int 			m_internalCommsMaxConnections;
	private int 			m_internalCommsMaxPerRoute;
	private int 			m_internalCommsHTTPTimeOut;
	private int 			m_httpConnectTimeOut;
	private int 			m_proxyCommsMaxConnections;
	private int 			m_proxyCommsMaxPerRoute;
	private int 			m_proxyCommsHTTPTimeOut;
	private int				m_resourceDrainingTimeout;
	private int				m_nginxConnectTimeout;
	private int				m_nginxReadTimeout;
	private int			    m_maxAlarmConnections;
	private int				m_maxConnections;
	private int				m_maxDateFields;
	private int				m_maxDblFields;
	/**
	 * Upper bound that m_maxDBLongStrLength is clamped to; it must be read first because it also
	 * serves as the fallback for m_maxDBLongStrLength.
	 */
	private int 			m_maxDBLongStrLengthUpperLimit;
	/**
	 * Never larger than m_maxDBLongStrLengthUpperLimit after construction, because the constructor
	 * takes the minimum of the two.
	 */
	private int 			m_maxDBLongStrLength;
	private int				m_maxIntgFields;
	private int				m_maxStrFields;
	private int				m_maxTxtFields;
	private int				m_minConnections;
	/**
	 * Milliseconds, converted from the MaxNotUsedConnTimeMins minute count; the in-use and
	 * lifetime limits below are converted the same way from their own minute keys.
	 */
	private long			m_maxIdleTimeMs;
	private long    		m_maxInUseTimeMs;
	private long     		m_maxLifetimeMs;
	/**
	 * Milliseconds, from the MaxTransactionTime minute count multiplied by
	 * DateUtil.MILLS_IN_MINUTE.
	 */
	private long			m_maxTransactionTime;
	/**
	 * Clamped by the constructor to 2 through 10 inclusive.
	 */
	private int             m_D2CConnPoolSize;
	/**
	 * Clamped by the constructor to 1 through 5 inclusive.
	 */
	private int             m_D2CConnIdleTimeInMins;
	private int				m_maxEmailAttachmentsCount;
	/**
	 * Bytes: MaxEmailBodyKB multiplied by 1024, the same conversion used for m_maxAttachmentSize.
	 */
	private int				m_maxEmailBody;
	private int				m_maxJobsInQueue;
	private int				m_maxAttachmentSize;
	private int             m_maxSearches;
	private boolean         m_useZipSearch;
	private int             m_maxSearchResults;
	private long            m_searchJobSchedulerTimeInterval;
	private boolean         m_enableElasticsearch;
	private int			    m_inactiveSessionExpireMins;
	private int			    m_loginSessionExpireMins;
	private int 			m_securityLevel;
	private String 			m_licenseKeyLocation;
	private boolean         m_supportAccessSecurity;
	private int  			m_expirationPolicy;
	private boolean			m_isSecureServer;
	private boolean			m_allowMultipleRestSessions;
	private String			m_progressDataServiceCORSHost;
	private boolean			m_customValdiationViaAPI;
	/**
	 * Email encodings, tokenized on commas like m_encodings; element 0 is returned by
	 * getDefaultEMailEncoding.
	 */
	private String[] 		email_encodings;
	private String			m_mailHost;
	private String		    m_mailPassword;
	private boolean			m_emailSettingsOverrideAtCust;
	private int			    m_mailPort;
	/**
	 * Chosen in the constructor from MailUseSSL: SSL when that key reads as boolean true,
	 * otherwise whatever EmailSecureConnectionMethod.getFromCode returns for the same key read as
	 * an integer code.
	 */
	private EmailSecureConnectionMethod m_emailSecureConnMethod;
	private String			m_mailUser;
	private String      	m_autoReplyAddr;
	private int			    m_mailTimeoutSec;
	/**
	 * Falls back to m_adminEmail when EmergencyAddress yields its fallback, so it is assigned
	 * after the admin address.
	 */
	private String			m_emergencyAddr;
	private boolean         m_mailSenderValidation;
	private String   m_forumURL;
	private String   m_supportURL;
	private String   m_supportTicketURL;
	private String   m_copyright;
	private String   m_linkPrivacy;
	private String   m_linkSecurity;
	private String   m_linkTerms;
	private String   m_marketplaceURL;
	private String   m_marketplaceFreeTrialURL;
	private String   m_systemName;
	private boolean   m_useDocxHelp = true;
	private String   m_rbFastTrackURL;
	private String   m_newOnlineHelpBaseUrl;
	private String   m_videosWebinarsURL;
	private String   m_createNewAppVideoURL;
	private String   m_customizeAppVideoURL;
	private String   m_shareYouAppVideoURL;
	private String   m_navAppVideoURL;
	private String   m_masterCloudStorageDir;
	private String   m_masterCloudStorageUser;
	private String   m_masterCloudStoragePassword;
	private int			m_masterCloudStorageType;
	private String	m_defaultLangCode;
	private int    	m_defaultDateFormat;
	private String	m_adminEmail;
	private String	m_googleUserName;
	private String	m_googleRefreshToken;
	private String	m_googleClientId;
	private String	m_googleClientSecret;
	private String	m_googleAnalyticsId;
	private String  m_googleApplicationName;
	private boolean m_isPDFAnnotationEnabled;
	private boolean m_isAsposePDFParserEnabled;
	private boolean m_isAsposeDocParserEnabled;
	private boolean m_isAsposeDocxParserEnabled;
	private boolean m_isDocFileAllowed;
	/**
	 * Raw comma split of SQLKeywords; entries are not trimmed, and String.split drops trailing
	 * empty entries.
	 */
	private String[] m_sqlKeyWords;
	private String[] m_sqlSpecialChars;
	private boolean  m_supportRemoteDbObjs;
	private String   m_D2CURL;
	private String 	 m_customAuthClass;
	private String	 m_defaultAuthType;
	/**
	 * Replaced by the key's own default when the configured value is zero or negative; the
	 * new-user expiry on the next line follows the same rule.
	 */
	private int    	 m_passwordActivationContextExpiry;
	private int    	 m_passwordNewUserActivationContextExpiry;
	private String	 m_externalUserManagerClass;
	private boolean	 m_authOverrideAtCustomer;

	private String	 m_idpId;
	private String	 m_spId;
	private String	 m_idpMetadataFile;
	private String	 m_spMetadataFile;
	private String	 m_attributeMap;
	private String	 m_spKeystoreFile;
	private String	 m_spKeystorePassword;
	private String	 m_spKeystoreAlias;
	private boolean	 m_isSAMLUsingProxy;
	private int		 m_assertionConsumerIndex;
	private String	 m_samlLogoutURL;
	private String 	m_AuthComparison;
	private String 	m_requestSignatureMethod;
	private String 	m_IdpLoginUsername;
	private String 	m_IdpLoginPassword;
	/**
	 * Falls back to m_defaultAuthType, so DefaultAuthType is read before APIAuth in the
	 * constructor.
	 */
	private String	 m_APIAuth;
	
	private String   m_activeDirectoryAccountPassword;
	private String	 m_activeDIrectoryAccountUsername;
	private String	 m_windowsDomainController;
	private String	 m_windowsDomainName;
	private String   m_windowsAuthDebug;
	
	private String	 m_CSServiceAccountURL;
	private String	 m_CSMeteringURL;
	private String	 m_PCUserName;
	private String 	 m_PCPassword;
	private String   m_CSInvoiceURL;
	private String   m_CSBillingInfoURL;
	private String	 m_PCURL;
	
	private String 	 m_progressIDServerHost;
	private String   m_progressIDAuthUserId;
	private String   m_progressIdAuthPassword;
	private boolean  m_pacificAllowGoogleTag;
	private boolean	 m_isPublicCloud;
	private boolean  m_analyticsLogEnabled;
	private String	 m_analyticsLogLocation;
	private boolean	 m_hideHtmlEditorMenu = false;
	private String	 m_htmlEditorButtonRow1;
	private String	 m_htmlEditorButtonRow2;	
	private boolean  m_allowLegacyHeaderFooter;
	private String   m_LegacyHeaderFooterAllowedBefore;
	private int      m_imageWidthForLaptop;
	private int      m_imageWidthForTab;
	private int      m_imageWidthForMobile;
	private int      m_imageWidthForThumbnail;
	private int      m_defaultBlueprintType;
	private boolean  m_newUIMobileUsesJqueryMobileUI;
	private boolean  m_allowClassicUIForNewTenants;
	private boolean  m_disableNUIBanner;
	private boolean  m_enableNUIForAll;
	private boolean  m_applyNewTheming;
	private boolean  m_pacificUIDisabled;
	private boolean  m_showHelpTips;
	private String   m_serviceAgreement;
	private boolean  m_experimentalFeature;
	private boolean  m_nuiRevisedGridControl;
	private String   m_pdfFontFamily;
	private boolean  m_includeShortCutIcons;
	private String   m_msTileIconBGColor;
	private boolean  m_isCdnForNewUiEnabled;
	/**
	 * Stays null unless m_isCdnForNewUiEnabled is true, since the four CDN URL keys are read only
	 * inside that branch.
	 */
	private String   m_KendoCdnUrl;
	private String   m_BootstrapCdnUrl;
	private String   m_FontAwesomeCdnUrl;
	private String   m_LatoFontCdnUrl;
	private boolean  m_debugDBConnections;
	private boolean  m_debugTransactions;
	private int	   m_internalCommsIdleTimeForCleanup;
	private int	   m_proxyCommsIdleTimeForCleanup;
	private String	 m_oldSecurityCustIds;
	private String   m_mailSenderValidationCutoffDate;
	private boolean m_enablePD4MLDebug;
	private String	 m_noNewUIBannerCustIDs;
	private String   m_tomcatPoolInterceptors;
	private boolean m_CheckLoginURL;
	private int		m_ExpirationDays;
	private String	 m_LogFormat;
	private String	 m_LogFileSize;
	private int		m_MaxBackupIndex;
	private int		m_EventCheckMins;
	private int 	m_MaxSystemBackups;
	private int   	m_CleanupDays;
	private int   	m_BatchJobsExecutorThreadCount;
	private int      	m_DelayedTriggersExecutorThreadCount;
	private int      	m_ImportJobsExecutorThreadCount;
	private int 		m_IndexChangeSyncDelaySecs;
	private int		m_LockTimeoutSec;
	private int 		m_RAMBufferMB;
	private int		m_CloseAfterMin;
	private int 		m_ResourcesCheck;
	/**
	 * Normalized on first call of getChartAlgo: any value other than 0 or 1 is overwritten with 1.
	 */
	private int 		m_chartAlgo;
	/**
	 * Normalized by getViewAlgo in the same way as m_chartAlgo: values other than 0 and 1 become
	 * 1.
	 */
	private int 		m_viewAlgo;
	private boolean 	m_isDBLayerChartRuntime;
	/**
	 * Clamped on each getChartAlgoBatchSize call between the key default and
	 * SharedProps.getMaxReqsInQuery(), and the clamped value is written back.
	 */
	private int 		m_chartAlgoBatchSize;
	/**
	 * Read under the literal key "ElasticHost1" with "localhost" as the fallback; it is the only
	 * setting here not looked up through a SharedPropKey constant.
	 */
	private String 		m_elasticHost1;

	/**
	 * Each setting is looked up by its SharedPropKey name(), so renaming an enum constant changes
	 * the property name that must appear in the Properties; reads that depend on earlier fields
	 * (website URL, emergency address, API auth, long-string length, application name, proxy
	 * connect timeout, debug flag) must stay after the fields they reuse.
	 */
	public SharedPropsCacheable(Properties sharedProps) {

		// Fails before any field is assigned, so a null argument never produces a half-filled
		// snapshot.
		if(sharedProps==null) {
			throw new IllegalArgumentException("Cannot initialize shared properties as props to initialize found null");
		}

		// Read first because the website URL fallback below depends on it.
		m_isSecureServer =  PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsSecureServer.name(), SharedPropKey.IsSecureServer.getBooleanDefault());
		m_showDebugInfo = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.ShowDebugInfo.name(), SharedPropKey.ShowDebugInfo.getBooleanDefault());
		m_skipSendingEmails = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SkipEmails.name(), SharedPropKey.SkipEmails.getBooleanDefault());
		m_useDocxHelp = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.UseDocxHelp.name(), SharedPropKey.UseDocxHelp.getBooleanDefault()); 
		m_hideHtmlEditorMenu = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.HideHtmlEditorMenu.name(), SharedPropKey.HideHtmlEditorMenu.getBooleanDefault()); 
		// The admin address is read early because EmergencyAddress later reuses it as its
		// fallback.
		m_adminEmail = PropsUtil.getProperty(sharedProps, SharedPropKey.AdminEmail.name(), null);
		m_hostName = PropsUtil.getProperty(sharedProps, SharedPropKey.HostName.name(), SharedPropKey.HostName.getDefaultValue());
		m_webSiteURL = PropsUtil.getProperty(sharedProps, SharedPropKey.WebSiteURL.name(), (m_isSecureServer ? "https://" : "http://") + m_hostName);
		m_rbFastTrackURL = PropsUtil.getProperty(sharedProps, SharedPropKey.FastTrackPage.name(), SharedPropKey.FastTrackPage.getDefaultValue());
		m_forumURL = PropsUtil.getProperty(sharedProps, SharedPropKey.ForumURL.name(), SharedPropKey.ForumURL.getDefaultValue());
		m_supportURL = PropsUtil.getProperty(sharedProps, SharedPropKey.SupportURL.name(), SharedPropKey.SupportURL.getDefaultValue());
		m_supportTicketURL = PropsUtil.getProperty(sharedProps, SharedPropKey.SupportTicketURL.name(), SharedPropKey.SupportTicketURL.getDefaultValue());
		m_copyright = PropsUtil.getProperty(sharedProps, SharedPropKey.Copyright.name(), SharedPropKey.Copyright.getDefaultValue());
		m_systemName = PropsUtil.getProperty(sharedProps, SharedPropKey.SystemName.name(), SharedPropKey.SystemName.getDefaultValue());
		// Both encoding lists go through CommonUtil.tokenize on ',' rather than String.split,
		// which the time zone, SQL and language lists use.
		m_encodings = CommonUtil.tokenize(PropsUtil.getProperty(sharedProps, SharedPropKey.Encodings.name(), SharedPropKey.Encodings.getDefaultValue()), ',');
		email_encodings = CommonUtil.tokenize(PropsUtil.getProperty(sharedProps, SharedPropKey.EmailEncodings.name(), SharedPropKey.EmailEncodings.getDefaultValue()), ',');

		m_maxReqsInQuery = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxReqsInQuery.name(), SharedPropKey.MaxReqsInQuery.getIntDefault());
		m_newOnlineHelpBaseUrl = PropsUtil.getProperty(sharedProps, SharedPropKey.NewOnlineHelpBaseUrl.name(), SharedPropKey.NewOnlineHelpBaseUrl.getDefaultValue());
		m_htmlEditorButtonRow1 = PropsUtil.getProperty(sharedProps, SharedPropKey.HtmlEditorButtonRow1.name(), SharedPropKey.HtmlEditorButtonRow1.getDefaultValue());
		m_htmlEditorButtonRow2 = PropsUtil.getProperty(sharedProps, SharedPropKey.HtmlEditorButtonRow2.name(), SharedPropKey.HtmlEditorButtonRow2.getDefaultValue());

		// Minutes; clamped and then converted to milliseconds in the next two steps.
		int interval = PropsUtil.getIntProperty(sharedProps, SharedPropKey.CleanupMins.name(), SharedPropKey.CleanupMins.getIntDefault());
		// Math.max(10, Math.min(x, 180)) bounds the value: 5 becomes 10, 240 becomes 180, and 60
		// stays 60.
		interval = Math.max(10, Math.min(interval, 180));
		// The clamped minute count becomes milliseconds; for example 10 minutes gives 10 *
		// DateUtil.MILLS_IN_MINUTE.
		m_cleanupMs = interval * DateUtil.MILLS_IN_MINUTE;

		m_storageUsageLimitForBkp = PropsUtil.getIntProperty(sharedProps, SharedPropKey.StorageUsageLimitForBkp.name(), SharedPropKey.StorageUsageLimitForBkp.getIntDefault());
		// Pool size is clamped in the next step to 2 through 10: 0 becomes 2, 25 becomes 10, 6
		// stays 6.
		int size = PropsUtil.getIntProperty(sharedProps, SharedPropKey.D2C_ConnPoolSize.name(), SharedPropKey.D2C_ConnPoolSize.getIntDefault());
		m_D2CConnPoolSize = Math.max(2, Math.min(size, 10));
        // Idle minutes are clamped to 1 through 5 in the next step: 0 becomes 1, 30 becomes 5.
        int connIdleTimeInMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.D2C_ConnIdleTimeInMins.name(), SharedPropKey.D2C_ConnIdleTimeInMins.getIntDefault());
		m_D2CConnIdleTimeInMins = Math.max(1, Math.min(connIdleTimeInMins, 5));
		m_D2CURL = PropsUtil.getProperty(sharedProps, SharedPropKey.D2C_URL.name(), SharedPropKey.D2C_URL.getDefaultValue());
		m_maxBkupsPerMonth = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxBackupsPerMonth.name(), SharedPropKey.MaxBackupsPerMonth.getIntDefault());

		m_allowLegacyHeaderFooter = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowLegacyHeaderFooter.name(), SharedPropKey.AllowLegacyHeaderFooter.getBooleanDefault()); 
		m_LegacyHeaderFooterAllowedBefore = PropsUtil.getProperty(sharedProps, SharedPropKey.LegacyHeaderFooterAllowedBefore.name(), SharedPropKey.LegacyHeaderFooterAllowedBefore.getDefaultValue());
		m_maxCachedEntities = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxCachedEntities.name(), SharedPropKey.MaxCachedEntities.getIntDefault()); 
		m_applyNewTheming = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.ApplyNewTheming.name(), SharedPropKey.ApplyNewTheming.getBooleanDefault()); 
		m_newUIMobileUsesJqueryMobileUI = PropsUtil.getBoolProperty(sharedProps,SharedPropKey.NewUIMobileUsesJqueryMobileUI.name(),SharedPropKey.NewUIMobileUsesJqueryMobileUI.getBooleanDefault());
		m_experimentalFeature = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.ExperimentalFeature.name(), SharedPropKey.ExperimentalFeature.getBooleanDefault());
		m_outputPerformance = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.OutputPerformance.name(), SharedPropKey.OutputPerformance.getBooleanDefault());
		m_supportAccessSecurity = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportAccessSecurity.name(), SharedPropKey.SupportAccessSecurity.getBooleanDefault());	
		
		m_mailHost = PropsUtil.getProperty(sharedProps, SharedPropKey.MailHost.name(), null);
		// MailUser and AutoReplyAddress are read without a fallback; getmailUser and
		// getautoReplyAddr supply one from the caller instead.
		m_mailUser = PropsUtil.getProperty(sharedProps, SharedPropKey.MailUser.name());
		m_mailPassword = PropsUtil.getProperty(sharedProps, SharedPropKey.MailPassword.name(), null);
		m_mailPort = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MailPort.name(), SharedPropKey.MailPort.getIntDefault());
		
		// MailUseSSL is read twice: first as a boolean, and only when that is false again as an
		// integer code, with the code of NONE as the fallback.
		boolean isUseSSLtrue = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.MailUseSSL.name(), SharedPropKey.MailUseSSL.getBooleanDefault());			
		if(isUseSSLtrue) {
			m_emailSecureConnMethod = EmailSecureConnectionMethod.SSL;
		} else {
			// With MailUseSSL false or absent, the integer read uses the code of NONE as its
			// fallback, and getFromCode maps the resulting number to a connection method.
			m_emailSecureConnMethod = EmailSecureConnectionMethod.getFromCode(PropsUtil.getIntProperty(sharedProps, SharedPropKey.MailUseSSL.name(), EmailSecureConnectionMethod.NONE.getCode()));
		}

		m_emailSettingsOverrideAtCust = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.EmailSettingsOverrideAtCustomer.name(), SharedPropKey.EmailSettingsOverrideAtCustomer.getBooleanDefault());
		m_autoReplyAddr = PropsUtil.getProperty(sharedProps, SharedPropKey.AutoReplyAddress.name());
		// Kilobytes become bytes: a setting of 5 stores 5120.
		m_maxAttachmentSize = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxAttachmentSizeKB.name(), SharedPropKey.MaxAttachmentSizeKB.getIntDefault()) * 1024;
		m_maxEmailBody = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxEmailBodyKB.name(), SharedPropKey.MaxEmailBodyKB.getIntDefault()) * 1024;
		m_maxEmailAttachmentsCount = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxEmailAttachments.name(), SharedPropKey.MaxEmailAttachments.getIntDefault());
		m_mailTimeoutSec = (int) (PropsUtil.getIntProperty(sharedProps, SharedPropKey.MailTimeoutSec.name(), SharedPropKey.MailTimeoutSec.getIntDefault()) * DateUtil.MILLS_IN_SECOND);
		// Uses the admin address read earlier as the fallback, so an unset EmergencyAddress yields
		// m_adminEmail, which may itself be null.
		m_emergencyAddr = PropsUtil.getProperty(sharedProps, SharedPropKey.EmergencyAddress.name(), m_adminEmail);
		m_pacificUIDisabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.PacificUIDisabled.name(), SharedPropKey.PacificUIDisabled.getBooleanDefault());
		m_pacificAllowGoogleTag = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowGoogleScriptTagInvoker.name(), SharedPropKey.AllowGoogleScriptTagInvoker.getBooleanDefault());
		m_linkPrivacy = PropsUtil.getProperty(sharedProps, SharedPropKey.LinkPrivacy.name(), null);
		m_linkSecurity = PropsUtil.getProperty(sharedProps, SharedPropKey.LinkSecurity.name(), null);
		m_linkTerms = PropsUtil.getProperty(sharedProps, SharedPropKey.LinkTerms.name(), null);
		m_showHelpTips = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.ShowHelpTips.name(), SharedPropKey.ShowHelpTips.getBooleanDefault());
		m_serviceAgreement =PropsUtil.getProperty(sharedProps, SharedPropKey.ServiceAgreement.name(), null);
		m_isSAMLUsingProxy = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsSamlUsingProxy.name(), SharedPropKey.IsSamlUsingProxy.getBooleanDefault());
		m_samlLogoutURL = PropsUtil.getProperty(sharedProps, SharedPropKey.SAMLLogoutURL.name(), null);
		m_AuthComparison = PropsUtil.getProperty(sharedProps, SharedPropKey.AuthComparison.name(), SharedPropKey.AuthComparison.getDefaultValue());
		m_requestSignatureMethod = PropsUtil.getProperty(sharedProps,SharedPropKey.RequestSignatureMethod.name(),SharedPropKey.RequestSignatureMethod.getDefaultValue());
		m_maxStrFields = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxStrFields.name(), SharedPropKey.MaxStrFields.getIntDefault());
		m_maxIntgFields = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxIntgFields.name(), SharedPropKey.MaxIntgFields.getIntDefault());
		m_maxDblFields = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxDblFields.name(), SharedPropKey.MaxDblFields.getIntDefault());
		m_maxTxtFields = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxTxtFields.name(), SharedPropKey.MaxTxtFields.getIntDefault());
		m_maxDateFields = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxDateFields.name(), SharedPropKey.MaxDateFields.getIntDefault());
		m_minConnections = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MinConnections.name(), SharedPropKey.MinConnections.getIntDefault());
		m_maxConnections = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxConnections.name(), SharedPropKey.MaxConnections.getIntDefault());
		// Each of the three pool-time settings is a minute count multiplied by
		// DateUtil.MILLS_IN_MINUTE and stored as a long.
		m_maxInUseTimeMs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxInUseConnTimeMins.name(), SharedPropKey.MaxInUseConnTimeMins.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		m_maxIdleTimeMs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxNotUsedConnTimeMins.name(), SharedPropKey.MaxNotUsedConnTimeMins.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		m_maxLifetimeMs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxConnLifetimeMins.name(), SharedPropKey.MaxConnLifetimeMins.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		m_defaultDateFormat = PropsUtil.getIntProperty(sharedProps, SharedPropKey.DefaultDateFormat.name(), SharedPropKey.DefaultDateFormat.getIntDefault());
		m_maxJSTimeMs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxJSTimeMs.name(), SharedPropKey.MaxJSTimeMs.getIntDefault());
		m_customClassFilter = PropsUtil.getProperty(sharedProps, SharedPropKey.CustomClassFilter.name(), null);
		m_cloudType = PropsUtil.getIntProperty(sharedProps, SharedPropKey.CloudType.name(), SharedPropKey.CloudType.getIntDefault());
		m_isSeedRecordErrorTreatedAsWarning = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.TreatSeedRecordErrorAsWarning.name(), SharedPropKey.TreatSeedRecordErrorAsWarning.getBooleanDefault());
		m_maxRuntimeTriggers = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxRuntimeTriggers.name(), SharedPropKey.MaxRuntimeTriggers.getIntDefault());
		m_maxDelayedTriggers = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxDelayedTriggers.name(), SharedPropKey.MaxDelayedTriggers.getIntDefault());
		m_maxTimeToRunTrigMs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxTimeToRunTrigMS.name(), SharedPropKey.MaxTimeToRunTrigMS.getIntDefault());

		m_CSServiceAccountURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CloudServiceAccountURL.name(), SharedPropKey.CloudServiceAccountURL.getDefaultValue());
		m_CSMeteringURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CloudServiceMeteringURL.name(), SharedPropKey.CloudServiceMeteringURL.getDefaultValue());
		m_PCUserName = PropsUtil.getProperty(sharedProps, SharedPropKey.PacificConsoleUserName.name(),null);
		m_PCPassword = PropsUtil.getProperty(sharedProps, SharedPropKey.PacificConsolePassword.name(),null);
		m_CSInvoiceURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CloudServiceInvoiceURL.name(),null);
		m_CSBillingInfoURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CloudServiceBillingInfoURL.name(),null);
		m_PCURL = PropsUtil.getProperty(sharedProps, SharedPropKey.PacificConsoleURL.name(),null);
		m_maxSearchResults =  PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxSearchResults.name(), SharedPropKey.MaxSearchResults.getIntDefault());
		// The configured string is split only when non-empty; an empty value falls through to the
		// key's default list.
		String timezones = PropsUtil.getProperty(sharedProps, SharedPropKey.TimeZones.name(),SharedPropKey.TimeZones.getDefaultValue());
		// String.split does not trim, so "UTC, GMT" yields "UTC" and " GMT" with a leading space.
		m_timeZonesIDs = (!timezones.isEmpty()) ? timezones.split(",") : SharedPropKey.TimeZones.getDefaultValue().split(",");

		m_subscribeNowURL = PropsUtil.getProperty(sharedProps, SharedPropKey.SubscribeNowURL.name(), null);
		m_maxAlarmThreads = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxAlarmThreads.name(), SharedPropKey.MaxAlarmThreads.getIntDefault());
		m_maxAlarmConnections = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxAlarmConnections.name(), SharedPropKey.MaxAlarmConnections.getIntDefault());
		m_maxRecurrEvents = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxRecurrEvents.name(), SharedPropKey.MaxRecurrEvents.getIntDefault());
		m_isPublicCloud = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsPublicCloud.name(), SharedPropKey.IsPublicCloud.getBooleanDefault());
		m_singleUserMultiTenantEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsSingleUserMultiTenantEnabled.name(), SharedPropKey.IsSingleUserMultiTenantEnabled.getBooleanDefault());
		m_maxChartCols = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxChartCols.name(), SharedPropKey.MaxChartCols.getIntDefault());
		// The minute value is raised to at least 30 before conversion: 10 becomes 30, 45 stays 45,
		// then it is multiplied by DateUtil.MILLS_IN_MINUTE.
		m_unloadCustAfterMs = Math.max(30 , PropsUtil.getIntProperty(sharedProps, SharedPropKey.UnloadCustAfterMins.name(), SharedPropKey.UnloadCustAfterMins.getIntDefault())) * DateUtil.MILLS_IN_MINUTE;
		m_titleTemplate = PropsUtil.getProperty(sharedProps, SharedPropKey.TitleTemplate.name(), SharedPropKey.TitleTemplate.getDefaultValue());
		// Both SQL lists come from a plain comma split of the configured or default string, so
		// spacing and empty entries between commas are kept as they are.
		m_sqlKeyWords = PropsUtil.getProperty(sharedProps, SharedPropKey.SQLKeywords.name(), SharedPropKey.SQLKeywords.getDefaultValue()).split(",");
		m_sqlSpecialChars = PropsUtil.getProperty(sharedProps, SharedPropKey.SQLSpecialChars.name(), SharedPropKey.SQLSpecialChars.getDefaultValue()).split(",");
		m_maxExportRows = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxExportRows.name(), SharedPropKey.MaxExportRows.getIntDefault());
		m_maxLoopItems = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxLoopItems.name(), SharedPropKey.MaxLoopItems.getIntDefault());
		m_maxFilters = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxFilters.name(), SharedPropKey.MaxFilters.getIntDefault());
		m_maxSearches = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxSearches.name(), SharedPropKey.MaxSearches.getIntDefault());
		m_maxFormulaSize = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxFormulaSize.name(), SharedPropKey.MaxFormulaSize.getIntDefault());
		m_JSOptimizationLevel = PropsUtil.getIntProperty(sharedProps, SharedPropKey.JSOptimizationLevel.name(), SharedPropKey.JSOptimizationLevel.getIntDefault());
		m_gettingStartedEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.GettingStartedEnabled.name(), SharedPropKey.GettingStartedEnabled.getBooleanDefault());
		m_minRecursType = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MinRecursType.name(), SharedPropKey.MinRecursType.getIntDefault());
		m_maxHTTPParamLength = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxHTTPParamLength.name(), SharedPropKey.MaxHTTPParamLength.getIntDefault());
		m_customAuthClass = PropsUtil.getProperty(sharedProps, SharedPropKey.CustomAuthClass.name(), null);
		m_externalUserManagerClass = PropsUtil.getProperty(sharedProps, SharedPropKey.ExternalUserManager.name(), null);
		m_inactiveSessionExpireMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.InactiveSessionExpireMins.name(), SharedPropKey.InactiveSessionExpireMins.getIntDefault());
		m_loginSessionExpireMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.LoginSessionExpireMins.name(), SharedPropKey.LoginSessionExpireMins.getIntDefault()); 
		m_maxAjaxPerSession = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxAjaxPerSession.name(), SharedPropKey.MaxAjaxPerSession.getIntDefault());
		// StatsCollect and StatusCheck are minute counts converted to milliseconds;
		// WebProxyStatusCheck on the following line is a second count converted with
		// DateUtil.MILLS_IN_SECOND.
		m_statsCollect = PropsUtil.getIntProperty(sharedProps, SharedPropKey.StatsCollect.name(), SharedPropKey.StatsCollect.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		m_statusCheck = PropsUtil.getIntProperty(sharedProps, SharedPropKey.StatusCheck.name(), SharedPropKey.StatusCheck.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		m_webProxyStatusCheck = PropsUtil.getIntProperty(sharedProps, SharedPropKey.WebProxyStatusCheck.name(), SharedPropKey.WebProxyStatusCheck.getIntDefault()) * DateUtil.MILLS_IN_SECOND;
		m_maxBatchSize = PropsUtil.getIntProperty(sharedProps, SharedPropKey.NextIDBatchSize.name(), SharedPropKey.NextIDBatchSize.getIntDefault());
		m_maxListTotals = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxListTotals.name(), SharedPropKey.MaxListTotals.getIntDefault());
		m_progressIDServerHost = PropsUtil.getProperty(sharedProps, SharedPropKey.ProgressIDServerHost.name(), null);
		m_progressIDAuthUserId = PropsUtil.getProperty(sharedProps, SharedPropKey.ProgressIdAuthUserId.name(), "");
		m_progressIdAuthPassword = PropsUtil.getProperty(sharedProps, SharedPropKey.ProgressIdAuthPassword.name(), "");
		m_defaultLangCode = PropsUtil.getProperty(sharedProps, SharedPropKey.DefaultLangCode.name(), SharedPropKey.DefaultLangCode.getDefaultValue());
		// Split on commas without trimming; getAdditionalLangCodes indexes into this array with a
		// bounds check.
		m_additionalLangCodes = PropsUtil.getProperty(sharedProps, SharedPropKey.AdditionalLangCode.name(), SharedPropKey.AdditionalLangCode.getDefaultValue()).split(",");
		m_purgeAfterDays = PropsUtil.getIntProperty(sharedProps, SharedPropKey.PurgeAfterDays.name(), SharedPropKey.PurgeAfterDays.getIntDefault());
		// Stored in milliseconds even though the key and field speak of minutes.
		m_meteringUploadIntervalInMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MeteringUploadIntervalInMins.name(), SharedPropKey.MeteringUploadIntervalInMins.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;

		// Read in kilobytes and capped in the next step before the byte conversion.
		int maxFileSizeKB = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxFileSizeKB.name(), SharedPropKey.MaxFileSizeKB.getIntDefault());
		// The cap keeps the product inside int range: 2097151 * 1024 = 2,147,482,624, below
		// Integer.MAX_VALUE; a setting of 100 stores 102,400 bytes.
		m_maxFileSize = Math.min(2097151, maxFileSizeKB) * 1024;

		m_maxQueryLength = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxQueryLength.name(), SharedPropKey.MaxQueryLength.getIntDefault());
		m_idpId = PropsUtil.getProperty(sharedProps, SharedPropKey.IdPId.name(), null);
		m_spId = PropsUtil.getProperty(sharedProps, SharedPropKey.SPId.name(), null);
		m_idpMetadataFile = PropsUtil.getProperty(sharedProps, SharedPropKey.IdPMetadataFile.name(), null);
		m_spMetadataFile = PropsUtil.getProperty(sharedProps, SharedPropKey.SPMetadataFile.name(), null);
		m_attributeMap = PropsUtil.getProperty(sharedProps, SharedPropKey.AttributeMap.name(), null);
		m_spKeystoreFile = PropsUtil.getProperty(sharedProps, SharedPropKey.SPKeyStoreFile.name(), null);
		m_spKeystorePassword = PropsUtil.getProperty(sharedProps, SharedPropKey.SPKeyStorePassword.name(), null);
		m_spKeystoreAlias = PropsUtil.getProperty(sharedProps, SharedPropKey.SPKeyStoreAlias.name(), null);
		m_assertionConsumerIndex  = PropsUtil.getIntProperty(sharedProps, SharedPropKey.AssertionConsumerIndex.name(), SharedPropKey.AssertionConsumerIndex.getIntDefault());
		// Minutes multiplied by DateUtil.MILLS_IN_MINUTE, giving milliseconds in a long.
		m_maxTransactionTime = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxTransactionTime.name(), SharedPropKey.MaxTransactionTime.getIntDefault()) * DateUtil.MILLS_IN_MINUTE;
		// The upper limit is read first and used as the fallback for the length, so an absent
		// MaxDbLongStrLength simply equals the limit.
		m_maxDBLongStrLengthUpperLimit = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxDBLongStrLengthUpperLimit.name(), SharedPropKey.MaxDBLongStrLengthUpperLimit.getIntDefault());    
		int maxDBLongStrLength = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxDbLongStrLength.name(), m_maxDBLongStrLengthUpperLimit);
		// With a limit of 4000 and a configured length of 10000 the stored length is 4000; a
		// configured 2000 stays 2000.
		m_maxDBLongStrLength = Math.min(m_maxDBLongStrLengthUpperLimit, maxDBLongStrLength);
		m_useZipSearch = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.UseZipSearch.name(), SharedPropKey.UseZipSearch.getBooleanDefault());
		// DefaultAuthType must be read before APIAuth because it is APIAuth's fallback.
		m_defaultAuthType = PropsUtil.getProperty(sharedProps, SharedPropKey.DefaultAuthType.name(), SharedPropKey.DefaultAuthType.getDefaultValue());
		m_APIAuth = PropsUtil.getProperty(sharedProps, SharedPropKey.APIAuth.name(), m_defaultAuthType);
		m_authOverrideAtCustomer = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AuthOverrideAtCustomer.name(), SharedPropKey.AuthOverrideAtCustomer.getBooleanDefault());
		m_purgeRecordsBatchSize = PropsUtil.getIntProperty(sharedProps, SharedPropKey.PurgeRecordsBatchSize.name(), SharedPropKey.PurgeRecordsBatchSize.getIntDefault());
		m_googleUserName = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleUserName.name(), SharedPropKey.GoogleUserName.getDefaultValue());
		m_googleRefreshToken = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleRefreshToken.name(), SharedPropKey.GoogleRefreshToken.getDefaultValue());
		m_googleClientId = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleClientId.name(), SharedPropKey.GoogleClientId.getDefaultValue());
		m_googleClientSecret = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleClientSecretKey.name(), SharedPropKey.GoogleClientSecretKey.getDefaultValue());
		// The fallback repeats m_systemName twice and appends "-1"; a system name "X" gives
		// "X-X-1", so SystemName must be read before this line.
		m_googleApplicationName = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleApplicationName.name(), m_systemName + "-" + m_systemName + "-1");
		m_allowPreReadTriggers = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowPreReadTriggers.name(), SharedPropKey.AllowPreReadTriggers.getBooleanDefault());
		m_analyticsLogEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AnalyticsLogEnabled.name(), SharedPropKey.AnalyticsLogEnabled.getBooleanDefault());
		m_analyticsLogLocation = PropsUtil.getProperty(sharedProps, SharedPropKey.AnalyticsLogLocation.name(), SharedPropKey.AnalyticsLogLocation.getDefaultValue());
		m_marketplaceURL = PropsUtil.getProperty(sharedProps, SharedPropKey.MarketplaceURL.name(), null);
		m_marketplaceFreeTrialURL = PropsUtil.getProperty(sharedProps, SharedPropKey.MarketplaceFreeTrialURL.name(), null);
		m_googleAnalyticsId = PropsUtil.getProperty(sharedProps, SharedPropKey.GoogleAnalyticsId.name(), SharedPropKey.GoogleAnalyticsId.getDefaultValue());
		m_allowMultipleRestSessions = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowMultipleRestSessions.name(), SharedPropKey.AllowMultipleRestSessions.getBooleanDefault()); 
		m_progressDataServiceCORSHost = PropsUtil.getProperty(sharedProps, SharedPropKey.ProgressDataServiceCORSHost.name(), SharedPropKey.ProgressDataServiceCORSHost.getDefaultValue());
		m_allowClassicUIForNewTenants = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowClassicUIForNewTenants.name(), SharedPropKey.AllowClassicUIForNewTenants.getBooleanDefault());
		m_disableNUIBanner = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.DisableNUIBanner.name(), SharedPropKey.DisableNUIBanner.getBooleanDefault());
		m_enableNUIForAll = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.EnableNUIForAll.name(), SharedPropKey.EnableNUIForAll.getBooleanDefault());
		m_pdfFontFamily = PropsUtil.getProperty(sharedProps, SharedPropKey.PdfFontFamily.name(), SharedPropKey.PdfFontFamily.getDefaultValue());
		m_includeShortCutIcons = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IncludeShortCutIcons.name(), SharedPropKey.IncludeShortCutIcons.getBooleanDefault());
		m_msTileIconBGColor= PropsUtil.getProperty(sharedProps, SharedPropKey.MSTileIconBGColor.name(), SharedPropKey.MSTileIconBGColor.getDefaultValue());
		// Read with getLongProperty and a long default, unlike m_maxSeedRecords on the next line,
		// which is read as an int and widened.
		m_pdfExportMaxRecords = PropsUtil.getLongProperty(sharedProps, SharedPropKey.PDFExportMaxRecords.name(), SharedPropKey.PDFExportMaxRecords.getLongDefault());
		m_maxSeedRecords = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxSeedRecords.name(), SharedPropKey.MaxSeedRecords.getIntDefault());
		m_videosWebinarsURL = PropsUtil.getProperty(sharedProps, SharedPropKey.VideosWebinarsURL.name(), SharedPropKey.VideosWebinarsURL.getDefaultValue());
		m_createNewAppVideoURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CreateNewAppVideoURL.name(), SharedPropKey.CreateNewAppVideoURL.getDefaultValue());
		m_customizeAppVideoURL = PropsUtil.getProperty(sharedProps, SharedPropKey.CustomizeAppVideoURL.name(), SharedPropKey.CustomizeAppVideoURL.getDefaultValue());
		m_shareYouAppVideoURL = PropsUtil.getProperty(sharedProps, SharedPropKey.ShareYouAppVideoURL.name(), SharedPropKey.ShareYouAppVideoURL.getDefaultValue());
		m_navAppVideoURL = PropsUtil.getProperty(sharedProps, SharedPropKey.NavAppVideoURL.name(), SharedPropKey.NavAppVideoURL.getDefaultValue());
		// These credential and location keys are read without a fallback argument.
		m_IdpLoginUsername = PropsUtil.getProperty(sharedProps, SharedPropKey.TestProgressId.name());
		m_IdpLoginPassword = PropsUtil.getProperty(sharedProps, SharedPropKey.TestProgressIdPassword.name());
		m_licenseKeyLocation = PropsUtil.getProperty(sharedProps, SharedPropKey.LicenseKeyLocation.name());
		m_appInstallOverridesChanges = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AppInstallOverridesChanges.name(), SharedPropKey.AppInstallOverridesChanges.getBooleanDefault());
		m_tabularReportLayeringLimit = PropsUtil.getIntProperty(sharedProps, SharedPropKey.TabularReportLayeringLimit.name(), SharedPropKey.TabularReportLayeringLimit.getIntDefault());
		m_activeDirectoryAccountPassword =  PropsUtil.getProperty(sharedProps, SharedPropKey.KerberosPassword.name());
		m_activeDIrectoryAccountUsername = PropsUtil.getProperty(sharedProps, SharedPropKey.KerberosUsername.name());
		m_windowsDomainController = PropsUtil.getProperty(sharedProps, SharedPropKey.KerberosDomainController.name());
		m_windowsDomainName = PropsUtil.getProperty(sharedProps, SharedPropKey.KerberosDomainName.name());
		m_windowsAuthDebug = PropsUtil.getProperty(sharedProps, SharedPropKey.KerberosDebug.name(), SharedPropKey.KerberosDebug.getDefaultValue());
		m_securityLevel = PropsUtil.getIntProperty(sharedProps, SharedPropKey.SecurityLevel.name(), SharedPropKey.SecurityLevel.getIntDefault());
		m_expirationPolicy = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ExpirationPolicy.name(), SharedPropKey.ExpirationPolicy.getIntDefault());
		m_allowAdminLessTenant = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.AllowAdminLessTenant.name(), SharedPropKey.AllowAdminLessTenant.getBooleanDefault());
		m_supportRemoteDbObjs = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportRemoteDatabase.name(), SharedPropKey.SupportRemoteDatabase.getBooleanDefault());

		// Read as a long and clamped in the next step.
		long maxSyncImportFileSize = PropsUtil.getLongProperty(sharedProps, SharedPropKey.MaxSyncImportFileSize.name(), SharedPropKey.MaxSyncImportFileSize.getLongDefault());
		// Bounded to 20480 through FileUtil.ONE_MB: 10000 becomes 20480, and a value above ONE_MB
		// becomes ONE_MB.
		m_maxSyncImportFileSize = Math.max(20480, Math.min(maxSyncImportFileSize, FileUtil.ONE_MB));

		m_maxRecordsAllowedInReporting = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxRecordsAllowedInReporting.name(), SharedPropKey.MaxRecordsAllowedInReporting.getIntDefault());
		m_custWeight = PropsUtil.getIntProperty(sharedProps, SharedPropKey.CustWeight.name(), SharedPropKey.CustWeight.getIntDefault());
		m_masterCloudStorageType = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MasterCloudStorageType.name(), SharedPropKey.MasterCloudStorageType.getIntDefault());
		m_masterCloudStorageDir = PropsUtil.getProperty(sharedProps, SharedPropKey.MasterCloudStorageDir.name(), null);
		m_masterCloudStorageUser = PropsUtil.getProperty(sharedProps, SharedPropKey.MasterCloudStorageUser.name(), null);
		m_masterCloudStoragePassword = PropsUtil.getProperty(sharedProps, SharedPropKey.MasterCloudStoragePassword.name(), null);
		m_retrySleepTimeInMillis = PropsUtil.getIntProperty(sharedProps, SharedPropKey.RetryTaskTime.name(), SharedPropKey.RetryTaskTime.getIntDefault());
		// Minutes, converted to milliseconds and narrowed to int in the next step.
		int maxRetryTimeOutInMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxHttpRetryTimeoutInMins.name(), SharedPropKey.MaxHttpRetryTimeoutInMins.getIntDefault()); 
		m_maxRetryTimeOutInMillis = (int) (maxRetryTimeOutInMins * DateUtil.MILLS_IN_MINUTE);

		// HTTPReadTimeOut is read without a fallback argument, unlike the connect timeout after
		// it.
		m_httpReadTimeOut = PropsUtil.getIntProperty(sharedProps, SharedPropKey.HTTPReadTimeOut.name());
		m_httpConnectTimeOut = PropsUtil.getIntProperty(sharedProps, SharedPropKey.HTTPConnectTimeOut.name(), SharedPropKey.HTTPConnectTimeOut.getIntDefault());
		// The connect timeout for the m_nginx settings defaults to the HTTP connect timeout read
		// just above, so that read must come first.
		m_nginxConnectTimeout = PropsUtil.getIntProperty(sharedProps, SharedPropKey.NginxConnectTimeout.name(), m_httpConnectTimeOut);
		m_nginxReadTimeout = PropsUtil.getIntProperty(sharedProps, SharedPropKey.NginxReadTimeout.name(), SharedPropKey.NginxReadTimeout.getIntDefault());

		m_imageWidthForLaptop = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ImageWidthFormFactorLaptop.name(), SharedPropKey.ImageWidthFormFactorLaptop.getIntDefault());
		m_imageWidthForTab = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ImageWidthFormFactorTab.name(), SharedPropKey.ImageWidthFormFactorTab.getIntDefault());
		m_imageWidthForMobile = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ImageWidthFormFactorMobile.name(), SharedPropKey.ImageWidthFormFactorMobile.getIntDefault());
		m_imageWidthForThumbnail = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ImageWidthThumbnail.name(), SharedPropKey.ImageWidthThumbnail.getIntDefault());
		m_isPDFAnnotationEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsPDFAnnotationEnabled.name(), SharedPropKey.IsPDFAnnotationEnabled.getBooleanDefault());
		m_isAsposePDFParserEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsAsposePDFParserEnabled.name(), SharedPropKey.IsAsposePDFParserEnabled.getBooleanDefault());
		m_isAsposeDocParserEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsAsposeDocParserEnabled.name(), SharedPropKey.IsAsposeDocParserEnabled.getBooleanDefault());
		m_isAsposeDocxParserEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsAsposeDocxParserEnabled.name(), SharedPropKey.IsAsposeDocxParserEnabled.getBooleanDefault());
		m_isDocFileAllowed= PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsDocFileAllowed.name(), SharedPropKey.IsDocFileAllowed.getBooleanDefault());
		m_isOEServiceSupported = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportOEService.name(), SharedPropKey.SupportOEService.getBooleanDefault());
        m_isD2CSupported = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportDataDirectCloud.name(), SharedPropKey.SupportDataDirectCloud.getBooleanDefault());
        m_isProgressDataCatalogSupported=PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportProgressDataCatalog.name(), SharedPropKey.SupportProgressDataCatalog.getBooleanDefault());
        m_isCorticonSupported=PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SupportCorticonService.name(), SharedPropKey.SupportCorticonService.getBooleanDefault());

		m_mailSenderValidation = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.ValidateMailSender.name(), SharedPropKey.ValidateMailSender.getBooleanDefault());

		m_internalCommsMaxConnections = PropsUtil.getIntProperty(sharedProps, SharedPropKey.InternalCommsMaxConnections.name(), SharedPropKey.InternalCommsMaxConnections.getIntDefault());
		m_internalCommsMaxPerRoute = PropsUtil.getIntProperty(sharedProps, SharedPropKey.InternalCommsMaxPerRoute.name(), SharedPropKey.InternalCommsMaxPerRoute.getIntDefault());
		m_internalCommsHTTPTimeOut = PropsUtil.getIntProperty(sharedProps, SharedPropKey.InternalCommsHTTPTimeOut.name(), SharedPropKey.InternalCommsHTTPTimeOut.getIntDefault());
		m_proxyCommsMaxConnections = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ProxyCommsMaxConnections.name(), SharedPropKey.ProxyCommsMaxConnections.getIntDefault());
		m_proxyCommsMaxPerRoute = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ProxyCommsMaxPerRoute.name(), SharedPropKey.ProxyCommsMaxPerRoute.getIntDefault());
		m_proxyCommsHTTPTimeOut = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ProxyCommsHTTPTimeOut.name(), SharedPropKey.ProxyCommsHTTPTimeOut.getIntDefault());

		m_passwordActivationContextExpiry = PropsUtil.getIntProperty(sharedProps, SharedPropKey.PasswordActivationLinkExpiry.name(), SharedPropKey.PasswordActivationLinkExpiry.getIntDefault());

		// Zero or negative expiry is not kept; the key's default replaces it, for example -1 or 0
		// both become the default.
		if(m_passwordActivationContextExpiry <= 0) {
			m_passwordActivationContextExpiry = SharedPropKey.PasswordActivationLinkExpiry.getIntDefault();
		}

		m_passwordNewUserActivationContextExpiry = PropsUtil.getIntProperty(sharedProps, SharedPropKey.NewUserPasswordActivationLinkExpiry.name(), SharedPropKey.NewUserPasswordActivationLinkExpiry.getIntDefault());

		// Same rule for new-user activation links: a non-positive value is replaced by the key
		// default.
		if(m_passwordNewUserActivationContextExpiry <= 0) {
			m_passwordNewUserActivationContextExpiry = SharedPropKey.NewUserPasswordActivationLinkExpiry.getIntDefault();
		}

		// The fallback here comes from UITemplates.UI_TEMPLATE_MODERN_VERTICAL rather than from
		// the SharedPropKey constant.
		m_defaultBlueprintType = PropsUtil.getIntProperty(sharedProps, SharedPropKey.DefaultUIBlueprint.name(), UITemplates.UI_TEMPLATE_MODERN_VERTICAL.getType());
		m_httpConnKeepAliveTimeout = PropsUtil.getIntProperty(sharedProps, SharedPropKey.HttpConnKeepAliveTimeout.name(), SharedPropKey.HttpConnKeepAliveTimeout.getIntDefault());
		m_httpConnKeepAliveMaxReq = PropsUtil.getIntProperty(sharedProps, SharedPropKey.HttpConnKeepAliveMaxReq.name(), SharedPropKey.HttpConnKeepAliveMaxReq.getIntDefault());
		m_isPortalSSOEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.isPortalSSOEnabled.name(), SharedPropKey.isPortalSSOEnabled.getBooleanDefault());
		m_isCdnForNewUiEnabled = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.UseCdnForNewUI.name(), SharedPropKey.UseCdnForNewUI.getBooleanDefault());

		// The four CDN URLs are read only when the flag is on; when it is off they stay null
		// whatever the Properties contain.
		if(m_isCdnForNewUiEnabled) {
			m_KendoCdnUrl = PropsUtil.getProperty(sharedProps, SharedPropKey.KendoCdn.name(), null);
			m_BootstrapCdnUrl = PropsUtil.getProperty(sharedProps, SharedPropKey.BootstrapCdn.name(), null);
			m_FontAwesomeCdnUrl = PropsUtil.getProperty(sharedProps, SharedPropKey.FontAwesomeCdn.name(), null);
			m_LatoFontCdnUrl = PropsUtil.getProperty(sharedProps, SharedPropKey.LatoFontCdn.name(), null);
		}	

		m_searchJobSchedulerTimeInterval =  PropsUtil.getLongProperty(sharedProps, SharedPropKey.searchJobSchedulerTimeInterval.name(), SharedPropKey.searchJobSchedulerTimeInterval.getLongDefault());
		m_internalCommsIdleTimeForCleanup = PropsUtil.getIntProperty(sharedProps, SharedPropKey.InternalCommsIdleTimeForCleanup.name(), SharedPropKey.InternalCommsIdleTimeForCleanup.getIntDefault());
		m_proxyCommsIdleTimeForCleanup = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ProxyCommsIdleTimeForCleanup.name(), SharedPropKey.ProxyCommsIdleTimeForCleanup.getIntDefault());
		// With no enablePD4MLDebug value, this flag follows m_showDebugInfo, which was read at the
		// top of the constructor.
		m_enablePD4MLDebug = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.enablePD4MLDebug.name(), m_showDebugInfo);
		m_debugDBConnections = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.RB_DEBUG_DBCONNECTIONS.name(), SharedPropKey.RB_DEBUG_DBCONNECTIONS.getBooleanDefault()); 
		m_debugTransactions = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.RB_DEBUG_TRANSACTIONS.name(), SharedPropKey.RB_DEBUG_TRANSACTIONS.getBooleanDefault());

		m_mailSenderValidationCutoffDate = PropsUtil.getProperty(sharedProps, SharedPropKey.MailSenderValidationCutoffDate.name(), SharedPropKey.MailSenderValidationCutoffDate.getDefaultValue());
		m_oldSecurityCustIds = PropsUtil.getProperty(sharedProps, SharedPropKey.OldSecurityCustIds.name(), SharedPropKey.OldSecurityCustIds.getDefaultValue());
		m_noNewUIBannerCustIDs = PropsUtil.getProperty(sharedProps, SharedPropKey.NoNewUIBannerCustIDs.name(), SharedPropKey.NoNewUIBannerCustIDs.getDefaultValue());
		m_nuiRevisedGridControl = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.nuiRevisedGridControl.name(), SharedPropKey.nuiRevisedGridControl.getBooleanDefault());

		m_tomcatPoolInterceptors = PropsUtil.getProperty(sharedProps, SharedPropKey.TomcatPoolInterceptors.name(), SharedPropKey.TomcatPoolInterceptors.getDefaultValue());
		m_customValdiationViaAPI = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.CustomValidationViaAPI.name(), SharedPropKey.CustomValidationViaAPI.getBooleanDefault());
		m_CheckLoginURL = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.CheckLoginURL.name(), SharedPropKey.CheckLoginURL.getBooleanDefault());

		m_ExpirationDays = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ExpirationDays.name(), SharedPropKey.ExpirationDays.getIntDefault());
		m_LogFormat = PropsUtil.getProperty(sharedProps, SharedPropKey.LogFormat.name(), SharedPropKey.LogFormat.getDefaultValue());
		m_LogFileSize = PropsUtil.getProperty(sharedProps, SharedPropKey.LogFileSize.name(), SharedPropKey.LogFileSize.getDefaultValue());
		m_MaxBackupIndex = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxBackupIndex.name(), SharedPropKey.MaxBackupIndex.getIntDefault());
		m_EventCheckMins = PropsUtil.getIntProperty(sharedProps, SharedPropKey.EventCheckMins.name(), SharedPropKey.EventCheckMins.getIntDefault());
		m_MaxSystemBackups = PropsUtil.getIntProperty(sharedProps, SharedPropKey.MaxSystemBackups.name(), SharedPropKey.MaxSystemBackups.getIntDefault()); 
		m_CleanupDays = PropsUtil.getIntProperty(sharedProps, SharedPropKey.CleanupDays.name(), SharedPropKey.CleanupDays.getIntDefault());
		m_BatchJobsExecutorThreadCount = PropsUtil.getIntProperty(sharedProps, SharedPropKey.BatchJobsExecutorThreadCount.name(), SharedPropKey.BatchJobsExecutorThreadCount.getIntDefault());
		m_DelayedTriggersExecutorThreadCount = PropsUtil.getIntProperty(sharedProps, SharedPropKey.DelayedTriggersExecutorThreadCount.name(), SharedPropKey.DelayedTriggersExecutorThreadCount.getIntDefault());
		m_ImportJobsExecutorThreadCount = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ImportJobsExecutorThreadCount.name(), SharedPropKey.ImportJobsExecutorThreadCount.getIntDefault());
		m_IndexChangeSyncDelaySecs = PropsUtil.getIntProperty(sharedProps, SharedPropKey.IndexChangeSyncDelaySecs.name(), SharedPropKey.IndexChangeSyncDelaySecs.getIntDefault());
		m_LockTimeoutSec = PropsUtil.getIntProperty(sharedProps, SharedPropKey.LockTimeoutSec.name(), SharedPropKey.LockTimeoutSec.getIntDefault());
		m_RAMBufferMB = PropsUtil.getIntProperty(sharedProps, SharedPropKey.RAMBufferMB.name(), SharedPropKey.RAMBufferMB.getIntDefault());
		m_CloseAfterMin = PropsUtil.getIntProperty(sharedProps, SharedPropKey.CloseAfterMin.name(), SharedPropKey.CloseAfterMin.getIntDefault());
		m_ResourcesCheck = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ResourcesCheck.name(), SharedPropKey.ResourcesCheck.getIntDefault());
		m_resourceDrainingTimeout =  PropsUtil.getIntProperty(sharedProps, SharedPropKey.ResourceDrainingTimeout.name(), SharedPropKey.ResourceDrainingTimeout.getIntDefault());
		m_sysRepGeneration = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.SysRepGeneration.name(), SharedPropKey.SysRepGeneration.getBooleanDefault());
		m_chartAlgo = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ChartAlgo.name(), SharedPropKey.ChartAlgo.getIntDefault());
		m_chartAlgoBatchSize = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ChartAlgoBatchSize.name(), SharedPropKey.ChartAlgoBatchSize.getIntDefault());
		m_viewAlgo = PropsUtil.getIntProperty(sharedProps, SharedPropKey.ListViewAlgo.name(), SharedPropKey.ListViewAlgo.getIntDefault());
		m_isDBLayerChartRuntime = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.IsDBLayerChartRuntimeEnabled.name(), SharedPropKey.IsDBLayerChartRuntimeEnabled.getBooleanDefault());
		m_enableElasticsearch = PropsUtil.getBoolProperty(sharedProps, SharedPropKey.EnableElasticsearch.name(), SharedPropKey.EnableElasticsearch.getBooleanDefault());
		// The only lookup that uses a string literal as the key; a rename in SharedPropKey would
		// not affect it.
		m_elasticHost1 = PropsUtil.getProperty(sharedProps, "ElasticHost1", "localhost");
	}

	public boolean isDBLayerChartRuntimeEnabled() {return m_isDBLayerChartRuntime;}

	/**
	 * Returns the stored value when it is 0 or 1; any other value, such as 7 or -1, falls out of
	 * the switch, is overwritten with 1, and 1 is returned, so later calls take the switch path.
	 */
	public int getChartAlgo() {
		switch(m_chartAlgo) {
			case 0:
			case 1:
				return m_chartAlgo;
		}
		// This write is one of three places outside the constructor that change a field.
		m_chartAlgo =  1;
		return 1;
	}

	/**
	 * Clamps the stored batch size on every call: first raised to at least the key default, then
	 * lowered to at most SharedProps.getMaxReqsInQuery(), and the result is stored.
	 */
	public int getChartAlgoBatchSize() {
		m_chartAlgoBatchSize = Math.max(SharedPropKey.ChartAlgoBatchSize.getIntDefault(), m_chartAlgoBatchSize);
		// The upper bound is applied last, so it wins over the lower one: with a key default of
		// 100, a stored 50 and an upper bound of 80, the value goes 50 to 100 to 80.
		m_chartAlgoBatchSize = Math.min(m_chartAlgoBatchSize, SharedProps.getMaxReqsInQuery());
		return m_chartAlgoBatchSize;
	}

	/**
	 * Same normalization as getChartAlgo: 0 and 1 pass through, and any other stored value is
	 * replaced by 1, written back and returned.
	 */
	public int getViewAlgo() {
		switch(m_viewAlgo) {
		case 0: case 1:
			return m_viewAlgo;
		}
		m_viewAlgo = 1;
		return 1;
	}

	public boolean showDebugInfo() {return m_showDebugInfo;}
	public boolean skipSendingEmails() {return m_skipSendingEmails;}
	public boolean useDocxHelp() {return m_useDocxHelp;}
	public boolean hideHtmlEditorMenu() {return m_hideHtmlEditorMenu;}
	public String getNewOnlineHelpBaseUrl() {return m_newOnlineHelpBaseUrl;}
	public String getHtmlEditorButtonRow1() {return m_htmlEditorButtonRow1;}
	public String getHtmlEditorButtonRow2() {return m_htmlEditorButtonRow2;}
	public String getActiveDirectoryAccountUsername() {return m_activeDIrectoryAccountUsername;}
	public String getActiveDirectoryAccountPassword() {return m_activeDirectoryAccountPassword;}
	public String getWindowsDomainController() {return m_windowsDomainController;}
	public String getWindowsDomainName() {return m_windowsDomainName;}
	public String getWindowsAuthDebug() {return m_windowsAuthDebug;}
	public String getWebSiteURL() {return m_webSiteURL;}
	public String getFastTrackPageURL() {return m_rbFastTrackURL;}
	public String getCommunityURL() {return m_forumURL;}
	public String getSupportURL() {return m_supportURL;}
	public String getSupportTicketURL() {return m_supportTicketURL;}
	public String getCopyright() {return m_copyright;}
	public String getSystemName() {return m_systemName;}
	/**
	 * Returns the stored array itself, so a caller that changes an element changes what every
	 * later reader sees; the other array getters behave the same way.
	 */
	public String[] getEncodings() {return m_encodings;}
	/**
	 * Assumes the tokenized list has at least one entry; an empty array would make this index
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public String getDefaultEncoding() {return m_encodings[0];}
	/**
	 * Element 0 of the email encoding list, with the same non-empty precondition as
	 * getDefaultEncoding.
	 */
	public String getDefaultEMailEncoding() {return email_encodings[0];}
	public String[] getEMailEncodings() {return email_encodings;}
	public String getHostName() {return m_hostName;}
	public String getAdminEmail() {return m_adminEmail;}
	/**
	 * Already in milliseconds and already clamped to 10 to 180 minutes' worth by the constructor.
	 */
	public long getCleanupMs() {return m_cleanupMs;}
	public int getMaxReqsInQuery() {return m_maxReqsInQuery;}
	public int getStorageUsageLimitForBkp() {return m_storageUsageLimitForBkp;}
	/**
	 * Always within 2 to 10, as clamped in the constructor.
	 */
	public int getD2CConnPoolSize() {return m_D2CConnPoolSize;}
	/**
	 * Always within 1 to 5 minutes, as clamped in the constructor.
	 */
	public int getD2CConnIdleTimeinMins() {return m_D2CConnIdleTimeInMins;}
	public int getMaxNoOfBackupsPerMonth() {return m_maxBkupsPerMonth;}
	public boolean allowLegacyHeaderFooter() {return m_allowLegacyHeaderFooter;}
	public String getLegacyHeaderFooterAllowedBefore() {return m_LegacyHeaderFooterAllowedBefore;}
	public int getMaxCachedEntities() {return m_maxCachedEntities;}
	public boolean applyNewTheming() {return m_applyNewTheming;}
	public boolean isExperimentalFeature() {return m_experimentalFeature;}
	public boolean isOutputPerformance() {return m_outputPerformance;}
	public boolean isSupportAccessSecurityEnabled() {return m_supportAccessSecurity;}
	public String getmailHost() {return m_mailHost;}
	public String getMailPassword() {return m_mailPassword;}
	public boolean allowEmailOverrideAtCustomer() {return m_emailSettingsOverrideAtCust;}
	public int getmailPort() {return m_mailPort;}
	/**
	 * One of SSL or the method getFromCode returned for the integer form of MailUseSSL.
	 */
	public EmailSecureConnectionMethod getEmailSecureConnMethod() {return m_emailSecureConnMethod;}
	/**
	 * Returns the caller's defaultVal whenever CommonUtil.isNull reports the stored user as null;
	 * otherwise the configured user.
	 */
	public String getmailUser(String defaultVal) {if(CommonUtil.isNull(m_mailUser)) {return defaultVal;}return m_mailUser;}
	/**
	 * Same fallback pattern as getmailUser, applied to the auto-reply address.
	 */
	public String getautoReplyAddr(String defaultVal) {if(CommonUtil.isNull(m_autoReplyAddr)) {return defaultVal;}	return m_autoReplyAddr;}
	/**
	 * Bytes, not kilobytes; the constructor already multiplied by 1024.
	 */
	public int getmaxAttachmentSize() {return m_maxAttachmentSize;}
	public int getmaxEmailBody() {return m_maxEmailBody;}
	public int getmaxEmailAttachmentsCount() {return m_maxEmailAttachmentsCount;}
	public boolean pacificUIDisabled() {return m_pacificUIDisabled;}
	public boolean pacificAllowGoogleTag() {return m_pacificAllowGoogleTag;}
	public String getLinkPrivacy() {return m_linkPrivacy;}
	public String getLinkSecurity() {return m_linkSecurity;}
	public String getLinkTerms() {return m_linkTerms;}
	public boolean showHelpTips() {return m_showHelpTips;}
	public String getServiceAgreement() {return m_serviceAgreement;}
	public boolean isSAMLUsingProxy() {return m_isSAMLUsingProxy;}
	public int getMailTimeoutSec() {return m_mailTimeoutSec;}
	/**
	 * May equal the admin address when no EmergencyAddress was configured.
	 */
	public String getEmergencyAddr() {return m_emergencyAddr;}
	public int getMaxStrFields() {return m_maxStrFields;}
	public int getMaxIntgFields() {return m_maxIntgFields;}
	public int getMaxDblFields() {return m_maxDblFields;}
	public int getMaxTxtFields() {return m_maxTxtFields;}
	public int getMaxDateFields() {return m_maxDateFields;}
	public int getMinConnections() {return m_minConnections;}
	public int getMaxConnections() {return m_maxConnections;}
	/**
	 * Milliseconds; the three connection-time getters all return minute settings already converted
	 * by the constructor.
	 */
	public long getMaxInUseTimeMs() {return m_maxInUseTimeMs;}
	public long getMaxIdleTimeMs(){return m_maxIdleTimeMs;}
	public long getMaxLifeTimeMs() {return m_maxLifetimeMs;}
	public int getDefaultDateFormat() {return m_defaultDateFormat;}
	public int getMaxJSTimeInMs() {return m_maxJSTimeMs;}
	public String getCustomClassFilter() {return m_customClassFilter;}
	public int getCloudType() {return m_cloudType;}
	public boolean isSeedRecordErrorTreatedAsWarning() {return m_isSeedRecordErrorTreatedAsWarning;}
	public int getMaxRuntimeTriggers() {return m_maxRuntimeTriggers;}
	public int getMaxDelayedTriggers() {return m_maxDelayedTriggers;}
	public int getMaxTimeToRunTrigMs() {return m_maxTimeToRunTrigMs;}
	public String getCloudServiceAccountURL() {return m_CSServiceAccountURL;}
	public String getCloudServiceMeteringURL() {return m_CSMeteringURL;}
	public String getCSUserName() {return m_PCUserName;}
	public String getCSPassword() {return m_PCPassword;}
	public String getCloudServiceInvoiceURL() {return m_CSInvoiceURL;}
	public String getCloudServiceBillingInfoURL() {return m_CSBillingInfoURL;}
	public String getPacificConsoleURL() {return m_PCURL;}
	public int getMaxSearchResults() {return m_maxSearchResults;}
	/**
	 * Array produced by the split in the constructor; entries are not trimmed.
	 */
	public String[] getTimeZoneIDs() {return m_timeZonesIDs;}
	public String getSubscribeNowURL() {return m_subscribeNowURL;}
	public int getMaxAlarmThreads() {return m_maxAlarmThreads;}
	public int getMaxAlarmConnections() {return m_maxAlarmConnections;}
	public int getMaxRecurrEvents() {return m_maxRecurrEvents;}
	/**
	 * Either the configured APIAuth value or the default auth type.
	 */
	public String getAPIAuth() {return m_APIAuth;}
	public String getSAMLGlobalLogoutURL() {return m_samlLogoutURL;}
	public String getSAMLAuthComparison() {return m_AuthComparison;}
	public String getSAMLRequestSignatureMethod() {return m_requestSignatureMethod;}
	public boolean isPublicCloud() {return m_isPublicCloud;}
	public int getMaxChartCols() {return m_maxChartCols;}
	/**
	 * Milliseconds, never less than 30 minutes' worth.
	 */
	public long getUnloadCustAfterMs() {	return m_unloadCustAfterMs;	}
	public String getTitleTemplate() {return m_titleTemplate;}
	/**
	 * Raw comma-split entries; callers comparing them against text should expect untrimmed
	 * strings.
	 */
	public String[] getSQLKeywordsArr() {return m_sqlKeyWords;}
	public String[] getSQLSpecialCharsArr() {return m_sqlSpecialChars;}
	public int getMaxExportRows() {return m_maxExportRows;}
	public int getMaxLoopItems() { return m_maxLoopItems;}
	public int getMaxFilters() {return m_maxFilters;}
	public int getMaxSearches() {return m_maxSearches;}
	public int getMaxFormulaSize() {return m_maxFormulaSize;}
	public int getJSOptimizationLevel() {return m_JSOptimizationLevel;}
	public boolean gettingStartedEnabled() {return m_gettingStartedEnabled;}
	public int getMinRecursType() {	return m_minRecursType;	}
	public int getMaxHTTPParamLength() {return m_maxHTTPParamLength;}
	public String getCustomAuthClass() {return m_customAuthClass;}
	public int getInactiveSessionExpireMins() {return m_inactiveSessionExpireMins;}
	public int getLoginSessionExpireMins() {return m_loginSessionExpireMins;}
	public int getMaxAjaxPerSession() {	return m_maxAjaxPerSession;}
	/**
	 * Milliseconds, converted from minutes in the constructor.
	 */
	public long getStatsCollect()	{return m_statsCollect;	}
	public int getMaxBatchSize() {	return m_maxBatchSize;}
	public int getMaxListTotals() {	return m_maxListTotals;	}
	public String getProgressIDServerHost() {return m_progressIDServerHost;}
	public String getProgressIDAuthUserId() {return m_progressIDAuthUserId;}
	public String getProgressIDAuthPassword() {	return m_progressIdAuthPassword;}
	public String getD2CURL() {return m_D2CURL;}
	public String getDefaultLangCode() { return m_defaultLangCode;}
	public long getStatusCheck() { return m_statusCheck;}
	/**
	 * Milliseconds converted from seconds, unlike getStatusCheck, whose source unit is minutes.
	 */
	public long getWebProxyStatusCheck() { return m_webProxyStatusCheck;}
	public int getPurgeAfterDays() {return m_purgeAfterDays;}
	/**
	 * Returns milliseconds, as stored by the constructor, not a minute count.
	 */
	public long getMeteringUploadIntervalInMins() {return m_meteringUploadIntervalInMins;}
	/**
	 * Bytes; never more than 2097151 * 1024.
	 */
	public int getMaxFileSize(){return m_maxFileSize;}
	public int getMaxQueryLength() {return m_maxQueryLength;}
	public String getIdpId(){return m_idpId;}
	public String getspId(){return m_spId;}
	public String getIdpMetadataFile(){return m_idpMetadataFile;}
	public String getSPMetadataFile(){return m_spMetadataFile;}
	public String getAttributeMap(){return m_attributeMap;}
	public String getspKeystoreFile(){return m_spKeystoreFile;}
	public String getspKeyStorePassword(){return m_spKeystorePassword;}
	public String getspKeystoreAlias(){return m_spKeystoreAlias;}
	public int getAssertionConsumerIndex() {return m_assertionConsumerIndex;}
	/**
	 * Milliseconds converted from the configured minutes.
	 */
	public long getMaxTransactionTime() {return m_maxTransactionTime;}
	public int getMaxDBLongStrLengthUpperLimit() {return m_maxDBLongStrLengthUpperLimit;}
	/**
	 * Never above getMaxDBLongStrLengthUpperLimit().
	 */
	public int getMaxDBLongStrLength() {return m_maxDBLongStrLength;}
	public boolean useZipSearch() {return m_useZipSearch;}
	public String getExternalUserManager() { return m_externalUserManagerClass;}
	public String getDefaultAuthType() { return m_defaultAuthType;}
	public boolean allowAuthOverrideAtCustomer() {return m_authOverrideAtCustomer;}
	public int getPurgeRecordsBatchSize() {return m_purgeRecordsBatchSize;}
	public String getGoogleClientId() {return m_googleClientId;}
	public String getGoogleUserName() {return m_googleUserName;}
	public String getGoogleRefreshToken() {return m_googleRefreshToken;}
	public String getGoogleClientSecret() {return m_googleClientSecret;}
	public boolean allowPreReadTriggers() {return m_allowPreReadTriggers;}
	public boolean isAnalyticsLogEnabled() {return m_analyticsLogEnabled;}
	/**
	 * Returns false whenever per-customer auth override is allowed, whatever the single-user flag
	 * says; true only when override is off and the flag is on.
	 */
	public boolean isSingleUserMultiTenantEnabled() {return !allowAuthOverrideAtCustomer() && m_singleUserMultiTenantEnabled;}
	public String getAnalyticsLogLocation() {return m_analyticsLogLocation;}
	/**
	 * Out-of-range indexes, negative or at/after the array length, return null instead of
	 * throwing; valid indexes return the split entry as is.
	 */
	public String getAdditionalLangCodes(int idx) {
		if(idx < 0 || idx >= m_additionalLangCodes.length) {return null;}
		return m_additionalLangCodes[idx];
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getAllAdditionalLangCodes() {
		return m_additionalLangCodes;
	}
	public String getMarketplaceURL() {return m_marketplaceURL;}
	public String getMarketplaceFreeTrialURL() {return m_marketplaceFreeTrialURL;}
	public String getGoogleAnalyticsId() {return m_googleAnalyticsId;}
	public boolean allowMultipleRestSessions() {return m_allowMultipleRestSessions;}
	public String getProgressDataCORSHost() { return m_progressDataServiceCORSHost;}
	public boolean isNewUIMobileUsesJqueryMobileUI() {return m_newUIMobileUsesJqueryMobileUI;}
	public boolean isAllowClassicUIForNewTenants() {return m_allowClassicUIForNewTenants;}
	public boolean isNuiBannerDisabled() {return m_disableNUIBanner;}
	public boolean isNuiEnabledForAll() {return m_enableNUIForAll;}
	public String getPdfFontFamily() {return m_pdfFontFamily;}
	/**
	 * True for every public-cloud instance regardless of IncludeShortCutIcons; the flag matters
	 * only when isPublicCloud() is false.
	 */
	public boolean canIncludeShortCutIcons() {return isPublicCloud() || m_includeShortCutIcons;}
	public String getMSTileIconBGColor() {return m_msTileIconBGColor;}
	public long getPDFExportMaxRecords() {return m_pdfExportMaxRecords;}
	/**
	 * Widened from an int read, so values stay within int range.
	 */
	public long getMaxSeedRecords() {return m_maxSeedRecords;}
	public String getvideosWebinarsURL() { return m_videosWebinarsURL; }
	public String getCreateNewAppVideoURL() { return m_createNewAppVideoURL; }
	public String getCustomizeAppVideoURL() { return m_customizeAppVideoURL; }
	public String getShareYourAppVideoURL() { return m_shareYouAppVideoURL; }
	public String getNavAppVideoURL() { return m_navAppVideoURL; }
	public String getIdpLoginUsername() {return m_IdpLoginUsername;}
	public String getIdpLoginPassword() {return m_IdpLoginPassword;}
	public String getPrivateKeyLocation() {return m_licenseKeyLocation;}
	public boolean appInstallOverridesChanges() {return m_appInstallOverridesChanges;}
	public int getTabularReportLayeringLimit() { return m_tabularReportLayeringLimit;}
	public int getSecurityLevel() { return m_securityLevel; }
	public int getExpirationPolicy() {return m_expirationPolicy;}
	public boolean isAllowAdminLessTenant() {return m_allowAdminLessTenant;}
	/**
	 * Bytes, always between 20480 and FileUtil.ONE_MB after the constructor's clamp.
	 */
	public long getSyncImportFileSize() { return m_maxSyncImportFileSize;}
	public boolean isSupportRemoteDBObjs() { return m_supportRemoteDbObjs;}
	public int getMaxRecordsAllowedInReporting() { return m_maxRecordsAllowedInReporting;}
	public int getCustWeight() {return m_custWeight;}
	public int getMasterCloudStorageType() {return m_masterCloudStorageType;}
	public String getMasterCloudStorageDir() {return m_masterCloudStorageDir;}
	public String getMasterCloudStorageUser() {return m_masterCloudStorageUser;}
	public String getMasterCloudStoragePassword() {return m_masterCloudStoragePassword;}
	public int getRetrySleepTimeInMillis() {return m_retrySleepTimeInMillis;}
	/**
	 * Milliseconds, converted from the configured minutes and narrowed to int.
	 */
	public int getMaxRetryTimeOutInMillis() {return m_maxRetryTimeOutInMillis;}
	public int getHTTPReadTimeOut() {return m_httpReadTimeOut;}
	public int getHTTPConnectTimeOut() {return m_httpConnectTimeOut;}
	public int getImageWidthForLaptop() {return m_imageWidthForLaptop;}
	public int getImageWidthForTab() {return m_imageWidthForTab;}
	public int getImageWidthForMobile() {return m_imageWidthForMobile;}
	public int getImageWidthForThumbnail() {return m_imageWidthForThumbnail;}
	public boolean isPDFAnnotationEnabled() { return m_isPDFAnnotationEnabled; }
	public boolean isAsposePDFParserEnabled() { return m_isAsposePDFParserEnabled; }
	public boolean isAsposeDocParserEnabled() { return m_isAsposeDocParserEnabled; }
	public boolean isAsposeDocxParserEnabled() { return m_isAsposeDocxParserEnabled; }
	public boolean isDocFileAllowed() {	return m_isDocFileAllowed; }
	public boolean isOEServiceSupported() {return m_isOEServiceSupported;}	
	public boolean isD2CSupported() {return m_isD2CSupported;}
    public boolean isProgressDataCatalogSupported() {return m_isProgressDataCatalogSupported;}
    public boolean isCorticonSupported() {return m_isCorticonSupported;}
	public boolean enableMailSenderValidation() { return m_mailSenderValidation;}
	public int getInternalCommsMaxConnections() 	{	return m_internalCommsMaxConnections;    }
	public int getInternalCommsMaxPerRoute() { return m_internalCommsMaxPerRoute; }
	public int getInternalCommsHTTPTimeout() { return m_internalCommsHTTPTimeOut;  }
	public int getProxyCommsMaxConnections() 	{	return m_proxyCommsMaxConnections;    }
	public int getProxyCommsMaxPerRoute() { return m_proxyCommsMaxPerRoute; }
	public int getProxyCommsHTTPTimeout() { return m_proxyCommsHTTPTimeOut;  }
	/**
	 * Always the configured positive value or the key default, since non-positive values were
	 * replaced in the constructor.
	 */
	public int getPasswordActivationContextExpiry() {return m_passwordActivationContextExpiry;}
	/**
	 * Same non-positive replacement rule as the general activation expiry.
	 */
	public int getNewUserPasswordActivationContextExpiry() {return m_passwordNewUserActivationContextExpiry;}
	public int getDefaultBlueprintType() {return m_defaultBlueprintType;}
	public int getHttpConnKeepAliveTimeout() { return m_httpConnKeepAliveTimeout; }
	public int getHttpConnKeepAliveMaxReq() { return m_httpConnKeepAliveMaxReq; }
	public boolean isPortalSSOEnabled() { return m_isPortalSSOEnabled; }
	/**
	 * When this is false, the four CDN URL getters below return null.
	 */
	public boolean isCDNNewUIEnabled() { return m_isCdnForNewUiEnabled; }
	public String getKendoCdnUrl() { return m_KendoCdnUrl; }
	public String getBootstrapCdnUrl() { return m_BootstrapCdnUrl; }
	public String getFontAwesomeCdnUrl() { return m_FontAwesomeCdnUrl; }
	public String getLatoFontCdnUrl() { return m_LatoFontCdnUrl; }
	public long searchJobSchedulerTimeInterval() {return m_searchJobSchedulerTimeInterval;}
	public int getInternalCommsIdleTimeForCleanup() {return m_internalCommsIdleTimeForCleanup;}
	public int getProxyCommsIdleTimeForCleanup() {return m_proxyCommsIdleTimeForCleanup;}
	/**
	 * Follows showDebugInfo() unless enablePD4MLDebug was set explicitly.
	 */
	public boolean isPD4MLDebugEnabled() { return m_enablePD4MLDebug; }
	public boolean debugDBConnections() {return m_debugDBConnections;}
	public boolean debugTransactions() {return m_debugTransactions;}
	public String getMailSenderValidationCutoffDate() {return m_mailSenderValidationCutoffDate;}
	public String getOldSecurityCustIds() {return m_oldSecurityCustIds;}
	public String getNoNewUIBannerCustIDs() {return m_noNewUIBannerCustIDs;}
	public String getGoogleApplicationName() {return m_googleApplicationName;}
	public boolean nuiRevisedGridControl() {return m_nuiRevisedGridControl;}
	public String getTomcatPoolInterceptors() {return m_tomcatPoolInterceptors;}
	public boolean customValidationViaAPI() {return m_customValdiationViaAPI;}
	public boolean getCheckLoginURL() {return m_CheckLoginURL;}
	public int getExpirationDays() { return m_ExpirationDays; }
	public String getLogFormat() { return m_LogFormat; }
	public String getLogFileSize() { return m_LogFileSize; }
	public int getMaxBackupIndex() { return m_MaxBackupIndex; }
	public int getEventCheckMins() { return m_EventCheckMins; }
	public int getMaxSystemBackups() { return m_MaxSystemBackups; }
	public int getCleanupDays() { return m_CleanupDays; }
	public int getBatchJobsExecutorThreadCount() { return m_BatchJobsExecutorThreadCount; }
	public int getDelayedTriggersExecutorThreadCount() { return m_DelayedTriggersExecutorThreadCount; }
	public int getImportJobsExecutorThreadCount() { return m_ImportJobsExecutorThreadCount; }
	public int getIndexChangeSyncDelaySecs() { return m_IndexChangeSyncDelaySecs; }
	public int getLockTimeoutSec() { return m_LockTimeoutSec; }
	public int getRAMBufferMB() { return m_RAMBufferMB; }
	public int getCloseAfterMin() { return m_CloseAfterMin; }
	public int getResourcesCheck() { return m_ResourcesCheck; }
	public boolean isSecureServer() {return m_isSecureServer;}
	public int getResourceDrainingTimeoutInMins() {return m_resourceDrainingTimeout;}
    public boolean getSysRepGeneration() {return m_sysRepGeneration;}
	/**
	 * Equals getHTTPConnectTimeOut() unless NginxConnectTimeout was configured.
	 */
	public int getNginxConnectTimeout() {return m_nginxConnectTimeout;}
	public int getNginxReadTimeout() {return m_nginxReadTimeout;}
	public boolean isElasticsearchEnabled() { return m_enableElasticsearch; }
	/**
	 * Read under the literal "ElasticHost1" key, with "localhost" passed as its fallback.
	 */
	public String getElasticHost1() { return m_elasticHost1; }
}
