/*
 * Collects string constants that name commands, plus a few notification and field keys, as fields
 * of one interface so any class can refer to them by name. Each field is implicitly public static
 * final and initialised from a literal, so it is a compile-time constant that the Java compiler
 * copies into every class that reads it; a changed value only reaches those classes once they are
 * recompiled. The interface declares no methods and holds no mutable state.
 */
package com.rb.util.remote;

/**
 * Implementing this interface brings every constant into scope unqualified, while writing
 * ISystemCommands.CMD_... reaches the same values without implementing it.
 */
public interface ISystemCommands {
	public static final String CMD_ADD_INDEX = "addIndex";
	public static final String CMD_APP_VERSION = "appVersion";
	public static final String CMD_BACKUP_SYS_CREATE = "backupSysCreate";
	public static final String CMD_BACKUP_SYS_INFO = "backupSysInfo";
	public static final String CMD_BACKUP_SYS_RESTORE = "backupSysRestore";
	public static final String CMD_BACKUP_SYS_DELETE = "backupSysDelete";
	public static final String CMD_BACKUP_UPLOAD = "backupUpload";
	public static final String CMD_CANCEL_JOB = "cancelJob";
	public static final String CMD_CLONE = "clone";
	public static final String CMD_CONNECTION_STATS = "connectionStats";
	public static final String CMD_CONNECTION_INFO = "connectionInfo";
	public static final String CMD_CREATE = "create";
	public static final String CMD_FORCE_CREATE_WITH_NAME = "forceCreateWithName";
	public static final String CMD_CUST_STATUS = "custStatus";
	public static final String CMD_DATA_MAINT = "dataMaint";
	public static final String CMD_DEBUG_INFO = "debugInfo";
	public static final String CMD_DELETE = "delete";
	public static final String CMD_DELETE_ALL = "deleteAll";
	public static final String CMD_DB_MOVE = "dbMove";
	/**
	 * Several values differ only by a suffix, such as "dbMove" and "dbMoveArr" here, or
	 * "syncSubscribers", "syncSubscribersArr" and "syncSubscriber" further down; string equality
	 * is exact and case-sensitive, so each stays a distinct value.
	 */
	public static final String CMD_DB_MOVE_ARR = "dbMoveArr";
	public static final String CMD_DUMP_THREADS = "dumpThreads";
	public static final String CMD_FIND_OR_LOAD = "findOrLoad";
	public static final String CMD_ADD_LOGIN_CONTEXT = "addLoginContext";
	/**
	 * The value says save where the constant name says add, so a text search for
	 * "addUserPasswordActivation" finds nothing.
	 */
	public static final String CMD_ADD_USER_PASSWORD_ACTIVATION = "saveUserPasswordActivation";
	/**
	 * The constant name holds a double underscore while the value has none; references must use
	 * the name exactly as written.
	 */
	public static final String CMD_AUTHENTICATE__API_SUPPORT_LOGIN = "authenticateApiSupportLogin";
	public static final String CMD_GET = "get";
	public static final String CMD_GET_API_HITS = "getApiHits";
	public static final String CMD_GET_API_TIME = "getApiTime";
	public static final String CMD_GET_APPLICATION = "getApplication";
	public static final String CMD_GET_AUTHENTICATION_INFO = "getAuthenticationInfo";
	public static final String CMD_GET_AUTH_PROFILE_ID = "getAuthProfileId";
	public static final String CMD_GET_CUSTOMERS = "getCustomers";
	public static final String CMD_GET_SAML_CUSTOMER_INFO = "getSamlCustomerInfo";
	public static final String CMD_GET_CUST_SESSION_COUNT = "getCustSessionCount";
	public static final String CMD_GET_SESSIONS = "getSessions";
	public static final String CMD_GET_SESSION_INFO = "getSessionInfo";
	public static final String CMD_GET_STATUS = "getStatus";
	public static final String CMD_GET_SESSIONS_COUNT = "getSessionsCount";
	public static final String CMD_GET_USER_DATA = "getUserData";
	public static final String CMD_GET_USER_ID_FOR_ACTIVATION = "getUserIdForActivation";
	public static final String CMD_GET_NODE_INFO = "getNodeInfo";
	public static final String CMD_GET_NODE_VERSION = "getNodeVersion";
	/**
	 * This get value and the set value on the next line both end in DebugState, which their
	 * constant names leave out.
	 */
	public static final String CMD_GET_NODE_TRANSACTION_DEBUG = "getNodeTransactionDebugState";
	public static final String CMD_SET_NODE_TRANSACTION_DEBUG = "setNodeTransactionDebugState";
	public static final String CMD_FILE_CREATE_TEST = "fileCreateTest";
	public static final String CMD_GET_APP_SERVER_LOGS = "getAppServerLogs";
	public static final String CMD_GET_APP_SERVER_LOG_FILE = "getAppServerLogFile";
	public static final String CMD_GET_CACHE_STATS_TABLE_DATA = "getCacheStatsTableData";
	public static final String CMD_GET_PD4ML_CONFIG = "getPd4mlConfig";
	public static final String CMD_RELOAD_PD4ML_CONFIG = "reloadPd4mlConfig";
	/**
	 * The value shortens Directory to Dir, as the config counterpart on the next line also does.
	 */
	public static final String CMD_GET_LIB_DIRECTORY_FILES = "getLibDirFiles";
	public static final String CMD_GET_CONFIG_DIRECTORY_FILES = "getConfigDirFiles";
	public static final String CMD_DELETE_LOCAL_CONFIG_FILES = "deleteLocalConfigFiles";
	public static final String CMD_INST_APPLICATION = "instApplication";
	public static final String CMD_LIST = "list";
	public static final String CMD_LOAD_CUST = "loadCust";
	public static final String CMD_LOGIN = "login";
	public static final String CMD_MOVE_STORAGE = "moveStorage";
	public static final String CMD_MAKE_ADMIN = "makeAdmin";
	public static final String CMD_PUB_APPLICATION = "pubApplication";
	public static final String CMD_REFRESH_BILLING_DATA = "refreshBillingData";
	public static final String CMD_REFRESH_CUST = "refreshCust";
	/**
	 * Name and value swap word order: the constant ends in MULTI while the string is
	 * "refreshMultiCust".
	 */
	public static final String CMD_REFRESH_CUST_MULTI = "refreshMultiCust";
	public static final String CMD_REFRESH_DEF = "refreshDef";
	public static final String CMD_RELOAD_CACHE = "reloadCache";
	/**
	 * These three reset constants hold values beginning with "clear", not "reset", and the user
	 * variant differs from this one only by User in place of Cust.
	 */
	public static final String CMD_RESET_CUST_CONFIG_CACHE = "clearCustConfigCache";
	public static final String CMD_RESET_USER_CONFIG_CACHE = "clearUserConfigCache";
	public static final String CMD_RESET_TRANSLATIONS = "clearTranslations";
	public static final String CMD_REMOVE_DEF = "removeDef";
	public static final String CMD_RELOAD_MASTER = "reloadMaster";
	public static final String CMD_REMOVE_INDEX = "removeIndex";
	public static final String CMD_REMOVE_GROUP = "removeGroup";
	public static final String CMD_REMOVE_USER_PASSWORD_ACTIVATION = "removeUserPasswordActivation";
	public static final String CMD_RESET_PASSWORD = "resetPassword";
	public static final String CMD_REINDEX = "reindex";
	public static final String CMD_REINDEX_ELASTIC = "reindexElastic";
	public static final String CMD_REINDEX_AND_WAIT = "reindexAndWait";
	public static final String CMD_REPLACE = "replace";
	public static final String CMD_ROLLBACK_APP = "rollbackApp";
	public static final String CMD_RUNTIME_INFO = "runtimeInfo";
	public static final String CMD_RUNNING_JOBS_INFO = "runningJobsInfo";
	public static final String CMD_CLEAR_LOGIN_BLOCKED = "clearLoginBlocked";
	public static final String CMD_SEARCH = "search";
	public static final String CMD_SEND_BATCH = "sendBatch";
	public static final String CMD_SYNC_SUBSCRIBERS = "syncSubscribers";
	public static final String CMD_SYNC_SUBSCRIBERS_ARR = "syncSubscribersArr";
	public static final String CMD_SET_CUSTOMER_PREFERENCES = "setCustomerPreferences";
	public static final String CMD_TOTAL_LENGTH = "totalLength";
	public static final String CMD_TOKEN_VERIFY = "tokenVerify";
	public static final String CMD_UNLOAD_CUST = "unloadCust";
	public static final String CMD_UPDATE_INDEX = "updateIndex";
	public static final String CMD_UPDATE_USER_ATTRIBUTE = "updateUserAttribute";
	/**
	 * The value "verifyActivationLink" shares no PASSWORD wording with the constant name, so a
	 * text search on one will not find the other.
	 */
	public static final String CMD_VERIFY_PASSWORD_ACTIVATION = "verifyActivationLink";
	/**
	 * This and the next constant use a NOTIFY prefix instead of CMD but share the interface with
	 * the commands; no value here is repeated, so a new string must not reuse "indexFailed" or
	 * "reindexComplete".
	 */
	public static final String NOTIFY_INDEX_FAILED = "indexFailed";
	public static final String NOTIFY_REINDEX_COMPLETE = "reindexComplete";

