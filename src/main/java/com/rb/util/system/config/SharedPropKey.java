/*
 * Catalogues the system-wide configuration keys. Each constant stores its default as a string, a
 * category, an input type, required and documented flags and a unit, all fixed when the constants
 * are constructed. After every constant exists, the static initializer adds what the constructor
 * cannot: numeric ranges for a few keys, and selectable options for the date format, language and
 * cloud type keys. The language options are built from file names found in the resource directory.
 * Callers read a key's metadata through the getters and convert the string default with the typed
 * helpers. The setters are private and only the static initializer calls them, so nothing changes
 * after class initialization.
 */
package com.rb.util.system.config;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.rb.util.core.DateFormatGroup;
import com.rb.util.core.DateUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.core.UITemplates;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * With the object shape, Jackson writes each constant as a JSON object built from its getter
 * properties (default, category, type, flags, unit, options, range) instead of the bare constant
 * name, so the metadata travels with the key.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SharedPropKey {

	// PLATFORM
	HostName("localhost:8080", SharedPropCategory.Platform, PropertyType.text, false, true, SharedPropUnit.NONE), 
	/**
	 * Every constant passes its arguments in the same order: default value, category, input type,
	 * required flag, documented flag, unit. Every constant in this enum passes false as the
	 * required flag, so isRequired returns false for all of them.
	 */
	TitleTemplate("{!A} | {!S} | {!P}", SharedPropCategory.Platform, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * Its choices are the language codes the static initializer finds in the resource directory.
	 * If that directory can't be listed, the key has no options and getOptions returns null, while
	 * the default "en" still stands.
	 */
	DefaultLangCode("en", SharedPropCategory.Platform, PropertyType.select, false, true, SharedPropUnit.NONE),
	/**
	 * The default is id 0 written as a string. Option keys are built from each date format's id
	 * with String.valueOf, so the default and the option keys use the same decimal form.
	 */
	DefaultDateFormat(String.valueOf(0), SharedPropCategory.Platform, PropertyType.select, false, true, SharedPropUnit.NONE),
	/**
	 * The default is the comma-separated zone id list held in the nested Constants class. It lives
	 * there because enum constants must be declared first, and a simple-name reference to a field
	 * of this enum declared after them would be an illegal forward reference.
	 */
	TimeZones(Constants.TIME_ZONE_IDS_DEFAULT, SharedPropCategory.Platform, PropertyType.textarea, false, true, SharedPropUnit.NONE),
	/**
	 * Comma-separated charset names kept as one string; nothing in this enum splits, trims or
	 * validates them.
	 */
	Encodings("ISO-8859-1,US-ASCII,UTF-8", SharedPropCategory.Platform, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * Number defaults are stored as strings and parsed only when asked, so getIntDefault turns "3"
	 * into 3 on each call.
	 */
	CustWeight("3", SharedPropCategory.Platform, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * With a null default, getIntDefault and getLongDefault return -1, and getBooleanDefault
	 * returns false because Boolean.parseBoolean treats null as false.
	 */
	CustomClassFilter(null, SharedPropCategory.Platform, PropertyType.text, false, true, SharedPropUnit.NONE),
	JSOptimizationLevel("9", SharedPropCategory.Platform, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * The static initializer gives this key the range 30 to Integer.MAX_VALUE, which in effect
	 * bounds it only from below; the default 60 lies inside it.
	 */
	UnloadCustAfterMins("60", SharedPropCategory.Platform, PropertyType.number, false, true, SharedPropUnit.mins),
	/**
	 * Typed select with default "0", but the static initializer registers just one option, keyed
	 * "1". The default therefore matches no entry in getOptions, and a caller listing the options
	 * will not find it there.
	 */
	CloudType("0", SharedPropCategory.Platform, PropertyType.select, false, true, SharedPropUnit.NONE),

	// FEATURES
	AllowAdminLessTenant("false", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * Checkbox defaults are the strings "true" or "false" and are read with getBooleanDefault.
	 * parseBoolean ignores case and returns false for anything else.
	 */
	GettingStartedEnabled("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	SupportCorticonService("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	SupportDataDirectCloud("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	SupportOEService("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	SupportRemoteDatabase("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	SupportProgressDataCatalog("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	AllowMultipleRestSessions("false", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	AppInstallOverridesChanges("false",SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	CustomValidationViaAPI("true", SharedPropCategory.Features,PropertyType.checkbox,false,true,SharedPropUnit.NONE),
	SkipEmails("false", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	EmailSettingsOverrideAtCustomer("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	CheckLoginURL("true", SharedPropCategory.Features, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * Passes false for the documented flag, so isDocumented returns false here while its
	 * neighbours in this category return true.
	 */
	SysRepGeneration("true", SharedPropCategory.Features, PropertyType.checkbox, false, false, SharedPropUnit.NONE),
	

	// SYSTEM JOBS
	CleanupMins("60", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.mins),
	/**
	 * The unit is metadata only; the number stays a plain count, and nothing in this enum converts
	 * it to another unit.
	 */
	PurgeAfterDays("30", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.days),
	PurgeRecordsBatchSize("100", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.NONE),
	StatsCollect("3", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.mins),
	StatusCheck("5", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.mins),
	WebProxyStatusCheck("30", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.seconds),
	EventCheckMins("1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.mins),
	/**
	 * getIntDefault returns -1 for this "-1" default, the same value it returns for a null
	 * default, so the number alone can't tell the two cases apart.
	 */
	CleanupDays("-1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.days),
	BatchJobsExecutorThreadCount("1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.NONE),
	DelayedTriggersExecutorThreadCount("1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.NONE),
	ImportJobsExecutorThreadCount("1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.NONE),
	ResourcesCheck("1", SharedPropCategory.System_Jobs, PropertyType.number, false, true, SharedPropUnit.hours),

	// EMAIL
	AdminEmail(null, SharedPropCategory.Email, PropertyType.email, false, true, SharedPropUnit.NONE),
	/**
	 * The email address keys default to null, so getDefaultValue returns null and the typed
	 * getters fall back to -1 or false.
	 */
	AutoReplyAddress(null, SharedPropCategory.Email, PropertyType.email, false, true, SharedPropUnit.NONE),
	EmergencyAddress(null,SharedPropCategory.Email, PropertyType.email, false, true, SharedPropUnit.NONE),
	MailTimeoutSec("5",SharedPropCategory.Email, PropertyType.number, false, true, SharedPropUnit.seconds),
	EmailEncodings("UTF-8,ISO-8859-1,US-ASCII", SharedPropCategory.Email, PropertyType.text, false, true, SharedPropUnit.NONE),
	
	// LOGGING
	LogFormat("[%d] %m%n", SharedPropCategory.Log, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * The size carries a "KB" suffix, which is why the key is typed text. getIntDefault or
	 * getLongDefault would throw NumberFormatException on it, so only the string form is usable.
	 */
	LogFileSize("300KB", SharedPropCategory.Log, PropertyType.text, false, true, SharedPropUnit.NONE),
	MaxBackupIndex("3", SharedPropCategory.Log, PropertyType.number, false, true, SharedPropUnit.NONE),
	
	// LIMITS: SYSTEM
	ExpirationDays("30",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.days),
	NextIDBatchSize("1000", SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxAjaxPerSession("1000",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxAlarmThreads("300",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxCachedEntities("20000",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * The static initializer gives this key a range of 0 to 2097152. At 1024 KB per MB and 1024 MB
	 * per GB, 2097152 / 1024 / 1024 = 2 GB. The default 5120 KB is 5 MB.
	 */
	MaxFileSizeKB("5120",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.kb),
	HttpConnKeepAliveTimeout("15",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.seconds),
	HttpConnKeepAliveMaxReq("100",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxHTTPParamLength("100000",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxHttpRetryTimeoutInMins("1", SharedPropCategory.Limits__System, PropertyType.number,false,true,SharedPropUnit.mins),
	RetryTaskTime("3000",SharedPropCategory.Limits__System, PropertyType.number, false, true, SharedPropUnit.ms),
	
	// LIMITS: VIEWS/CHARTS
	MaxChartCols("1000",SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxFilters("5", SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxFormulaSize("102400",SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * The static initializer gives this key a range of 0 to 5, so 0 is a legal value here and not
	 * the "no range" marker; the default 3 lies inside it.
	 */
	MaxListTotals("3",SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxQueryLength("2000", SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxReqsInQuery("20000", SharedPropCategory.Limits__Views_Charts, PropertyType.number, false, true, SharedPropUnit.NONE),

	// LIMITS: IMPORT_EXPORT_SEEDING
	MaxExportRows("10000", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxRecordsAllowedInReporting("10000", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxSeedRecords("15000", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * Unit bytes, with a recorded range of 20480 to 1048576; the default 20480 sits exactly on the
	 * lower bound.
	 */
	MaxSyncImportFileSize("20480", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.bytes),
	PDFExportMaxRecords("1500", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	TabularReportLayeringLimit("7", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxLoopItems("10000", SharedPropCategory.Limits__Import_Export, PropertyType.number, false, true, SharedPropUnit.NONE),
	
	// LIMITS: BACKUP&RESTORE (3 params)
	MaxSystemBackups("7", SharedPropCategory.Limits__Backup_Restore, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxBackupsPerMonth("10", SharedPropCategory.Limits__Backup_Restore, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * Unit mb, so the 20 is a count of megabytes; nothing here scales it to bytes.
	 */
	StorageUsageLimitForBkp("20", SharedPropCategory.Limits__Backup_Restore, PropertyType.number, false, true, SharedPropUnit.mb),

	// LIMITS: TRIGGERS
	MaxDelayedTriggers("20",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxJSTimeMs("3000",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.ms),
	MaxRecurrEvents("300",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.NONE), 
	MaxRuntimeTriggers("100",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.NONE), 
	MaxTimeToRunTrigMS("30000",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.ms),
	MinRecursType("1",SharedPropCategory.Limits__Triggers, PropertyType.number, false, true, SharedPropUnit.NONE),

	// LIMITS: COMMUNICATION
	HTTPConnectTimeOut("15000",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.ms),
	HTTPReadTimeOut("20000",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.ms), 
	/**
	 * 3600000 ms is 3600 seconds, which is 60 minutes. The proxy timeout further down uses the
	 * same figure.
	 */
	InternalCommsHTTPTimeOut("3600000",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.ms),
	InternalCommsMaxConnections("2000",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.NONE), 
	InternalCommsMaxPerRoute("200",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.NONE),
	ProxyCommsMaxConnections("200",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.NONE),
	ProxyCommsMaxPerRoute("100",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.NONE),
	ProxyCommsHTTPTimeOut("3600000",SharedPropCategory.Limits__Communication, PropertyType.number, false, true, SharedPropUnit.ms),


	// LIMITS: DATABASE
	D2C_ConnIdleTimeInMins("3",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.mins),
	/**
	 * The static initializer gives this pool size a range of 2 to 10 (default 5), and the
	 * idle-time key above it a range of 1 to 5 minutes (default 3).
	 */
	D2C_ConnPoolSize("5",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE), 
	MaxAlarmConnections("90",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxConnections("100",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MinConnections("1",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxNotUsedConnTimeMins("60",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.mins),
	MaxInUseConnTimeMins("30",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.mins),
	MaxConnLifetimeMins("60",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.mins),
	MaxTransactionTime("10",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.mins),
	MaxIntgFields("150",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxStrFields("200",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxDateFields("50",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxDblFields("50",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxTxtFields("50",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	/**
	 * The static initializer sets no range on this key, and nothing in this enum ties it to the
	 * 180000 upper-limit key declared further down.
	 */
	MaxDbLongStrLength("80000",SharedPropCategory.Limits__Database, PropertyType.number, false, true, SharedPropUnit.NONE),
	
	// LIMITS: EMAIL (3 params)	
	MaxAttachmentSizeKB("2048",SharedPropCategory.Limits__Email, PropertyType.number, false, true, SharedPropUnit.kb),
	MaxEmailAttachments("3",SharedPropCategory.Limits__Email, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxEmailBodyKB("2048",SharedPropCategory.Limits__Email, PropertyType.number, false, true, SharedPropUnit.kb),
	
	// SEARCH
	MaxSearches("20",SharedPropCategory.Search, PropertyType.number, false, true, SharedPropUnit.NONE),
	MaxSearchResults("200",SharedPropCategory.Search, PropertyType.number, false, true, SharedPropUnit.NONE),
	UseZipSearch("false", SharedPropCategory.Search, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	IndexChangeSyncDelaySecs("5", SharedPropCategory.Search, PropertyType.number, false, true, SharedPropUnit.seconds),
	LockTimeoutSec("30", SharedPropCategory.Search, PropertyType.number, false, true,SharedPropUnit.seconds),
	RAMBufferMB("63", SharedPropCategory.Search, PropertyType.number, false, true,SharedPropUnit.mb),
	CloseAfterMin("60", SharedPropCategory.Search, PropertyType.number, false, true,SharedPropUnit.mins),


	// SECURITY
	PasswordActivationLinkExpiry("2", SharedPropCategory.Security, PropertyType.number, false, true,SharedPropUnit.hours),
	NewUserPasswordActivationLinkExpiry("2", SharedPropCategory.Security, PropertyType.number, false, true, SharedPropUnit.hours),
	InactiveSessionExpireMins("240",SharedPropCategory.Security, PropertyType.number, false, true, SharedPropUnit.mins),
	LoginSessionExpireMins("480", SharedPropCategory.Security, PropertyType.number, false, true, SharedPropUnit.mins),
	ProgressDataServiceCORSHost("^(.*[/.])?(vendor|mobile|uitools)\\.example$", SharedPropCategory.Security, PropertyType.text, false, true, SharedPropUnit.NONE),
	IsSecureServer("false", SharedPropCategory.Security, PropertyType.checkbox, false, true, SharedPropUnit.NONE),


	// DATABASE
	D2C_URL("jdbc:datadirect:ddhybrid://service.datadirectcloud.com:443", SharedPropCategory.Database, PropertyType.text, false, true, SharedPropUnit.NONE),
	SQLSpecialChars(", ,-", SharedPropCategory.Database, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * An empty default is not the same as null. getDefaultValue returns "", and getIntDefault
	 * would throw NumberFormatException instead of returning -1, because only null is
	 * special-cased.
	 */
	SQLKeywords("", SharedPropCategory.Database, PropertyType.textarea, false, true, SharedPropUnit.NONE),


	// UI: GENERAL
	EnableNUIForAll("false", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	NewUIMobileUsesJqueryMobileUI("false", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * The default is computed during this enum's initialization by calling getType on a template
	 * constant and converting the result to a string, so it follows that constant's value.
	 */
	DefaultUIBlueprint(String.valueOf(UITemplates.UI_TEMPLATE_MODERN_VERTICAL.getType()), SharedPropCategory.UI__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	DisableNUIBanner("false", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	PacificUIDisabled("false", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	nuiRevisedGridControl("true", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	PdfFontFamily("Lato, Helvetica, Arial, Tahoma, sans-serif", SharedPropCategory.UI__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	IncludeShortCutIcons("false", SharedPropCategory.UI__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	MSTileIconBGColor("#da532c", SharedPropCategory.UI__General, PropertyType.text, false, true, SharedPropUnit.NONE),

	// UI: HTML EDITOR
	HideHtmlEditorMenu("false", SharedPropCategory.UI__HTML_Editor, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * The toolbar item list is stored verbatim as one comma-separated string; the enum does not
	 * remove repeated entries or check names.
	 */
	HtmlEditorButtonRow1("bold,italic,underline,|,forecolor,backcolor,|,justifyleft,justifycenter,justifyright,justifyfull,|,bullist,numlist,|,outdent,indent,blockquote,bullist,numlist,|,outdent,indent,blockquote,|,undo,redo,|,link,image,|,undo,redo,|,fontselect,fontsizeselect,|,code,fullscreen,preview" ,SharedPropCategory.UI__HTML_Editor, PropertyType.textarea, false, true, SharedPropUnit.NONE),
	/**
	 * Empty string default: getDefaultValue returns "" for this key, whereas the null-default keys
	 * return null.
	 */
	HtmlEditorButtonRow2("", SharedPropCategory.UI__HTML_Editor, PropertyType.textarea, false, true, SharedPropUnit.NONE),
	
	// UI: IMAGES
	ImageWidthFormFactorLaptop("992", SharedPropCategory.UI__Images, PropertyType.number, false, true, SharedPropUnit.NONE),
	ImageWidthFormFactorMobile("480", SharedPropCategory.UI__Images, PropertyType.number, false, true, SharedPropUnit.NONE),
	ImageWidthFormFactorTab("768", SharedPropCategory.UI__Images, PropertyType.number, false, true, SharedPropUnit.NONE),
	ImageWidthThumbnail("50", SharedPropCategory.UI__Images, PropertyType.number, false, true, SharedPropUnit.NONE),
	
	// UI: CDN
	UseCdnForNewUI("false", SharedPropCategory.UI__CDN, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * The URL-typed keys default to null; the type only labels how the value is entered and is not
	 * checked against the default.
	 */
	BootstrapCdn(null, SharedPropCategory.UI__CDN, PropertyType.url, false, true, SharedPropUnit.NONE), 
	KendoCdn(null, SharedPropCategory.UI__CDN, PropertyType.url, false, true, SharedPropUnit.NONE),
	FontAwesomeCdn(null, SharedPropCategory.UI__CDN, PropertyType.url, false, true, SharedPropUnit.NONE),
	LatoFontCdn(null, SharedPropCategory.UI__CDN, PropertyType.url, false, true, SharedPropUnit.NONE),

	// WHITE LABEL
	SystemName("Progress Rollbase", SharedPropCategory.White_Label, PropertyType.text,false, true, SharedPropUnit.NONE),
	WebSiteURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	Copyright(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	ForumURL(null, SharedPropCategory.White_Label, PropertyType.url, false, true, SharedPropUnit.NONE),
	LinkPrivacy(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	LinkSecurity(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	LinkTerms(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	MarketplaceFreeTrialURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	MarketplaceURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	SupportTicketURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	SupportURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),
	SubscribeNowURL(null, SharedPropCategory.White_Label, PropertyType.text, false, true, SharedPropUnit.NONE),

	// Documentation & Help
	NewOnlineHelpBaseUrl("http://docs.vendor.example/output/rb/doc/index.html#context/rb/", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	UseDocxHelp("true", SharedPropCategory.Documentation_Help, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	ShowHelpTips("true", SharedPropCategory.Documentation_Help, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	CreateNewAppVideoURL("https://docs.vendor.example/output/ua/redir/RB_quick_create.html", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	CustomizeAppVideoURL("https://docs.vendor.example/output/ua/redir/RB_customize_ovr.html", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	NavAppVideoURL("https://docs.vendor.example/output/ua/redir/RB_ux_ovr.html", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	FastTrackPage(null, SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	ShareYouAppVideoURL("https://docs.vendor.example/output/ua/redir/RB_share_ovr.html", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),
	VideosWebinarsURL("https://www.vendor.example/video?product=platform#filter=.pm2.pp8,.pm3.pp8", SharedPropCategory.Documentation_Help, PropertyType.text, false, true, SharedPropUnit.NONE),

	// Public Cloud General
	IsPublicCloud("false", SharedPropCategory.Public_Cloud__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	IsSamlUsingProxy("false", SharedPropCategory.Public_Cloud__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	LicenseKeyLocation(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	ExternalUserManager(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	CloudServiceBillingInfoURL(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	CloudServiceInvoiceURL(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	CloudServiceMeteringURL("", SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	CloudServiceAccountURL("", SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * Password-typed keys default to null here. Two of the other password-typed keys default to ""
	 * instead, so callers see different empty forms for the same type.
	 */
	PacificConsolePassword(null, SharedPropCategory.Public_Cloud__General, PropertyType.password, false, true, SharedPropUnit.NONE),
	PacificConsoleURL(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	PacificConsoleUserName(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	ProgressIdAuthUserId("", SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	ProgressIdAuthPassword("", SharedPropCategory.Public_Cloud__General, PropertyType.password, false, true, SharedPropUnit.NONE),
	ProgressIDServerHost(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * Typed text but given a minutes unit. The typed getters ignore the type, so getIntDefault
	 * still parses "45" to 45.
	 */
	MeteringUploadIntervalInMins("45", SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.mins),
	TestProgressId(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	TestProgressIdPassword(null, SharedPropCategory.Public_Cloud__General, PropertyType.password, false, true, SharedPropUnit.NONE),
	ServiceAgreement(null, SharedPropCategory.Public_Cloud__General, PropertyType.text, false, true, SharedPropUnit.NONE),

	// Public Cloud Analytics
	AllowGoogleScriptTagInvoker("false", SharedPropCategory.Public_Cloud__Analytics, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	GoogleAnalyticsId("", SharedPropCategory.Public_Cloud__Analytics, PropertyType.text, false, true, SharedPropUnit.NONE),
	AnalyticsLogEnabled("false", SharedPropCategory.Public_Cloud__Analytics, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * The default path is built once, when the enum class initializes, by appending
	 * "/log/analytics.log" to whatever FileUtil reports as the home directory at that moment.
	 */
	AnalyticsLogLocation(FileUtil.getHomeDirectory()+"/log/analytics.log", SharedPropCategory.Public_Cloud__Analytics, PropertyType.text, false, true, SharedPropUnit.NONE),
	
	/**
	 * From here most keys pass false for documented, with exceptions below, so a category can mix
	 * documented and undocumented keys. Filtering by isDocumented, not by position, is what
	 * separates them.
	 */
	LegacyHeaderFooterAllowedBefore("2013-10-01", SharedPropCategory.UI__General, PropertyType.text,false, false, SharedPropUnit.NONE),
	AllowClassicUIForNewTenants("false", SharedPropCategory.UI__General, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	AllowLegacyHeaderFooter("false", SharedPropCategory.UI__General, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	NoNewUIBannerCustIDs(null, SharedPropCategory.UI__General, PropertyType.text,false, false, SharedPropUnit.NONE),
	ExperimentalFeature("false", SharedPropCategory.UI__General, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	ApplyNewTheming("false", SharedPropCategory.UI__General, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	AllowPreReadTriggers("false", SharedPropCategory.Platform, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	
	// SAML based SSO
	isPortalSSOEnabled("false", SharedPropCategory.Platform, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	
	SupportAccessSecurity("true", SharedPropCategory.Security, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	ValidateMailSender("false", SharedPropCategory.Email, PropertyType.checkbox,false, false, SharedPropUnit.NONE),

	/**
	 * Date-typed key with a null default, so getIntDefault returns -1 and getDefaultValue returns
	 * null.
	 */
	MailSenderValidationCutoffDate(null, SharedPropCategory.Email, PropertyType.date,false, false, SharedPropUnit.NONE),
	
	IsPDFAnnotationEnabled("false", SharedPropCategory.Features, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	// ELASTIC SEARCH
	EnableElasticsearch("false", SharedPropCategory.Features, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	/**
	 * These three keys pass true for documented, unlike most keys in this block.
	 */
	IsAsposePDFParserEnabled("false", SharedPropCategory.Features, PropertyType.checkbox,false, true, SharedPropUnit.NONE),
	IsAsposeDocParserEnabled("false", SharedPropCategory.Features, PropertyType.checkbox,false, true, SharedPropUnit.NONE),
	IsAsposeDocxParserEnabled("false", SharedPropCategory.Features, PropertyType.checkbox,false, true, SharedPropUnit.NONE),
	
	TreatSeedRecordErrorAsWarning("false", SharedPropCategory.Platform, PropertyType.checkbox, false, false, SharedPropUnit.NONE), 
	
	InternalCommsIdleTimeForCleanup("10", SharedPropCategory.Limits__Communication, PropertyType.number,false, false, SharedPropUnit.mins),
	ProxyCommsIdleTimeForCleanup("10", SharedPropCategory.Limits__Communication, PropertyType.number,false, false, SharedPropUnit.mins),
	
	/**
	 * A numeric-looking default typed as text with no unit; getIntDefault still parses it to
	 * 10000, since the typed getters never look at the type.
	 */
	searchJobSchedulerTimeInterval("10000", SharedPropCategory.Search, PropertyType.text, false, false, SharedPropUnit.NONE),
	
	ResourceDrainingTimeout(
		"10", SharedPropCategory.Limits__Communication, PropertyType.number, false, false, SharedPropUnit.mins
	),
	/**
	 * Reads HTTPConnectTimeOut's default, "15000", directly. This relies on that constant being
	 * declared above, because enum constants are constructed in declaration order. The string is
	 * captured at construction, so both keys start equal.
	 */
	NginxConnectTimeout(
		HTTPConnectTimeOut.defaultValue, SharedPropCategory.Limits__Communication, PropertyType.number, false, false, SharedPropUnit.ms
	),
	NginxReadTimeout(
		"15000", SharedPropCategory.Limits__Communication,PropertyType.number, false, false, SharedPropUnit.ms
	),
	
	/**
	 * Small numeric switches typed number with unit NONE; getIntDefault gives 1, 10 and 1 for
	 * these three keys.
	 */
	ChartAlgo("1", SharedPropCategory.Platform,PropertyType.number, false, false, SharedPropUnit.NONE),
	ChartAlgoBatchSize("10", SharedPropCategory.Platform,PropertyType.number, false, false, SharedPropUnit.NONE),
	ListViewAlgo("1", SharedPropCategory.Platform,PropertyType.number, false, false, SharedPropUnit.NONE),
	IsDBLayerChartRuntimeEnabled("true", SharedPropCategory.Platform,PropertyType.checkbox, false, false, SharedPropUnit.NONE),
	/**
	 * Default 180000; no range is recorded for it, so isRangeSet is false and the min/max getters
	 * return 0.
	 */
	MaxDBLongStrLengthUpperLimit("180000", SharedPropCategory.Limits__Database,PropertyType.number, false, false, SharedPropUnit.NONE),
	
	IsDocFileAllowed("false", SharedPropCategory.Features, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	TomcatPoolInterceptors(null, SharedPropCategory.Platform, PropertyType.text, false, false, SharedPropUnit.NONE),
	OutputPerformance("false", SharedPropCategory.Platform, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	
	enablePD4MLDebug("false", SharedPropCategory.Platform, PropertyType.checkbox,false, false, SharedPropUnit.NONE),
	OldSecurityCustIds(null, SharedPropCategory.Security, PropertyType.text,false, false, SharedPropUnit.NONE),

	//Master Tenant
	SecurityLevel("1", SharedPropCategory.Master_Tenant,PropertyType.number, false, true, SharedPropUnit.NONE),
	ExpirationPolicy("0", SharedPropCategory.Master_Tenant,PropertyType.number, false, true, SharedPropUnit.NONE),
	AdditionalLangCode("", SharedPropCategory.Master_Tenant, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * String.valueOf(0) yields "0", the same default as writing the literal.
	 */
	MasterCloudStorageType(String.valueOf(0), SharedPropCategory.Master_Tenant, PropertyType.text, false, true, SharedPropUnit.NONE),
	MasterCloudStorageDir(null, SharedPropCategory.Master_Tenant, PropertyType.text, false, true, SharedPropUnit.NONE),
	MasterCloudStorageUser(null, SharedPropCategory.Master_Tenant, PropertyType.text, false, true, SharedPropUnit.NONE),
	MasterCloudStoragePassword(null, SharedPropCategory.Master_Tenant, PropertyType.password, false, true, SharedPropUnit.NONE),

	//DEBUG
	ShowDebugInfo("false", SharedPropCategory.Debug, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * The debug flags default to "false" and are documented, so they appear alongside the other
	 * documented keys of their category.
	 */
	RB_DEBUG_DBCONNECTIONS("false", SharedPropCategory.Debug, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	RB_DEBUG_TRANSACTIONS("false", SharedPropCategory.Debug, PropertyType.checkbox, false, true, SharedPropUnit.NONE),

	//Email Server
	MailHost(null, SharedPropCategory.Email_Server, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * The port default "25" is typed number; getIntDefault returns 25.
	 */
	MailPort("25", SharedPropCategory.Email_Server, PropertyType.number, false, true, SharedPropUnit.NONE),
	MailUseSSL("false", SharedPropCategory.Email_Server, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	MailUser(null, SharedPropCategory.Email_Server, PropertyType.text, false, true, SharedPropUnit.NONE),
	MailPassword(null, SharedPropCategory.Email_Server, PropertyType.password, false, true, SharedPropUnit.NONE),
	
	//Authentication: General
	AuthOverrideAtCustomer("true", SharedPropCategory.Authentication__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	/**
	 * A plain text default; nothing in this enum restricts it to a set of choices, since only
	 * three keys receive options.
	 */
	DefaultAuthType("Password", SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	APIAuth(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	IsSingleUserMultiTenantEnabled ("false", SharedPropCategory.Authentication__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	
	CustomAuthClass(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	SPKeyStoreFile(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	SPKeyStorePassword(null, SharedPropCategory.Authentication__General, PropertyType.password, false, true, SharedPropUnit.NONE),
	SPKeyStoreAlias(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * "0" parses to 0 through getIntDefault, distinct from the -1 that null-default keys yield.
	 */
	AssertionConsumerIndex("0", SharedPropCategory.Authentication__General, PropertyType.number, false, true, SharedPropUnit.NONE),
	SPMetadataFile(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	IdPId(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	IdPMetadataFile(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	SPId(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	SAMLLogoutURL(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	AuthComparison("minimum", SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	RequestSignatureMethod("RSA-SHA1", SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	AttributeMap(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	KerberosPassword(null, SharedPropCategory.Authentication__General, PropertyType.password, false, true, SharedPropUnit.NONE),
	KerberosUsername(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	KerberosDebug("false", SharedPropCategory.Authentication__General, PropertyType.checkbox, false, true, SharedPropUnit.NONE),
	KerberosDomainController(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	KerberosDomainName(null, SharedPropCategory.Authentication__General, PropertyType.text, false, true, SharedPropUnit.NONE),
	
	//Google Integration
	GoogleClientId("", SharedPropCategory.Google_Integration, PropertyType.text, false, true, SharedPropUnit.NONE),
	GoogleClientSecretKey("", SharedPropCategory.Google_Integration, PropertyType.text, false, true, SharedPropUnit.NONE),
	GoogleApplicationName("", SharedPropCategory.Google_Integration, PropertyType.text, false, true, SharedPropUnit.NONE),
	GoogleUserName("", SharedPropCategory.Google_Integration, PropertyType.text, false, true, SharedPropUnit.NONE),
	/**
	 * The semicolon after the last constant separates the constants from the fields and methods,
	 * so any new key must be added before it.
	 */
	GoogleRefreshToken("", SharedPropCategory.Google_Integration, PropertyType.text, false, true, SharedPropUnit.NONE);

	/**
	 * min and max stay 0 for keys that never get setRange, so a 0..0 pair from the getters only
	 * counts as a range when isRangeSet is true.
	 */
	private int min;
	private int max;
	/**
	 * Assigned only by the constructor; null here means "no default", which differs from the ""
	 * some keys use.
	 */
	private String defaultValue;
	private SharedPropCategory category;
	private PropertyType type;
	private boolean required;
	private boolean documented;
	/**
	 * Distinguishes a real range from the zero defaults. This matters because some real ranges
	 * start at 0 (MaxFileSizeKB, MaxListTotals).
	 */
	private boolean isRangeSet = false;
	private SharedPropUnit unit;
	/**
	 * Maps option value to display label (the reverse of addOption's parameter order). It stays
	 * null for any key that never receives an option.
	 */
	private HashMap<String, String> options;

	static  {
		// set ranges
		SharedPropKey.CleanupMins.setRange(10,180);
		SharedPropKey.D2C_ConnPoolSize.setRange(2,10);
		SharedPropKey.D2C_ConnIdleTimeInMins.setRange(1,5);
		SharedPropKey.UnloadCustAfterMins.setRange(30,Integer.MAX_VALUE);
		SharedPropKey.MaxFileSizeKB.setRange(0,2097152);// KB = 2GB 
		SharedPropKey.MaxSyncImportFileSize.setRange(20480,1048576);
		SharedPropKey.MaxListTotals.setRange(0,5);
	
		// init options
		for(DateFormatGroup format : DateUtil.FORMATS.get()) {
			// Each date format becomes an option keyed by its id as a string and labelled by its
			// toString. This loop is outside the try, so an exception from it would escape the
			// static initializer and fail class initialization with ExceptionInInitializerError.
			SharedPropKey.DefaultDateFormat.addOption(format.toString(), String.valueOf(format.getId()));
		}
		
		// The try keeps a problem with the resource directory from failing class initialization of
		// the whole enum; the other keys' ranges and options still get set.
		try {
			// language options come from lang_<code>.properties files in the resource dir
			File dir = FileUtil.getResDir();
			// File.list returns null when the path is not a directory or can't be read. The for
			// loop then throws NullPointerException, which is caught below. The listing order is
			// unspecified, which is harmless because options go into a HashMap.
			String [] fileNames = dir.list();
			
			for( String fileName : fileNames ) {
				// Only names that begin with "lang" and end with ".properties" are considered;
				// every other resource file is ignored.
				if( fileName.startsWith("lang") && fileName.endsWith(".properties")) {
					// indexOf finds the first underscore and, on the next line, the first dot; for
					// "lang_fr.properties" these are 4 and 7.
					int underscoreIndex = fileName.indexOf('_');
					int dotIndex = fileName.indexOf('.');
					// A gap of at least 3 requires a code of two or more characters.
					// "lang_fr.properties" gives 7 - 4 = 3 and passes. "lang_x.properties" gives 6
					// - 4 = 2 and is skipped, as is "lang.properties", whose underscore index is
					// -1.
					if( underscoreIndex >= 0 && dotIndex >= 0 && dotIndex - underscoreIndex >= 3 ) {
						// The code is the text between the first underscore and the first dot:
						// "lang_fr.properties" yields "fr", and "lang_pt_BR.properties" yields
						// "pt_BR", since only the first underscore counts.
						String langCode = fileName.substring(underscoreIndex+1, dotIndex);
						// The code serves as both option value and label. A code that appears
						// twice simply overwrites the same map entry.
						SharedPropKey.DefaultLangCode.addOption(langCode, langCode);
					}
				}
			}
		}
		catch(Exception e) {
			// Any exception from the listing, including the NullPointerException for an unlistable
			// directory, lands here. Codes added before the failure remain as options, and
			// initialization goes on to add the cloud type option.
			Log.log(null, "Error reading resource files", e);
		}
		// cloud type option AWS (value 1)
		SharedPropKey.CloudType.addOption("AWS",Integer.toString(1));
	}

	/**
	 * Creates the map on first use, so keys without options keep null, which getOptions passes
	 * through unchanged. put stores the value as the key and the name as the entry, so a second
	 * option with the same value replaces the earlier label.
	 */
	private void addOption(String name, String value) {
		if (options == null) {
			options = new HashMap<>();
		}
		options.put(value, name);
	}

	/**
	 * Private and called only from the static initializer. Setting isRangeSet here is what lets
	 * getters distinguish a recorded range from the untouched zeros.
	 */
	private void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		this.isRangeSet = true;
	}

	/**
	 * Enum constructors are implicitly private. This one only stores its arguments, leaving ranges
	 * and options to the static initializer, which can reference other constants and read external
	 * data.
	 */
	SharedPropKey(String defaultValue, SharedPropCategory category, PropertyType type, boolean required, boolean isDocumented, SharedPropUnit unit) {
		this.defaultValue = defaultValue;
		this.category = category;
		this.type = type;
		this.required = required;
		this.documented = isDocumented;
		this.unit = unit;
	}

	/**
	 * Returns the raw string, which may be null, empty or non-numeric; the typed getters below
	 * interpret it.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public SharedPropCategory getCategory() {
		return category;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isDocumented() {
		return documented;
	}

	public SharedPropUnit getUnit() {
		return unit;
	}

	public PropertyType getType() {
		return type;
	}

	/**
	 * parseBoolean returns true only for "true", ignoring case. Null or a numeric default such as
	 * "60" gives false without error.
	 */
	public boolean getBooleanDefault() {
		return Boolean.parseBoolean(defaultValue);
	}

	/**
	 * A null default gives -1; otherwise Integer.parseInt, so "60" gives 60, while "300KB",
	 * "false" or "" throw NumberFormatException. The "-1" default also gives -1.
	 */
	public int getIntDefault() {
		return defaultValue == null ? -1 : Integer.parseInt(defaultValue);
	}

	/**
	 * Same rules as getIntDefault but parses with Long.parseLong, so the same non-numeric defaults
	 * throw, and null still maps to -1.
	 */
	public long getLongDefault() {
		return defaultValue == null ? -1 : Long.parseLong(defaultValue);
	}

	/**
	 * Returns a read-only view, so callers can't add options. Null, not an empty map, signals a
	 * key with no options, so callers must check for null before iterating. HashMap order means
	 * entries come back in no fixed order.
	 */
	public Map<String, String> getOptions() {
		return options != null ? Collections.unmodifiableMap(options) : null;
	}

	/**
	 * Returns 0 when no range was set; check isRangeSet before treating this as a bound.
	 */
	public int getMinValue() {
		return min;
	}

	/**
	 * Like getMinValue, this returns 0 for keys without a range. For UnloadCustAfterMins it
	 * returns Integer.MAX_VALUE.
	 */
	public int getMaxValue() {
		return max;
	}

	public boolean isRangeSet() {
		return isRangeSet;
	}

	/**
	 * Holds the TimeZones default as a compile-time constant: zone ids joined by commas, with no
	 * trailing comma after the last one. Being a separate nested class, it can be named in a
	 * constant's argument without a forward reference into this enum's own fields.
	 */
	private static class Constants {
		// @formatter:off
		private static final String TIME_ZONE_IDS_DEFAULT = 
				"MIT,"+
				"Pacific/Asia,"+
				"Pacific/Honolulu,"+
				"America/Anchorage,"+
				"America/Los_Angeles,"+
				"America/Denver,"+
				"America/Phoenix,"+
				"America/Tegucigalpa,"+
				"America/Winnipeg,"+
				"America/Mexico_City,"+
				"America/Chicago,"+
				"America/Costa_Rica,"+
				"America/Indianapolis,"+
				"America/New_York,"+
				"America/Bogota,"+
				"America/Montreal,"+
				"America/Santiago,"+
				"America/Caracas,"+
				"America/Thule,"+
				"America/St_Johns,"+
				"America/Buenos_Aires,"+
				"America/Sao_Paulo,"+
				"Atlantic/South_Georgia,"+
				"Atlantic/Cape_Verde,"+
				"Atlantic/Azores,"+
				"Europe/Dublin,"+
				"Africa/Casablanca,"+
				"Europe/Amsterdam,"+
				"Europe/Belgrade,"+
				"Europe/Brussels,"+
				"Europe/Warsaw,"+
				"Africa/Lagos,"+
				"Europe/Athens,"+
				"Europe/Bucharest,"+
				"Africa/Cairo,"+
				"Africa/Harare,"+
				"Europe/Helsinki,"+
				"Asia/Jerusalem,"+
				"Asia/Baghdad,"+
				"Asia/Kuwait,"+
				"Europe/Moscow,"+
				"Africa/Nairobi,"+
				"Asia/Tehran,"+
				"Asia/Dubai,"+
				"Asia/Baku,"+
				"Asia/Kabul,"+
				"Asia/Yekaterinburg,"+
				"Asia/Karachi,"+
				"Asia/Calcutta,"+
				"Asia/Kolkata,"+
				"Asia/Katmandu,"+
				"Asia/Almaty,"+
				"Asia/Dhaka,"+
				"Asia/Colombo,"+
				"Asia/Rangoon,"+
				"Asia/Bangkok,"+
				"Asia/Ho_Chi_Minh,"+
				"Asia/Krasnoyarsk,"+
				"Asia/Hong_Kong,"+
				"Asia/Irkutsk,"+
				"Asia/Kuala_Lumpur,"+
				"Australia/Perth,"+
				"Asia/Taipei,"+
				"Asia/Tokyo,"+
				"Asia/Seoul,"+
				"Asia/Yakutsk,"+
				"Australia/Adelaide,"+
				"Australia/Darwin,"+
				"Australia/Brisbane,"+
				"Australia/Sydney,"+
				"Pacific/Guam,"+
				"Australia/Hobart,"+
				"Asia/Vladivostok,"+
				"Asia/Magadan,"+
				"Pacific/Auckland,"+
				"Pacific/Fiji,"+
				"Pacific/Tongatapu";
		// @formatter:on

	}

}
