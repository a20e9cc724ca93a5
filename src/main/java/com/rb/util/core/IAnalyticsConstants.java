/*
 * Declares only string constants, grouped under comment headers: session and customer identity
 * keys with short underscore-prefixed codes, feature and navigation event names, login and
 * permission labels, and quick-search, wizard, import and API-call names. Interface fields are
 * implicitly public static final compile-time constants, so a class implementing the interface can
 * use them unqualified, and classes using them must be recompiled to see a changed value. Keys
 * that look like parameter names (MASK, SEARCH_TYPE, USING, STATE, STEP, METHOD, API_NAME,
 * OBJECT_NAME) sit beside the values listed after them.
 */
package com.rb.util.core;

public interface IAnalyticsConstants {

    /**
     * The short codes are matched by their exact string, so changing a value changes the key for
     * every user, while the constant names themselves can be renamed freely.
     */
    String SESSION_ID = "_SID";
    String CLIENT_IP = "_CLIENTIP";
    String USER_NAME = "_U";
    String CUSTOMER_ID = "_CID";
    String CUSTOMER_TYPE = "_CTY";
    String CUSTOMER_NAME = "_CNAME";

    /**
     * Plain customer-type labels without the underscore prefix; they are case-sensitive strings,
     * so "paid" would not equal CUSTOMER_TYPE_PAID under String.equals.
     */
    String CUSTOMER_TYPE_PAID = "Paid";
    String CUSTOMER_TYPE_TRIAL = "Trial";
    String CUSTOMER_TYPE_ROOT = "Root";

    String ROOT_CUSTOMER_NAME = "RootCustomer";

    String FEATURE_NAME = "_FE";
    String DATE = "_DT";
    /**
     * Feature names for navigation and app creation share no common prefix, so each has to be
     * referenced by its constant rather than recognised by pattern.
     */
    String APP_SWITCHER = "AppSwitcher";
    String NAV_TO_APP = "NavigateToApp";
    String NAV_TO_RB = "NavigateToRollbaseApp";
    String NAV_TO_APP_SETTINGS = "NavigateToAppSettings";
    String NAV_TO_SETUP = "NavigateToSetupHome";
    String NAV_TO_CURR_APP_SETTINGS = "NavigateToCurrentAppSettings";
    String NEW_APP_WIZARD = "NewAppWizard";
    String FROM_APP_LIBRARY = "FromAppLibrary";
    String FROM_EXTERNAL_DATA = "FromExternalData";
    String FROM_EXISTING_OBJECTS = "FromExistingObjects";
    String FROM_QUICK_CREATE = "FromQuickCreate";
    String FROM_TRADITIONAL_WAY = "FromTraditionalWay";
    String SIDEBAR = "Siderbar";
    String NEW_APPLICATION = "NewApplication";
    String GETTING_STARTED = "GettingStarted";
    String INSTALL_APPLICATIONS = "InstallApplications";
    String RECENT_ITEMS = "RecentItems";
    String RECYCLE_BIN = "RecycleBin";
    String INTIATE_PLAN_PURCHASE = "InitiatePlanPurchase";

    /**
     * LOGIN_UI_TYPE appears as a key next to values such as LOGIN_UI_CUSTOM, LOGIN_UI_SAML and
     * LOGIN_UI_PORTAL, while LOGOUT alone is lower-case.
     */
    String LOGIN_FROM_CUST_ID = "FromCustId";
    String LOGIN_TO_CUST_ID = "ToCustId";
    String LOGIN_UI = "LoginUI";
    String LOGIN_UI_CUSTOM = "Custom";
    String LOGIN_UI_SAML = "SAML";
    String LOGIN_UI_TYPE = "LoginType";
    String LOGIN_UI_TO_ANOTHER_TENANT = "ToAnotherTenant";
    String LOGIN_UI_PORTAL = "Portal";
    String LOGOUT = "logout";

    String PACIFIC_HEADER_CLICK = "PacificHeaderClick";

    String REFERRER = "Referrer";
    String AJAX_API_ROLE = "AllowAccessViaAjaxAPIRole";