	public static final String CMD_CUST_UPDATE = "custUpdate";
	public static final String CMD_GET_LOCAL_STORAGE_CONTENT = "getLocalStorageContent";
	public static final String CMD_SET_DEFAULT_TENANT = "setDefaultTenant";
	public static final String CMD_SELECT_CUSTOMER_QUERY = "selectCustomerQuery";
	public static final String CMD_SELECT_CUSTOMER_VALUE = "selectCustomerValue";
	public static final String CMD_SET_SUBSCRIBER_LAST_LOGIN = "setSubscriberLastLogin";
	public static final String CMD_DELETE_SUBSCRIBER = "deleteSubscriber";
	public static final String CMD_SYNC_SUBSCRIBER = "syncSubscriber";
	public static final String CMD_GET_USERS_DATA_TO_SYNC_SUBSCRIBER = "getUsersDataToSyncSubscriber";
	public static final String CMD_GET_USER_DATA_TO_SYNC_SUBSCRIBER = "getUserDataToSyncSubscriber";
	public static final String CMD_PUSH_APP_UPDATE = "pushAppUpdate";

	public static final String CMD_CREATE_CUSTOMER = "createCustomer";
	/**
	 * The value spells out "ForNew" where the constant name has only NEW.
	 */
	public static final String CMD_SELECT_SERVER_NEW_CUSTOMER = "selectServerForNewCustomer";
	
