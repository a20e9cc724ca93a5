/*
 * Gathers the string keys, fixed values and small numeric codes that other classes share, as
 * constants on an interface, so a class that implements it can use them without qualifying them.
 * The interface has no methods and holds no state, and each field is implicitly public, static and
 * final. Most strings are names of request parameters or record fields. Some are values instead:
 * statuses, sources, commands, URL paths, an HTTP header name, a separator and a regular
 * expression. Because every field here is an int, long or String compile-time constant, Java
 * copies its value into each class that uses it, so changing a value means recompiling those
 * classes too.
 */
package com.rb.util.remote;

public interface ISharedFields {
		
	/**
	 * Type codes 1 to 4 run in sequence with no gaps, so a bound check such as 1 <= t && t <=
	 * MAX_TYPE accepts exactly these four codes.
	 */
	final public static int	  ID_GENERAL = 1;
	final public static int	  ID_AUDIT = 2;
	final public static int	  ID_LOGIN = 3;
	final public static int   ID_COMMENT = 4;
	/**
	 * Equals the highest type code, ID_COMMENT; if a fifth type code is added above, this value
	 * must be raised with it, or a bound check against it would reject the new code.
	 */
	final public static int	  MAX_TYPE = 4;

  // No such customer, these are used in queries for getting logs only
  public final static long ROOT_CUSTOMER_ID = 1;
  /**
   * This constant and the ones just before and after reuse the numbers 1 to 3 that the int type
   * codes above also use; Java compares an int with a long by value, so ID_AUDIT ==
   * ALL_CUST_LOG_ID is true although the two mean unrelated things.
   */
  public final static long ALL_CUST_LOG_ID = 2;
  public final static long APP_SERVER_LOG_ID = 3;

	/**
	 * Definition names are exact strings: the organisation, group, approval and settings ones
	 * start with a dollar sign and the others do not, and the sign is part of the name, so "GROUP"
	 * would not match USER_GROUP_DEF.
	 */
	final public static String USER_DEF = "USER";
	final public static String CUSTOMER_DEF = "CUSTOMER";
	final public static String OBJECT_DEF = "OBJDEF";
	final public static String APPLICATION_DEF = "APPDEF";
	final public static String PACKET_DEF = "PACKET";
	final public static String COMMLOG_DEF = "COMMLOG";
	final public static String ORG_LOCATION_DEF = "$ORG_LOCN";
	final public static String ORG_DEPARTMENT_DEF = "$ORG_DEPT";
	final public static String ORG_FUNCTION_DEF = "$ORG_FUNC";
	final public static String USER_GROUP_DEF = "$GROUP";
	final public static String APPROVAL_DEF = "$APPROVAL";
	final public static String SETTINGS_DEF = "$SETTINGS";
  /**
   * The values of this constant and the next are lower case and do not repeat the constant names,
   * so a search for their uses must look for the literal strings.
   */
  final public static String CONTRACT_DEF = "contract2";
  final public static String LICENSE_DEF = "instance";
  
