/*
 * Declares numeric and string identifiers only: int bit flags for permissions and field state, int
 * app lock states, and long ids for relationships, merge helpers, resources, roles, sidebar
 * sections, views, proxies and pages, followed by string ids. Values are unique only within a
 * group, and several groups are not sorted, so a new constant must be checked against the whole
 * list. The mask arrays give ready-made sets of the permission flags for iteration.
 */
package com.rb.util.core;

public interface ISystemIds {

	/**
	 * Each mask is a distinct power of two, so masks combine with bitwise OR and are tested with
	 * AND: view plus edit is 1 | 4 = 5, and (5 & MASK_EDIT) != 0 holds while (5 & MASK_DELETE) is
	 * 0.
	 */
	final public static int MASK_VIEW = 1;
	final public static int MASK_CREATE = 2;
	final public static int MASK_EDIT = 4;
	final public static int MASK_DELETE = 8;
	final public static int MASK_LOGIN = 16;

	/**
	 * ALL_MASKS holds the four record masks and leaves out MASK_LOGIN, so their OR is 15;
	 * CUSTOMER_MASKS adds MASK_LOGIN for a total of 31.
	 */
	final public static int[] ALL_MASKS = new int[] { MASK_VIEW, MASK_CREATE,
			MASK_EDIT, MASK_DELETE };
	final public static int[] CUSTOMER_MASKS = new int[] { MASK_VIEW,
			MASK_CREATE, MASK_EDIT, MASK_DELETE, MASK_LOGIN };
	final public static int[] VIEW_MASKS = new int[] { MASK_VIEW };

	/**
	 * Field flags are also bits 1, 2 and 4, the same numbers as MASK_VIEW, MASK_CREATE and
	 * MASK_EDIT, so an int alone does not say which flag set it belongs to; hidden plus read-only
	 * is 3.
	 */
	final public static int FIELD_HIDDEN = 1;
	final public static int FIELD_READ_ONLY = 2;
	final public static int FIELD_IS_PDF_ANNOTATION_ON = 4;

	// AppDef.lock
	final public static int APP_UNLOCKED = 0;
	/**
	 * Lock states are plain values, not bits: 0, 1 and 2 are the only defined states, and 1 | 2 =
	 * 3 matches none of them.
	 */
	final public static int APP_LOCKED = 1;
	final public static int APP_PART_LOCKED = 2;

	// relationships
	final public static long OBJ_CUSTOMER_ID = 2;
	/**
	 * From here ids are long, unlike the int masks above; within this group values are not in
	 * declaration order, since REL_APP_ROLE_ID is 13 but follows 15, and 21 to 24 are not used by
	 * this group.
	 */
	final public static long OBJ_PACKET_ID = 3;
	final public static long OBJ_SUBSRCIBER_ID = 4;
	final public static long REL_CUST_PACKET_ID = 10;
	final public static long REL_CUST_SUBSCRIBER_ID = 11;
	final public static long REL_SURVEY_QUESTION_ID = 12;
	final public static long REL_POSTER_PORTAL_ID = 14;
	final public static long REL_PORTAL_PAGE_ID = 15;
	final public static long REL_APP_ROLE_ID = 13;
	final public static long REL_APP_OBJECT_ID = 16;
	final public static long REL_ISV_APPLICATION_ID = 17;
	final public static long REL_ISV_CUSTOMER_ID = 18;
	final public static long REL_APP_H_FILE_ID = 19;
	final public static long REL_SELF_CLONE_ID = 20;
	final public static long REL_APP_B_JOB_ID = 25;
	final public static long REL_RECURR_EVENTS_ID = 26;
	final public static long REL_SW_UPDATES_ID = 27;
	final public static long REL_APP_CATALOG_ID = 28; // from GRS views to AppCatalog
	final public static long REL_OE_OBJ_HF_CAT_ID = 29; // from openedge service/soa objects to harvested file catalog
	final public static long REL_APP_AUTH_PROFILE_ID = 30; // from applications to authentication profiles