	// sync commands
	public static final String CMD_SYNC_TRIGGER_CONFIGS = "syncTriggerConfigs";
	/**
	 * These values begin with "sync", matching the comment above them, and are plain strings with
	 * no grouping type.
	 */
	public static final String CMD_SYNC_FIELD_DEF_GROUPS = "syncFieldDefGroups";
	public static final String CMD_SYNC_CUSTOMER_DEFINITION = "syncCustomerDefinition";
	public static final String CMD_SYNC_DEFAULT_CARDS = "syncDefaultCards";
	
	// Nginx commands and fields
	public static final String CMD_NGINX_GET_ALL_FILES = "getAllFiles";
	/**
	 * The two command values here are generic ("getAllFiles", "getFile") and carry no Nginx
	 * prefix, so another constant must avoid these exact strings.
	 */
	public static final String CMD_NGINX_GET_FILE = "getFile";
	/**
	 * FIELD constants name keys rather than commands; dirName and fileName are the only ones with
	 * this prefix.
	 */
	public static final String FIELD_NGINX_DIR_NAME = "dirName";
	public static final String FIELD_NGINX_FILE_NAME = "fileName";
	
	public static final String CMD_COMMENCE_ACTIVE_COMPONENT_ELECTION = "commenceActiveComponentElection";
	
	public static final String CMD_SUSPEND = "suspend";
		
}