	final public static String FIELD_ACTION = "act";
	final public static String FIELD_ACTION_SESSION_LOGIN = "sessionLogin";
  final public static String FIELD_A = "a";
  final public static String FIELD_ACTIVATION_GUID = "ag";
  final public static String FIELD_APPLICATION_ID = "applicationId";
  final public static String FIELD_AUTO_NUM_START = "autoNumStart";
  final public static String FIELD_STARTING_AUTO_NUMBER = "startingAutoNumber";
  final public static String FIELD_API_TYPE_REST = "apiTypeRest";
  final public static String FIELD_API_TYPE_WAPI = "apiTypeWapi";
	final public static String FIELD_AMAZON_S3_ID = "s3id";
	final public static String FIELD_AMAZON_S3_KEY = "s3key";
	final public static String FIELD_AMAZON_S3_BUCKET = "s3bucket";
	final public static String FIELD_AMAZON_S3_DIR = "s3dir";
	final public static String FIELD_ADMIN_FALLBACK = "adminFallback";
	final public static String FIELD_AUTH_TYPE_FROM = "authTypeFrom";
	final public static String FIELD_AUTH_PROFILE_NAME = "authProfileName";
	final public static String FIELD_AUTH_UI = "auth_ui";
	final public static String FIELD_AUTH_API = "auth_api";
  final public static String FIELD_AUTH_MODE = "authMode";
	/**
	 * The billing keys, like the support keys and latest_user_count, contract_stage and
	 * contract_type, use snake case while most keys use camel case, so a key cannot be derived
	 * from its constant name by one rule and must be copied as written.
	 */
	final public static String FIELD_BILLING_FIRST_NAME = "billing_first_name";
	final public static String FIELD_BILLING_LAST_NAME = "billing_last_name";
	final public static String FIELD_BILLING_EMAIL = "billing_email_address";
	final public static String FIELD_C = "c";
	final public static String FIELD_CATALOG = "catalog";
  final public static String FIELD_CALL_PACIFIC_LOGOUT = "callPacificLogout";
  final public static String FIELD_CMD = "cmd";
  final public static String FIELD_CONTENT_TYPE = "contentType";
  /**
   * The constant name speaks of a customer report, but the key itself is "isContextBased", and
   * only the key appears in data.
   */
  final public static String FIELD_CONTEXT_BASED_CUST_REPORT = "isContextBased";
  final public static String FIELD_CONTRACT_STAGE = "contract_stage";
  final public static String FIELD_CONTRACT_TYPE = "contract_type";
  final public static String FIELD_CREATE_ACTION = "createAction";
  final public static String FIELD_CUST_ID = "custId";
  final public static String FIELD_CUST_ID_FROM = "custIdFrom";
  final public static String FIELD_CUST_ID_TO = "custIdTo";
  /**
   * These three keys begin with a capital S, while FIELD_AMAZON_S3_BUCKET, FIELD_AMAZON_S3_ID and
   * FIELD_AMAZON_S3_KEY hold the lower-case forms; String.equals treats "S3bucket" and "s3bucket"
   * as different, so the two sets are not interchangeable.
   */
  final public static String FIELD_CLOUD_DIR = "S3bucket";
  final public static String FIELD_CLOUD_USER = "S3id";
  final public static String FIELD_CLOUD_PASSWORD = "S3key";
  final public static String FIELD_CLOUD_TYPE = "cloudType";
	/**
	 * Starts with a capital C, unlike the camel-case keys around it.
	 */
	final public static String FIELD_CUSTOM_LOGIN = "CustomLogin";
	final public static String FIELD_D = "d";
  final public static String FIELD_DATA = "data";
  final public static String FIELD_DB_NAME = "dbName";
  final public static String FIELD_DEF_CUST_ID = "defCustId";
  final public static String FIELD_DEF_CUST_PROP = "defCustProp";
  final public static String FIELD_DIR = "dir";
  final public static String FIELD_DIR_NAME = "dirName";
  final public static String FIELD_DISABLE_PASSIVE_MODE = "disablePassiveMode";
  final public static String FIELD_DISABLE_SUCCESS_NOTIFICATION = "disableSuccessNotification";
  final public static String FIELD_DSERVER = "dserver";
	final public static String FIELD_ENCODING = "encoding";
  final public static String FIELD_ERR_MSG = "errMsg";
  final public static String FIELD_EMAIL = "email";
	final public static String FIELD_EVENT_ID = "eventId";
  final public static String FIELD_EVENT_TIME = "eventTime";
  final public static String FIELD_EVENT_TYPE = "eventType";
  final public static String FIELD_EVENT_DESCRIPTION = "eventDesc";
  final public static String FIELD_FILE_NAME = "fileName";
  final public static String FIELD_FILE_ENCRYPT = "fileEncrypt";
	final public static String FIELD_FILE_ENCRYPTION_MODE = "fileEncryptionMode";
	final public static String FIELD_WIDTH = "width";
	final public static String FIELD_FIELD_ID = "fieldId";
	final public static String FIELD_FIELD_DEF_ID = "fieldDefId";
	/**
	 * A single hyphen used as a separator rather than a key; splitting on it also splits any part
	 * that holds a hyphen itself, so "a-b-c" yields three parts, not two.
	 */
	final public static String FIELD_FILE_URL_SEPARATOR = "-";
  final public static String FIELD_FIRST_NAME = "firstName";
  final public static String FIELD_LAST_NAME = "lastName";
  final public static String FIELD_G = "g";
  final public static String FIELD_GO_TO_ANOTHER_TENANT = "goToAnotherTenant";
  /**
   * These two values, like FIELD_ISV_PARTNER_IN_CUST, are not words and do not follow from the
   * constant names; they must be kept character for character, since any change makes them match
   * nothing.
   */
  final public static String FIELD_HOSTED_CLOUD_CUSTOMER = "R18750696";
  final public static String FIELD_CONTRACT_FOR_LICENSE = "R44940579";
	final public static String FIELD_ID = "id";
	final public static String FIELD_IDS = "ids";
  final public static String FIELD_IP_ADDRESS = "ipAddress";
  /**
   * "isDefault" and FIELD_IS_DEFAULT_TENANT's "isDefaultTenant" are separate keys; a value stored
   * under one is not found under the other.
   */
  final public static String FIELD_IS_DEFAULT = "isDefault";
  /**
   * The constant is named SWITCH_TENANT but holds "isTenantSwitch"; match data by the value.
   */
  final public static String FIELD_SWITCH_TENANT = "isTenantSwitch";
  final public static String FIELD_IMPORT_MODE = "importMode";
  final public static String FIELD_IMPORT_TYPE = "importType";
  final public static String FIELD_IS_LOGIN_FLOW = "isLoginFlow";
  final public static String FIELD_IS_MANAGED = "isManaged";
  final public static String FIELD_ISV_PARTNER_IN_CUST = "R5683293";
  final public static String FIELD_JOB_ID = "jobId";
  final public static String FIELD_LANGUAGE = "language";
  final public static String FIELD_LAST_LOGIN = "lastLogin";
  final public static String FIELD_LATEST_USER_COUNT = "latest_user_count";
  final public static String FIELD_LINK = "link";
  final public static String FIELD_SAML_LOGIN = "samlLogin";
  /**
   * The value is all lower case, "authid", while FIELD_AUTH_PROFILE_ID holds "authProfileId"; the
   * two are distinct keys despite the similar names.
   */
  final public static String FIELD_SAML_AUTH_ID = "authid";
  final public static String FIELD_LOGIN_NAME = "loginName";
  final public static String FIELD_LOGIN_FIRST_TIME = "loginFirstTime";
  final public static String FIELD_LOG_NAME = "logName";
  final public static String FIELD_LOG_TEXT = "logText";
  final public static String FIELD_LOG_ERR = "logErr";
  final public static String FIELD_LOG_CLIENT_IP = "logClientIP";
  final public static String FIELD_LOG_INTERNAL_REQUEST_ID = "logInternalRequestID";
  final public static String FIELD_LOCKED_IDS = "lockedIds";
  /**
   * One of the few constants here without the FIELD_ prefix in its name, though its value has the
   * same camel-case form as the others.
   */
  final public static String FORM_NAME = "formName";
	final public static String FIELD_NAME = "name";
	/**
	 * FIELD_USE_KNOWLEDGE_FACTOR_TOKEN's key is this one with a "use" prefix, so the two are
	 * separate entries.
	 */
	final public static String FIELD_KNOWLEDGE_FACTOR_TOKEN = "knowledgeFactorToken";
	final public static String FIELD_O = "o";
	final public static String FIELD_PREVIEW = "preview";
	final public static String FIELD_OBJ_ID = "objId";
	final public static String FIELD_OBJ_DEF_ID = "objDefId";
	  final public static String FIELD_REL_OBJ_DEF_ID = "relObjDefId";
	final public static String FIELD_OBJ_NAME = "objName";
	final public static String FIELD_OBJ_NAMES = "objNames";
	final public static String FIELD_OLD_NAME = "oldName";
	final public static String FIELD_OVERRIDE_CHANGES = "overrideChanges";
	final public static String FIELD_P = "p";
	/**
	 * "password" and FIELD_PWORD's "pword" are separate keys; a lookup under one does not find
	 * what was stored under the other.
	 */
	final public static String FIELD_PASSWORD = "password";
	final public static String FIELD_PASSWORD_ACTIVATION_GUID = "passwordActivationGuid";
	final public static String FIELD_PASSWORD_ACTIVATION_CONTEXT_EXPIRY = "passwordActivationContextExpiry";
	final public static String FIELD_NEW_USER_PASSWORD_ACTIVATION_CONTEXT_EXPIRY = "newUserPasswordActivationContextExpiry";
  final public static String FIELD_PWD_STATUS = "pwdStatus";
	final public static String FIELD_PWORD = "pword";
	final public static String FIELD_PACKET_ID = "packetId";
  /**
   * In these three values the leading @ is part of the key, and the constant names P11 to P13 do
   * not reflect their text.
   */
  final public static String FIELD_P11 = "@p1";
  final public static String FIELD_P12 = "@resetPassword";
  final public static String FIELD_P13 = "@sendEmail";
  final public static String FIELD_QUERY = "query";
  final public static String FIELD_ARGS = "args";
	final public static String FIELD_ROW_FROM = "rowFrom";
	final public static String FIELD_MAX_ROWS = "maxRows";
  final public static String FIELD_USE_ISO_DATES = "useISODates";
  final public static String FIELD_REMEMBER_LOGIN = "rememberLogin";
  final public static String FIELD_RT = "rt";
	final public static String FIELD_ROOT_URL = "rootUrl";
	final public static String FIELD_RUNS_COUNTER = "runsCounter";
  final public static String FIELD_ROUTER_FLOW = "routerFlow";
  final public static String FIELD_REQUEST_DATA = "requestData";
	final public static String FIELD_OUTPUT = "output";
  final public static String FIELD_S = "s";
  final public static String FIELD_SAML_ATTRIBUTE_MAP = "samlAttributeMap";
  final public static String FIELD_SAML_ASSERTION_CONSUMER_INDEX = "samlAssertionConsumerIndex";
  final public static String FIELD_SAML_AUTHN_CONTEXT_COMPARISON = "samlAuthnContextComparison";
  final public static String FIELD_SAML_ENTITYID = "entityId";
  final public static String FIELD_SAML_IDPCERTIFICATE_FILE_CONTENT = "idpCertificateFileContent";
  final public static String FIELD_SAML_IDPCERTIFICATE_FILE_NAME = "idpCertificateFileName";
  final public static String FIELD_SAML_IDPCERTIFICATE_DIRECTORY_NAME = "idpCertificateDirectoryName";
	final public static String FIELD_SAML_METADATA = "samlMetadata";
  /**
   * Like the other certificate keys, this value differs from its constant name: FILE_TEXT maps to
   * "idpCertificateFileTextName", so the value has to be read rather than inferred.
   */
  final public static String FIELD_SAML_IDPCERTIFICATE_FILE_TEXT = "idpCertificateFileTextName";
  final public static String FIELD_SAML_IDPCERTIFICATE_FILE_UPLOAD_NAME = "idpCertificateUploadFileName";
  final public static String FIELD_SAML_IDP_ERROR_URL = "samlCustomErrorUrl";
  final public static String FIELD_SAML_IDP_LOGIN_URL = "samlIdpLoginUrl";
  final public static String FIELD_SAML_IDP_LOGOUT_URL ="samlIdpLogoutUrl";
  /**
   * "issuer" and FIELD_SAML_ENTITYID's "entityId" carry no SAML prefix in their values, so they
   * share one namespace with every other key here.
   */
  final public static String FIELD_SAML_ISSUER = "issuer";
  final public static String FIELD_SAML_NAME = "samlName";
  final public static String FIELD_SAML_REQUEST_SIGNATURE_METHOD = "requestSignatureMethod";
  final public static String FIELD_SPMETADATA = "spmetadata";
  final public static String FIELD_SEPARATOR = "separator";
  final public static String FIELD_GROUPING = "grouping";
	final public static String FIELD_SERVER_NAME = "serverName";
	final public static String FIELD_STORAGE_SERVER = "storageServer";
  final public static String FIELD_SUGG_NAME = "suggestedName";
  final public static String FIELD_SUB_ID = "subId";
  final public static String FIELD_SUPPORT_FIRST_NAME = "support_first_name";
  final public static String FIELD_SUPPORT_LAST_NAME = "support_last_name";
  final public static String FIELD_SUPPORT_EMAIL = "support_email";
  final public static String FIELD_SOURCE = "source";
  /**
   * This constant and the next two hold capitalised values, not key names; only their constant
   * names group them with FIELD_SOURCE.
   */
  final public static String FIELD_SOURCE_SELF_SERVICE = "SelfService";
  final public static String FIELD_SOURCE_PACIFIC_CONSOLE = "PacificConsole";
  final public static String FIELD_SOURCE_MARKETPLACE = "Marketplace";
	final public static String FIELD_STATUS = "status";
  final public static String FIELD_STATUS_TEXT = "statusText";
  /**
   * The status values are capitalised, so under String.equals "active" does not match
   * FIELD_STATUS_ACTIVE.
   */
  final public static String FIELD_STATUS_ACTIVE = "Active";
  final public static String FIELD_STATUS_CANCELLED = "Cancelled";
  final public static String FIELD_STATUS_CLOSED = "Closed";
  final public static String FIELD_STATUS_DISCONNECTED = "Disconnected";
  /**
   * The token key is the single letter "t"; the longer "token" belongs to FIELD_TOKEN_VAL, so the
   * two constants name different entries.
   */
  final public static String FIELD_TOKEN = "t";
	final public static String FIELD_TOKEN_VAL = "token";
	final public static String FIELD_AUTH_TOKEN = "authT";
	final public static String FIELD_AUTH_PROFILE_ID = "authProfileId";
	final public static String FIELD_AUTH_PROFILE_PARAM = "ap";
	final public static String FIELD_AUTH_TYPE = "authType";
	final public static String FIELD_TRIGGER_DEF_ID = "triggerDefId";
	final public static String FIELD_TYPE = "type";
  final public static String FIELD_UNAME = "uname";
  final public static String FIELD_UPLOAD_FILE_TO = "uploadFileTo";
	final public static String FIELD_URL = "url";
  final public static String FIELD_USER_ATTRIBUTES = "userAttributes";
  final public static String FIELD_USER_ID = "userId";
  final public static String FIELD_USER_CUST_ID = "userCustId";
  final public static String FIELD_USER_TEMPLATE_CREATE_USER = "createUser";
  /**
   * The constant name says PASSWORD_CHANGED but the value is "passwordUpdateNotification".
   */
  final public static String FIELD_USER_TEMPLATE_PASSWORD_CHANGED = "passwordUpdateNotification";
	/**
	 * Same text as FIELD_P12 without its leading @; the two strings differ, so one cannot stand in
	 * for the other.
	 */
	final public static String FIELD_USER_TEMPLATE_RESET_PASSWORD = "resetPassword";
	final public static String FIELD_USE_NULL_VALUES = "useNullValues";
	final public static String FIELD_USE_KNOWLEDGE_FACTOR_TOKEN = "useKnowledgeFactorToken";
	final public static String FIELD_SECURE_CONN_METHOD = "secureConnMethod";
	final public static String FIELD_USER_DATA = "userData";
  final public static String FIELD_BATCH_JOB_ID = "batchJobId";
  final public static String FIELD_VERSION = "version";
  final public static String FIELD_XML_STRING = "xmlString";
  final public static String FIELD_X = "x";
  