	// portal
	final public static long PORTAL_APP_DIR_ID = 20;
	/**
	 * Values repeat across groups: PORTAL_APP_DIR_ID and REL_SELF_CLONE_ID are both 20, and
	 * MERGE_HELPERS and REL_APP_AUTH_PROFILE_ID are both 30, so the group an id belongs to must
	 * come from where it is used.
	 */
	final public static long PORTAL_SUPPORT_ID = 21;

	// merge utilities
	final public static long MERGE_HELPERS = 30; // helpers for merging
	/**
	 * With MERGE_HELPERS these run consecutively from 30 to 38, leaving no free value inside the
	 * range.
	 */
	final public static long MERGE_CURR_USER = 31;
	final public static long MERGE_CURR_VISITOR = 32;
	final public static long MERGE_SHARED_IMAGES = 33;
	final public static long MERGE_HOSTED_FILES = 34;
	final public static long MERGE_SURVEYS = 35;
	final public static long MERGE_ISV_VALS = 36;
	final public static long MERGE_GENERIC_TABS = 37;
	final public static long MERGE_REPORTS = 38;

	// Right Bar
	final public static long RES_MANAGE_VIEWS = 40;
	/**
	 * Right-bar ids use 40 to 49 and then 550 to 569, and the higher block is not sorted: 564 to
	 * 569 are declared before 555 to 563, while 552 is not used here.
	 */
	final public static long RES_MANAGE_CHARTS = 41;
	final public static long RES_MANAGE_REPS = 42;
	final public static long RES_MANAGE_EX_RATES = 43;
	final public static long RES_SEND_EMAILS = 44;
	final public static long RES_PRINT_AND_EXPORT = 45;
	final public static long RES_CONVERT_RECORDS = 46;
	final public static long RES_MERGE_RECORDS = 47;
	final public static long RES_MANAGE_IMP_MAPS = 48;
	final public static long RES_MANAGE_ROLES = 49;
	final public static long RES_SECURITY_SETTINGS = 550;
	final public static long RES_MONITORING = 551;
	final public static long RES_MANAGE_USERS = 553;
	final public static long RES_CONFIGURE_SUPPORT_ACCESS = 554;
	final public static long RES_VIEW_ENCRYPTED_DATA = 564;
	final public static long RES_MANAGE_CURRENCY_CODE = 565;
	final public static long RES_MANAGE_EMAIL_SERVER = 566;
	final public static long RES_MANAGE_CUST_PREFERENCES = 567;
	final public static long RES_MANAGE_BACKUPS = 568;
	final public static long RES_MANAGE_GLOBAL_TEXT_SEARCH = 569;
	final public static long RES_MY_SETTINGS = 555;
	final public static long RES_MY_THIRD_PARTY_SETTINGS = 556;
	
	final public static long RES_MY_LOCALIZATION_SETTINGS = 557;
	final public static long RES_RECYLCE_BIN = 558;
	final public static long RES_MY_SECURITY_SETTINGS = 559;
	final public static long RES_MY_PREFERENCES_THEME = 560;
	final public static long RES_MY_PREFERENCES_NOTIFICATIONS = 561;
	final public static long RES_MY_PREFERENCES_LANDING_PAGE_CONFIG = 562;
	final public static long RES_GLOBAL_SEARCH = 563;
	

	// strange parts of UI
	final public static long STR_TOKENS_ID = 50;
	/**
	 * These sit at 50 to 52, between the right-bar block and the portal ids at 60.
	 */
	final public static long LEGACY_OBJ_ID = 51;
	final public static long SUPER_ADMIN_ID = 52;

	// portal
	final public static long SKIP_PAGE_ID = 60;
	final public static long METADATA_SEARCH_ID = 70;

	// special role IDs
	final public static long ROLE_ADMIN_ID = 90;
	/**
	 * Role ids lie between 88 and 99 and are not sorted: ROLE_AJAX_API_ID (89) and
	 * ROLE_LOCAL_ADMIN_ID (88) are declared after 99, and 92 and 96 are not used here.
	 */
	final public static long ROLE_CREATOR_ID = 91;
	final public static long ROLE_PORTAL_USER_ID = 93;
	final public static long ROLE_NO_ACCESS_ID = 94;
	final public static long ROLE_SUPPORT_ADMIN_ID = 95;
	final public static long ROLE_ISV_PARTNER_ID = 97;
	final public static long ROLE_SERVER_API_ID = 98;
	final public static long ROLE_AJAX_API_ID = 89;
	final public static long ROLE_PORTAL_GUEST_ID = 99;
	/**
	 * Local admin role
	 */
	final public static long ROLE_LOCAL_ADMIN_ID = 88;