    String CALLING_METHOD = "CallingMethod";

    /**
     * Several values repeat under different constants: MASK_CREATE and CREATE are both "Create",
     * MASK_DELETE and DELETE are both "Delete", and MASK_LOGIN and LOGIN are both "Login", so a
     * received string alone cannot tell which constant produced it.
     */
    String MASK = "Mask";
    String MASK_CREATE = "Create";
    String MASK_EDIT = "Edit";
    String MASK_VIEW = "View";
    String MASK_DELETE = "Delete";
    String MASK_LOGIN = "Login";

    // Quick search
    String SEARCH = "Search";
    String SEARCH_TYPE = "SearchType";
    String SEARCH_ALL_OBJECTS = "AllObjects";
    String SEARCH_METADATA = "Metadata";
    String SEARCH_SPECIFIC_OBJECT = "SpecificObject";

    // Self Signup
    String SELF_SIGNUP = "SelfSignup";

    // Wizard Tracking

    String QUICK_CREATE = "QC";
    /**
     * Page values run QCPage1 to QCPage4 and end with QCComplete; they are fixed literals, so a
     * fifth page needs a new constant here.
     */
    String QUICK_CREATE_PAGE = "QCPage";

    String QUICK_CREATE_PAGE1 = "QCPage1";
    String QUICK_CREATE_PAGE2 = "QCPage2";
    String QUICK_CREATE_PAGE3 = "QCPage3";
    String QUICK_CREATE_PAGE4 = "QCPage4";
    String QUICK_CREATE_COMPLETED = "QCComplete";

    String CREATE_APP_VIA_IMPORT = "CreateAppViaImport";
    String USING = "Using";
    String ROLLBASE_XML_FILE = "RollbaseXMLFile";
    String SALESFORCE = "Salesforce";
    String MS_ACCESS_DB = "MSAccessDb";
    String OPEN_EDGE_SERVICE = "OpenEdgeService";
    String MOBILE_PROJECT_BACKUP = "MobileProjectBackup";

    /**
     * By their grouping, STATE takes INITIATED, IN_PROGRESS or COMPLETED, and STEP takes STEP1 to
     * STEP4.
     */
    String STATE = "State";
    String INITIATED = "Initiated";
    String IN_PROGRESS = "InProgress";
    String COMPLETED = "Completed";
    String STEP = "Step";
    String STEP1 = "Step1";
    String STEP2 = "Step2";
    String STEP3 = "Step3";
    String STEP4 = "Step4";