  /**
   * From here to FIELD_BILLED_USER_COUNT, several limit keys put a unit or period into the key
   * text itself (MB, Hourly, Monthly, Daily), and these suffixes are part of the key.
   */
  final public static String FIELD_ACCOUNT_ID_RB = "csAccountId";
  final public static String FIELD_PLAN_NAME = "csPlanName";
  final public static String FIELD_BILLING_ADMIN = "csBillingAdmin";
  final public static String FIELD_CONTRACT_UUID = "contractUUID";
  final public static String FIELD_MAX_APPS = "maxApplications";
  final public static String FIELD_MAX_API_HITS = "maxAPIHitsHourly";
  final public static String FIELD_MAX_BANDWIDTH = "maxBandwidthMonthlyMB";
  final public static String FIELD_MAX_DELAYED_EVENTS = "maxDelayedEventsDaily";
  final public static String FIELD_MAX_FIELD_DEF = "maxFieldDefs";
  final public static String FIELD_MAX_FOREIGN_LANG = "maxForeignLangs";
  final public static String FIELD_MAX_OBJ_DEF = "maxObjectDefs";
  final public static String FIELD_MAX_OBJ_REC = "maxObjectRecords";
  final public static String FIELD_MAX_PORTALS = "maxPortals";
  final public static String FIELD_MAX_PORTAL_PAGE_VIEWS = "maxPortalPageViewsMonthly";
  final public static String FIELD_MAX_STORAGE = "maxStorageMB";
  final public static String FIELD_MAX_USERS = "maxUsers";
  final public static String FIELD_MS_AZURE_ACCOUNT_NAME = "msAzureAccountName";
  final public static String FIELD_MS_AZURE_ACCOUNT_KEY = "msAzureAccountKey";
  final public static String FIELD_MS_AZURE_CONTAINER = "msAzureContainer";
  final public static String FIELD_EXPIRED_AT = "expiredAt";
  /**
   * Snake case again, like this block's other keys for employee, customer number and expiry
   * status, unlike its camel-case keys.
   */
  final public static String FIELD_PAYING_CUSTOMER = "paying_customer";
  final public static String FIELD_PROGRESS_EMPLOYEE = "progress_employee_account";
  final public static String FIELD_COMPANION_ACCOUNT = "companionAccount";
  final public static String FIELD_EE_CUSTOMER = "ee_customer_number";
  final public static String FIELD_MAX_SUPPORT_CONTACTS = "maxSupportContacts";
  final public static String FIELD_SUPPORT_CONTACTS = "supportContacts";
  final public static String FIELD_DISABLE_SELF_SERVICE = "disableSelfService";
  final public static String FIELD_BILLING_ID = "billingId";
  final public static String FIELD_BILLED_USER_COUNT = "billedUserCount";
  