	// recurring events
	final public static long EXT_GOOGLE_CALENDAR = 101;
	/**
	 * External event sources occupy 101 to 103.
	 */
	final public static long EXT_INCOMING_EMAIL = 102;
	final public static long EXT_EXCHANGE_CALENDER = 103;

	// right bar sections (left bar object menu)
	final public static long SECTION_APPLICATIONS = 200;
	/**
	 * Section ids run 200 to 207, then 223 onward; SECTION_PORTAL_PAGES (262) is declared after
	 * 263 and 264, so scan the whole block before picking a new value.
	 */
	final public static long SECTION_CREATE = 201;
	final public static long SECTION_CALENDAR = 202;
	final public static long SECTION_RECENT_ITEMS = 203;
	final public static long SECTION_USERS_ONLINE = 204;
	final public static long SECTION_GLOBAL_SEARCH = 205;
	final public static long SECTION_SUPPORT_LINK = 206;
	final public static long SECTION_CUST_SIDEBAR = 207;


	final public static long SECTION_TAB_MENUS = 223;
	final public static long SECTION_MENU_PERMISS = 224;
	final public static long SECTION_OBJ_PROPS = 230;
	final public static long SECTION_OBJ_GROUPS = 231;
	final public static long SECTION_OBJ_SYSTEM = 233;
	final public static long SECTION_OBJ_FIELDS = 234;
	final public static long SECTION_OBJ_PAGES = 235;
	final public static long SECTION_OBJ_VIEWS = 236;
	final public static long SECTION_OBJ_PERMISS = 237;
	final public static long SECTION_OBJ_RELATIONS = 238;
	final public static long SECTION_OBJ_HISTORY = 239;
	final public static long SECTION_OBJ_EVENTS = 240;
	final public static long SECTION_OBJ_STATUSES = 241;
	final public static long SECTION_OBJ_ACTIONS = 242;
	final public static long SECTION_OBJ_MAPS = 243;
	final public static long SECTION_OBJ_CHARTS = 244;
	final public static long SECTION_OBJ_TEMPLATES = 245;
	final public static long SECTION_OBJ_REPORTS = 247;
	final public static long SECTION_OBJ_PROCESSES = 248;
	final public static long SECTION_OBJ_GAUGES = 249;
	final public static long SECTION_OBJ_BUTTONS = 250;
	final public static long SECTION_APP_TABS = 251;
	final public static long SECTION_APP_PERMISS = 252;
	final public static long SECTION_APP_HISTORY = 253;
	final public static long SECTION_APP_PORTALS = 254;
	final public static long SECTION_APP_OBJECTS = 255;
	final public static long SECTION_APP_OBJECTS2 = 256;
	final public static long SECTION_APP_SEED_RECS = 257;
	final public static long SECTION_APP_ROLES = 258;
	final public static long SECTION_APP_H_FILES = 259;
	final public static long SECTION_APP_BATCH_JOBS = 260;
	final public static long SECTION_APP_MOBILEAPPS = 261;

	final public static long SECTION_APP_POST_INSTALL_SCRIPT = 263;
	final public static long SECTION_APP_CATALOGS = 264;


	final public static long SECTION_PORTAL_PAGES = 262;

	final public static long SECTION_ROLE_PERMISS = 281;
	final public static long SECTION_TEMPL_SYSTEM = 290;
	final public static long SECTION_VIEW_SYSTEM = 291;
	final public static long SECTION_VIEW_PERMISS = 292;
	final public static long SECTION_SIDEBAR = 300;
	final public static long SECTION_SYS_PERMS = 303;
	final public static long SECTION_OBJ_PERMS = 304;
	final public static long SECTION_APP_PERMS = 305;
	final public static long SECTION_TAB_PERMS = 306;
	final public static long SECTION_USER_PERMS = 307;

