/*
 * Holds the fixed string names used as preference keys, plus the string values some of them are
 * compared against, grouped by feature: email, calendar, Google account, localization, customer
 * level, new UI, support access, document parsing, landing page and field validation. Nothing here
 * reads or stores a preference. Each literal is the exact, case-sensitive string that callers
 * pass. If a literal is changed, any value already saved under the old string would no longer
 * match it.
 */
package com.rb.util.system;

public class PreferenceConstants
{	
	/**
	 * The constant name mentions a custom server, but the stored string is "emailServerType", so
	 * callers must use the constant rather than a literal inferred from its name.
	 */
	public static final String USING_CUSTOM_EMAIL_SERVER = "emailServerType";
	public static final String ALLOW_GMAIL = "allowGmail";
	public static final String CUSTOM_EMAIL_HOSTNAME = "customEmailHostname";
	public static final String CUSTOM_EMAIL_PORT = "customEmailPort";
	public static final String CUSTOM_EMAIL_ADMIN_USERNAME = "customEmailAdminUsername";
	public static final String CUSTOM_EMAIL_ADMIN_PASSWORD = "customEmailAdminPassword";
	public static final String CUSTOM_EMAIL_AUTOREPLY_ADDRESS = "customEmailAutoreplyAddress";
	public static final String CUSTOM_EMAIL_SECURE_CONN_MODE = "customEmailSecureConnMode";
	public static final String CUSTOM_EMAIL_ALLOW_USER_SMTP_CREDENTIALS = "customAllowUserCreds";
	public static final String CUSTOM_EMAIL_ALLOW_USER_GMAIL_CREDENTIALS = "customAllowUserGmailCreds";
	public static final String CUSTOM_EMAIL_ALLOW_USER_EXCHANGE_CREDENTIALS = "customAllowUserExchangeCreds";
	public static final String USER_EMAIL_EXCHANGE_USERNAME = "userEmailExchangeUsername";
	public static final String USER_EMAIL_EXCHANGE_PASSWORD = "userEmailExchangePassword";
	/**
	 * The four constants after this one share its prefix and are distinct strings, so a value read
	 * under this key can be told apart from each of them by equality.
	 */
	public static final String USER_EMAIL_OPTION = "userEmailOption";
	public static final String USER_EMAIL_DEFAULT_OPTION = "userEmailDefaultOption";
	public static final String USER_EMAIL_SMTP_OPTION = "userEmailSMTPOption";
	public static final String USER_EMAIL_GMAIL_OPTION = "userEmailGmailOption";
	public static final String USER_EMAIL_EXCHANGE_OPTION = "userEmailExchangeOption";
	
	// Calendar Configuration parameters 
	public static final String USER_CALENDAR_OPTION = "userCalendarOption";
	public static final String USER_CALENDAR_NONE_OPTION = "userCalendarNoneOption";
	public static final String USER_CALENDAR_GMAIL_OPTION = "userCalendarGmailOption";
	public static final String USER_CALENDAR_EXCHANGE_OPTION = "userCalendarExchangeOption";
	
	// Google account preferences
	public static final String USER_GOOGLE_REFRESH_TOKEN = "userGoogleRefreshToken";
	public static final String USER_GOOGLE_USER_NAME = "userGoogleUserName";
	public static final String USER_GOOGLE_SYNC_CALENDAR = "userGoogleSyncCalendar";
	public static final String USER_GOOGLE_USE_GMAIL = "userGoogleUseGmail";
	
	/* Localization preferences */
	public static final String TIME_FORMAT = "TimeFormat";  
	public static final String DATE_FORMAT = "DateFormat"; 
	public static final String DATE_TIME_FORMAT = "DateTimeFormat";
	public static final String LONG_DATE_TIME_FORMAT = "LongDateTimeFormat";
	public static final String NUMBER_FORMAT = "NumberFormat";
	public static final String LONG_DATE_FORMAT = "LongDateFormat";
	public static final String LOCALE = "Locale";
	public static final String LOCALIZATION_SETTINGS = "LocalizationSettings";

	/** Customer level preferences *********************************************/
	public static final String CUST_USING_OWN_GOOGLE_PROJECT = "IsUsingCustomGoogleProject";
	public static final String CUST_GOOGLE_CLIENT_ID = "GoogleClientId";
	/**
	 * This constant is referenced by its name as spelled here, while the string it holds is
	 * "GoogleClientSecret".
	 */
	public static final String CUST_GOOGLE_CLEINT_SECRET = "GoogleClientSecret";
	public static final String CUST_GOOGLE_MAP_API_KEY = "GoogleMapAPIKey";
	public static final String CUST_API_ROLE_AJAX_DISABLED = "apiRoleAjaxDisabled"; // if true then the API role AJAX will be disabled
	public static final String CUST_ALLOW_SERVER_SIDE_API_ROLE_ACCESS_REST_SOAP = "serverSideBackwardCompatible"; // if true then API role access will be validated based on old code for REST / SOAP calls
	/**************************************************************************/
	