  // Used in Manage Backups/Syncs Settings Form
  final public static String FIELD_MAX_BACKUP_STORAGE_MB = "maxBackupStorageMB";
  final public static String FIELD_MAX_BKPS_PER_MONTH = "maxNoOfBackupsPerMonth";
  /**
   * "supportLoginEnabledTime" and FIELD_SUPPORT_ACCESS_ENABLED_TIME's "supportAccessEnabledTime"
   * are close in spelling but distinct keys; only the first has a companion unit key.
   */
  final public static String FIELD_ENABLE_SUPPORT_ACCESS_TIME = "supportLoginEnabledTime";
  final public static String FIELD_ENABLE_SUPPORT_ACCESS_TIME_UNIT = "supportLoginEnabledTimeUnit";
  final public static String FIELD_SUPPORT_ACCESS_ENABLED_TIME = "supportAccessEnabledTime";
  final public static String FIELD_IS_SUPPORT_ENABLED = "isSupportEnabled";
  final public static String FIELD_LOGIN_AS_SUPPORT = "loginAsSupport";
  
  // Used in Google OAuth login flow 
  public static final String FIELD_GOOGLE_OAUTH_CODE_PARAM = "code"; 
  /**
   * Both values are the standard parameter names of an OAuth 2.0 authorization code response, so
   * they must stay "code" and "state" to match what the provider sends.
   */
  public static final String FIELD_GOOGLE_OAUTH_STATE_PARAM = "state"; // application id
  public static final String FIELD_LOGIN_TYPE = "loginType"; // google, manual, sso etc
  public static final String FIELD_AUTH_FLOW = "authFlow";
  
