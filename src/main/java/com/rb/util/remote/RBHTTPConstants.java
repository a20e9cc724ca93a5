/*
 * Shared string names for request parameters, cookies, headers and session attributes used in the
 * HTTP layer. Each constant's value is the literal name sent or read.
 */
package com.rb.util.remote;

public class RBHTTPConstants
{
    public static final String IS_PORTAL_REQUEST = "isPortalRequest";
    public static final String OLD_UI = "oldUI";
    public static final String DEMO_FIELDS_LAYOUT = "demoFieldsLayout";
    public static final String RTL = "rtl";
    public static final String SEED_OBJ_DEF_ID = "seedObjDefId";
    /**
     * The constant name and its value differ (EMAIL versus "mailObjDefId"), so search for both
     * when tracing uses.
     */
    public static final String EMAIL_OBJ_DEF_ID = "mailObjDefId";
    public static final String SESSION_ID = "sessionId";
    /**
     * Two separate cookie names separate an authenticated portal session from a guest one.
     */
    public static final String AUTHENTICATED_PORTAL_SESSION_COOKIE = "portalSession";
    public static final String GUEST_PORTAL_SESSION_COOKIE = "RBGuestPortalSession";
    /**
     * The CSRF token has three names, for when it travels as a cookie, as a header or as a form
     * parameter.
     */
    public static final String CSRF_COOKIE = "CSRFTOKEN";
    public static final String CSRF_HEADER = "CSRF-HEADER";
    public static final String CSRF_PARAMETER = "_csrf";
    public static final String SAML_REQUEST_ID_COOKIE = "RBAuthRequestID";
    public static final String SAML_INFO_COOKIE = "RBSamlInfoUrl";
    /**
     * Some cookie names contain dots, as here and in THEME_PREVIEW_COOKIE.
     */
    public static final String SESSION_RESET_TIME_COOKIE = "rb.newui.sessionResetTime";
    public static final String R_SESSION_ID_COOKIE = "RSessionId";
    public static final String MARKETPLACE_SESSION_INFO_COOKIE = "RBMarketplaceSessionInfo";
    public static final String ATTR_HTTP_SESSION_ID = "httpSessionId";
    public static final String REPORT_ID = "reportId";
    public static final String THEME_PARAM_NAME = "theme";
    public static final String LIVE_PREVIEW_MODE = "previewMode";
    public static final String LIVE_PREVIEW_DEVICE_TYPE = "previewDeviceType";
    public static final String GOOGLE_OAUTH2_STATE = "googleState";
    public static final String SEARCH_OBJ_DEF_ID = "searchDefId";
    public static final String USER_HAS_MULTI_TENANT = "userHasMultiTenant";
    public static final String OBJECT_UPDATE_TIME = "objectUpdateTime";
    public static final String DELETED_RECORD_COUNT = "deletedRecordCount";
    public static final String RECYCLE_BIN_IGNORE_CACHED_VALUE = "ignoreCachedDeletedRecordCount";
    public static final String LAST_APP_ID = "lastAppId";
    public static final String LAST_TAB_ID = "lastTabId";
    public static final String RETURN_URL = "returnURL";
    public static final String THEME_PREVIEW_COOKIE = "rb.newui.previewTheme";

    /**
     * A header name, not a cookie or parameter, unlike most entries above.
     */
    public static final String LOGIN_HEALTH_CHECK_HEADER = "X-RB-loginCheck";
}