	/* New UI Preferences */
	public static final String NEWUI_WIDGET_PREFERENCES = "newUIWidgetPreferences";
	public static final String NEWUI_ENABLE_ALL = "nuiEnableAll";	
	public static final String NEWUI_ENABLE_SPECIFIC = "nuiEnableSpecific";
	public static final String NEWUI_ENABLED_BY_DEFAULT = "nuiEnabledAlways"; // Set this value to always enable new ui.
	public static final String NEWUI_NEXT_BANNER_DATE = "nuiNextBannerDate";
	public static final String NEWUI_SHOW_BANNER = "showNuiBanner";
	public static final String NEWUI_THEME_PREFERENCE = "nuiTheme";
	public static final String NEWUI_ALLOW_USER_THEME = "nuiAllowUserTheme";
	public static final String NEWUI_REVISED_GRID_CONTROL = "nuiRevisedGridControl";

	// Preference to enable/disable the session expiration warning
	public static final String NOTIFY_SESSION_EXPIRATION_WARNING = "newui.notifications.onSessionTimeout"; 

	// Preference to enable/disable "leaving dirty form page" notification
	public static final String NOTIFY_ON_LEAVING_DIRTY_FORM_PG = "newui.notifications.onleavingDirtyPage";
	
	/* Preferences for "enable/disable support access" */
	public static final String ALLOW_SUPPORT_USER_ACCESS = "allowSupportUserAccess";
	public static final String SUPPORT_LOGIN_ENABLED = "isSupportEnabled";
	public static final String SUPPORT_LOGIN_AS_ENABLED = "loginAsSupport";
	
	public static final String TURN_OFF_WELCOME_MAIL = "turnOffWelcomeMail";
	
	/* PDF Parser Preference*/
	public static final String PDF_PARSER_PREFERENCE = "PDFParserPreference";
	public static final String ASPOSE_PDF_PARSER = "Aspose_PDF_Parser";
	public static final String APACHE_PDF_PARSER = "Apache_PDF_Parser";
	/**
	 * DEFAULT_PDF_PREFERENCE and DEFAULT_WORD_PREFERENCE both hold "Default", so comparing a value
	 * alone cannot show which group it came from; only the key it was read under tells them apart.
	 */
	public static final String DEFAULT_PDF_PREFERENCE = "Default";
    
	/* Word Parser Preference*/
	public static final String DOC_PARSER_PREFERENCE = "DocParserPreference";
	/**
	 * Doc and docx have separate keys. Four strings follow: ASPOSE_WORD_PARSER is a single value,
	 * while the Apache choice has a doc and a docx variant.
	 */
	public static final String DOCX_PARSER_PREFERENCE = "DocxParserPreference";
	public static final String ASPOSE_WORD_PARSER = "Aspose_Word_Parser";
	public static final String APACHE_DOC_PARSER = "Apache_Doc_Parser";
	public static final String APACHE_DOCX_PARSER = "Apache_Docx_Parser";
	public static final String DEFAULT_WORD_PREFERENCE = "Default";
	
	/* PDF Font Family preference*/
	public static final String PDF_FONT_FAMILY = "PdfFontFamily";
	/* Enable Smart Images */
	public static final String ENABLE_SMART_IMAGES = "enableSmartImages";
	
	// Preferences associated with user landing page.
	public static final String USER_LANDING_PAGE_OPTION = "landingOption";
	/**
	 * "useDefault" and "useUserPref" are the two landing-page strings defined here. The app and
	 * tab keys that follow are separate keys, not further choices.
	 */
	public static final String USER_LANDING_PAGE_DEFAULT = "useDefault";
	public static final String USER_LANDING_PAGE_CUSTOM = "useUserPref";
	public static final String USER_LANDING_PAGE_APP = "userLandingApp";
	public static final String USER_LANDING_PAGE_TAB = "userLandingTab";
	
	public static final String USER_API_TOKEN = "userApiToken";
	
	public static final String PASSWORD_HISTORY = "passwordHistory";
	
	public static final String CUSTOM_VALIDATION_VIA_API = "CustomValidationViaAPI";
	
	public static final String FIELD_VALIDATION_FOR_CHANGE_VALUE_TRIGGER = "fieldValidationChangeValueTrigger"; // preference will be used for deciding the field validation effect on change value trigger
	public static final String FIELD_DEFAULT_AUTH_UI = "defaultUIAuth"; // Stores default authentication for credential login for UI.
	public static final String FIELD_DEFAULT_AUTH_API = "defaultAPIAuth"; // Stores default authentication for credential login for REST/SOAP user.
}