  // used in form metadata response
  final public static String FIELD_PRODUCT_NAME = "productName";
  
  // Used in version upgrade related requests
  final public static String FIELD_IGNORE_COOKIE = "ignoreCookie";

  // filtering field properties
  final public static String FIELD_ALLOW_ON_FILTER = "allowOnFilter";
  
  // common header for mobile app
  final public static String FIELD_MOBILE_COMMON_HEADERS = "X-CLIENT-PROPS";
  
  final public static String FIELD_IS_DEFAULT_TENANT = "isDefaultTenant";
  
  final public static String FIELD_DEFAULT_PUB_APP_ID = "defaultPubAppId";
  final public static String FIELD_APP_IDS = "appIds";
  
  final public static String FIELD_TRANSIENT_FIELD_VALUES = "transientFieldValues";
  
  public static final String FIELD_CREATED_AT = "createdAt";
  
  // appName|formName
  public static final String FIELD_CS_NOTIFY_FLOW = "csNotifyFlow";
  public static final String FIELD_PORTAL_SSO_FLOW = "portalSSOFlow";
  
  /**
   * Starts with a lower-case p before the camel-case words, a form no other key here uses.
   */
  public static final String FIELD_USER_DEF_ORG_ID = "pUserDefOrgId";

  // Retry settings
  final public static int MAX_NO_OF_RETRIES = 3;
  /**
   * The three retry strings are keys, whereas MAX_NO_OF_RETRIES just above is a number, 3, not a
   * key.
   */
  final public static String RETRY_PARAM_STATUS_CODES = "statusCodes";
  final public static String RETRY_PARAM_NO_Of_RETRIES = "numRetries";
  final public static String RETRY_PARAM_RETRY_INTERVAL = "retryInterval";
  
  
  final public static String FIELD_USE_IDS = "useIds";
  