	/**
	 * View ids 320 and 321 stay below the proxy ids that start at 330.
	 */
	final public static long VIEW_ID_SEARCH = 320;
	final public static long VIEW_RECYCLE_BIN = 321;

	final public static long PROXY_COMMENT = 330;
	/**
	 * Proxy ids span 330 to 356 with 331 and 334 unused, and PAGE_ID_SEARCH picks up at 357 right
	 * after them.
	 */
	final public static long PROXY_HISTORY = 332;
	final public static long PROXY_LOGIN_LIST = 333;
	final public static long PROXY_SEARCH_RES = 335;
	final public static long PROXY_USER_PERMS = 336;
	final public static long PROXY_PORTAL_SEARCH = 337;
	final public static long PROXY_LOGOUT_LINK = 338;
	final public static long PROXY_SELECTOR_SEARCH = 339;
	final public static long PROXY_APP_TREE = 340;
	final public static long PROXY_REPORT_FILTERS = 341;
	final public static long PROXY_GRID_CONTROL = 342;
	final public static long PROXY_DETAILED_SEARCH = 343;

	final public static long PROXY_APPROVALS = 344;
	final public static long PROXY_QUESTIONS = 345;
	final public static long PROXY_ANSWERS = 346;
	final public static long PROXY_ONLINE_PAYMENT = 347;
	final public static long PROXY_REPORT_LIST = 348;
	final public static long PROXY_ORG_TREE = 349;
	final public static long PROXY_INCOMING_EMAILS = 350;
	final public static long PROXY_FACEBOOK_PLUGIN = 351;
	final public static long PROXY_GOOGLE_MAP = 352;
	final public static long PROXY_NOTIFICATION_MSG = 353;
	final public static long PROXY_CALENDAR = 354;
	final public static long PROXY_EMBED_QC = 355;
	final public static long PROXY_GETTING_STARTED = 356;


	final public static long PAGE_ID_SEARCH = 357;
	final public static long PAGE_RECYCLE_BIN = 358;

	final public static long SYSTEM_CONFIGURATION_ENTITY_ID = 359;

	final public static long SEARCH_FLAG_ID = 950;
	/**
	 * Search and resource ids at 950 to 952 are the highest numeric ids here.
	 */
	final public static long SEARCH_VIEW_ID = 951;

	final public static long GEN_RESOURCE_ID = 952;

	/**
	 * Every numeric id declared above, the highest being 952, falls below this bound.
	 */
	final public static long MAX_SYSTEM_ID = 1000; // all system entities
	// have ID < 1000

	public static final String FEATURED_APPS_VIEW_ID = "133762968";
	/**
	 * These ids are strings, unlike the long ids above, and each parses to a number above
	 * MAX_SYSTEM_ID; compare them as strings or parse with Long.parseLong before comparing with a
	 * long.
	 */
	public static final String POPULAR_APPS_VIEW_ID = "133762974";
	public static final String NEW_APPS_VIEW_ID = "133762975";
	public static final String SEARCH_APPS_VIEW_ID = "163262660";
	public static final String CAROUSEL_VIEW_ID = "133762386";
	public static final String CATEGORY_VIEW_ID = "133760263";
	public static final String REVIEWS_BY_LATEST_VIEW_ID = "133760266";
	public static final String REVIEWS_BY_RATING_VIEW_ID = "133760267";

	public static final String REL_RATING_SUBSCRIBER_ID = "841969";
	public static final String ALL_RATINGS_VIEW_ID = "106431";
	public static final String ALL_APPROVED_RATINGS_VIEW_ID ="133760265";

	public static final String MARKETPLACE_APP_ID = "133757223";

	public static final String FLAG_OBJ_ID = "135826356";
	public static final String RATING_OBJ_ID = "106372";
	public static final String ROLLBASE_APPLICATION_ORIG_ID = "836899";
	public static final String SYSTEM_CONSOLE_APPLICATION_ORIG_ID = "1155";
	public static final String ISV_PARTNER_APPLICATION_ORIG_ID = "5683321";
	public static final String SYSTEM_CONSOLE_SYSTEM_MENU_ORIG_ID = "26942";
}