    // API Calls
    String REST_API = "RestApi";
    /**
     * HTTP_GET to HTTP_DELETE hold the standard upper-case HTTP method names, so they can be
     * compared directly with a request's method string.
     */
    String METHOD = "Method";
    String HTTP_GET = "GET";
    String HTTP_POST = "POST";
    String HTTP_PUT = "PUT";
    String HTTP_DELETE = "DELETE";
    String SOAP_API = "SoapApi";
    /**
     * Numbered variants are separate values; whether or not the constant name has an underscore
     * before the digit, the value never does, so CREATE_ARR_2 is "CreateArr2" and GET_DATA_FIELD2
     * is "GetDataField2".
     */
    String API_NAME = "ApiName";
    String LOGIN = "Login";
    String LOGIN2 = "Login2";
    String GET_OBJECT_DEF_NAMES = "GetObjectDefNames";
    String GET_APPLICATION_DEF = "GetApplicationDef";
    String CREATE_APPLICATION_DEF = "CreateApplicationDef";
    String UPDATE_APPLICATION_DEF = "UpdateApplicationDef";
    String DELETE_APPLICATION_DEF = "DeleteApplicationDef";
    String GET_OBJECT_DEF = "GetObjectDef";
    String CREATE_OBJECT_DEF = "CreateObjectDef";
    String UPDATE_OBJECT_DEF = "UpdateObjectDef";
    String DELETE_OBJECT_DEF = "DeleteObjectDef";
    String GET_FIELD_DEF = "GetFieldDef";
    String CREATE_FIELD_DEF = "CreateFieldDef";
    String UPDATE_FIELD_DEF = "UpdateFieldDef";
    String DELETE_FIELD_DEF = "DeleteFieldDef";
    String GET_RELATIONSHIP_DEF = "GetRelationshipDef";
    String CREATE_RELATIONSHIP_DEF = "CreateRelationshipDef";
    String UPDATE_RELATIONSHIP_DEF = "UpdateRelationshipDef";
    String DELETE_RELATIONSHIP_DEF = "DeleteRelationshipDef";
    String METADATA_SEARCH = "MetadataSearch";
    String TEXT_SEARCH = "TextSearch";
    String DETAILED_SEARCH = "DetailedSearch";
    String GET_UPDATED = "GetUpdated";
    String GET_DATA_OBJ = "GetDataObj";
    String GET_RECORD = "GetRecord";
    String GET_COUNT = "GetCount";
    String GET_PAGE = "GetPage";
    String GET_DATA_FIELD = "GetDataField";
    String GET_DATA_FIELD2 = "GetDataField2";
    String GET_BINARY_DATA = "GetBinaryData";
    String GET_RELATIONSHIPS = "GetRelationships";
    String GET_RELATED_IDS = "GetRelatedIDs";
    String GET_RUNTIME_STATUS = "GetRuntimeStatus";
    String GET_ID_BY_CODE = "GetIdByCode";
    String GET_CODE_BY_ID = "GetCodeById";
    String SELECT_QUERY = "SelectQuery";
    String SELECT_VALUE = "SelectValue";
    String SELECT_NUMBER = "SelectNumber";
    String CREATE = "Create";
    String CREATE_RECORD = "CreateRecord";
    String CREATE_ARR = "CreateArr";
    String CREATE_ARR_NO_AUDIT = "CreateArrNoAudit";
    String CREATE_ARR_2 = "CreateArr2";
    String UPDATE = "Update";
    String UPDATE_RECORD = "UpdateRecord";
    String UPDATE_ARR = "UpdateArr";
    String UPDATE_ARR_NO_AUDIT = "UpdateArrNoAudit";
    String CREATE_CUSTOMER = "CreateCustomer";
    String UPDATE_CUSTOMER = "UpdateCustomer";
    String SET_DATA_FIELD = "SetDataField";
    String SET_DATA_FIELD_2 = "SetDataField2";
    String SET_BINARY_DATA = "SetBinaryData";
    String SET_RELATIONSHIPS = "SetRelationships";
    String SET_RELATED_IDS = "SetRelatedIDs";
    String DELETE = "Delete";
    String DELETE_RECORD = "DeleteRecord";
    String DELETE_ARR = "DeleteArr";
    String DELETE_ARR_NO_AUDIT = "DeleteArrNoAudit";
    String DELETE_RECORDS = "DeleteRecords";
    String CLEAR_DATA_OBJECT_CACHE = "ClearDataObjectCache";

    String BULK_CREATE = "BulkCreate";
    String BULK_UPDATE = "BulkUpdate";
    String BULK_CREATE_UPDATE = "BulkCreateUpdate";
    String GET_EXCHANGE_RATE = "GetExchangeRate";
    String SET_EXCHANGE_RATE = "SetExchangeRate";
    String RESET_PASSWORD = "ResetPassword";

    // ..Client API
    String CALENDAR_TAB_NAVIGATION = "CalendarTabNavigation";
    String CLIENT_API_USAGE = "ClientAPIUsage";
    String OBJECT_CREATION = "ObjectCreation";
    String OBJECT_NAME = "ObjectName";
    String OBJECT_MEETING = "MEETING";
    String OBJECT_TODO = "TODO";

    /**
     * These ids are numeric text held as String, so compare them with other strings, or parse them
     * with Long.parseLong first when comparing against a long value.
     */
    String MEETING_DEF_ORIGINAL_ID = "72965";
    String TODO_DEF_ORIGINAL_ID = "73333";

    String CALENDER_TAB_ORIGINAL_ID = "48834";

    String CUSTOMER_CREATION_SOURCE = "CustCreationSource";
    String OBJECT_DEF_ORINIAL_ID = "ObjectDefOrgId";

}