  /**
   * These four are URL paths, each starting with a slash, not keys; joining one to a base that
   * already ends in a slash produces a doubled slash.
   */
  final public static String NGINX_HEALTH_CHECK_URL = "/health/ping";
  final public static String NGINX_ENVIRONMENT_URL = "/config/environment";
  final public static String NGINX_FILE_URL = "/config/files";
  final public static String NGINX_SYSTEM_CHECK = "/config/systemcheck";
  
  /**
   * Keys distinct from FIELD_STATUS and FIELD_STATUS_TEXT, though they name similar things.
   */
  final public static String NGINX_STATUS_CODE = "statusCode";
  final public static String NGINX_STATUS_MESSAGE = "statusMessage";
  
  /**
   * Field to display lib folder name in view nginx directory api's
   */
  final public static String FIELD_NGINX_LIB_DIR_NAME = "lib";
  
  /**
   * Field to display conf folder name in view nginx directory api's
   */
  final public static String FIELD_NGINX_CONF_DIR_NAME = "conf";
  
  /**
   * Field to display logs folder name in view nginx directory api's
   */
  final public static String FIELD_NGINX_LOG_DIR_NAME = "logs";
  

  /**
   * Distinguishes log files and properties files based on the file extension
   */
  final public static String FIELD_FILE_EXT = "fileExt";
  /**
   * The leading .* lets any name come before the suffix, and the doubled backslashes are Java
   * escapes that leave \. in the pattern, a literal dot. It matches names ending in .txt, .out or
   * .log, or in .log followed by a dot and one or more digits: "server.log" and "server.log.12"
   * match, "server.log.bak" and "app.properties" do not, and "SERVER.LOG" fails too, since the
   * pattern is case-sensitive.
   */
  final public static String FIELD_LOG_FILES_EXT = ".*(\\.txt|\\.out|\\.log|\\.log\\.[0-9]+)$";
  
  public static final String FIELD_NODE_TRANSACTION_DEBUG = "nodeTransactionDebug";
  
  /**
   * Upper-case command values; the double underscore in the constant names only separates a prefix
   * from the command and is not in the values.
   */
  final public static String CMD_WEB_PROXY__REMOVE_COMPONENTS = "REMOVE_COMPONENTS";
  final public static String CMD_WEB_PROXY__REMOVE_ALL = "REMOVE_ALL";
  
  final public static String FIELD_CLEANUP_ORPHAN_RELATIONSHIPS = "cleanupOrphanRelationships";
  final public static String FIELD_FIX_DATA_RELATIONSHIPS = "fixDataRelationships";
  
  /**
   * Shows the server name in the Display Name/Button in Object Access page 
   * (Catalog/Metadata API Request of User Definition object).
   */
  final public static String FIELD_ELASTIC_SERVER = "elasticServer";
  
  final public static String FIELD_PREFERENCES_REFRESH = "preferencesRefresh";

}
