/*
 * Holds the system-wide shared settings. The text of shared.properties is fetched through
 * SystemFileHandler and parsed into a Properties object. HostName, and SystemName when it is
 * missing, are then overlaid from license.xml, and the result is wrapped in a SharedPropsCacheable
 * and put into GlobalCacheService's shared-props cache. updateProperties writes edited values back
 * to the stored file, then rebuilds the cache from a copy that leaves out changes to keys in
 * m_propsRequiringRestart, so those keys keep their running values until the cache is next built
 * from the file. getSharedPropsAsJson reads the stored file rather than the cache, and each
 * remaining static getter reads only the cached object, so it reports what the last initialize or
 * updateProperties published.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.JSONBuilder.Enc;
import com.rb.util.core.JSONBuilder.Type;
import com.rb.util.core.Log;
import com.rb.util.core.SystemConfigurationChange;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.system.config.PropertyType;
import com.rb.util.system.config.SharedPropKey;
import com.rb.util.system.license.LicenseManager;
import com.rb.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * All members are static and the class keeps no per-instance state; the settings themselves live
 * in GlobalCacheService, and the only data held here is the restart list filled at class load.
 */
public final class SharedProps {
	/**
	 * Fixed mask sent as the value of every password-type key in getSharedPropsAsJson, so the
	 * stored text of such a key is not written into the JSON; its length is the same for every key
	 * and does not follow the stored value's length.
	 */
	private static final String ENCRYPTED_VALUE_SAMPLE = "********";
	/**
	 * Names of keys whose edits updateProperties saves to shared.properties but does not push into
	 * the cache; getSharedPropsAsJson flags these keys with needsRestart and looks up their
	 * running values. The list is filled once in the static block and only read after that in this
	 * class, and each contains call scans its 37 names in turn.
	 */
	private static final ArrayList<String> m_propsRequiringRestart = new ArrayList<>();

	static {
		// Enum names are stored instead of the constants so the list can be matched directly
		// against the plain string keys of the incoming HashMap and of the Properties object.
		// Every name here has a matching case in the switch inside getSharedPropsAsJson; a key
		// added here without a case there would report a null running value.
		String[] props = {SharedPropKey.IsSecureServer.name(), SharedPropKey.HostName.name(), SharedPropKey.IsPublicCloud.name(), SharedPropKey.IsSamlUsingProxy.name(),
			SharedPropKey.MaxRecurrEvents.name(), SharedPropKey.MaxAlarmThreads.name(), SharedPropKey.MaxAlarmConnections.name(), SharedPropKey.InactiveSessionExpireMins.name(),
			SharedPropKey.LoginSessionExpireMins.name(), SharedPropKey.MaxInUseConnTimeMins.name(), SharedPropKey.MaxConnLifetimeMins.name(),
			SharedPropKey.MaxNotUsedConnTimeMins.name(), SharedPropKey.MinConnections.name(), SharedPropKey.MaxConnections.name(), SharedPropKey.D2C_ConnPoolSize.name(),
			SharedPropKey.D2C_ConnIdleTimeInMins.name(), SharedPropKey.StatsCollect.name(), SharedPropKey.StatusCheck.name(),
			SharedPropKey.WebProxyStatusCheck.name(), SharedPropKey.MeteringUploadIntervalInMins.name(),
			SharedPropKey.PurgeAfterDays.name(), SharedPropKey.CleanupMins.name(), SharedPropKey.EventCheckMins.name(), SharedPropKey.BatchJobsExecutorThreadCount.name(),
			SharedPropKey.DelayedTriggersExecutorThreadCount.name(), SharedPropKey.ImportJobsExecutorThreadCount.name(), SharedPropKey.ResourcesCheck.name(),
			SharedPropKey.InternalCommsHTTPTimeOut.name(), SharedPropKey.InternalCommsMaxConnections.name(), SharedPropKey.InternalCommsMaxPerRoute.name(),
			SharedPropKey.ProxyCommsHTTPTimeOut.name(), SharedPropKey.ProxyCommsMaxConnections.name(), SharedPropKey.ProxyCommsMaxPerRoute.name(),
			SharedPropKey.LogFormat.name(), SharedPropKey.LogFileSize.name(), SharedPropKey.MaxBackupIndex.name(), SharedPropKey.MaxCachedEntities.name()};
		// Runs once at class load, before any static method can read the list, so callers always
		// see all 37 names.
		Collections.addAll(m_propsRequiringRestart, props);
	}

	/**
	 * Builds the cache from the stored files. license.xml and shared.properties are read,
	 * license.xml overrides HostName whenever it has that child, and it fills SystemName only when
	 * no stored name is present. For example, a stored SystemName of Alpha with a license
	 * SystemName of Beta keeps Alpha, while a stored HostName a with a license HostName b yields
	 * b. If shared.properties is missing, the exception stops the method before put, so nothing
	 * new is published.
	 */
	public static void initialize() throws Exception {
		//init CACHE
		Log.log("Requesting file from database license.xml");
		String license = SystemFileHandler.getFile("license.xml");
		Element parse = XmlUtil.parse(license);
		// Fetched after the license text, and throws when shared.properties is missing, so the
		// license lookups below never run without base settings.
		Properties sharedProps = getSharedPropertiesFromDB();
		String hostName = null;
		// The license may be absent; in that case both overlays are skipped and the stored
		// HostName and SystemName are used as they are.
		if (license != null) {
			hostName = XmlUtil.getChildValue(parse, "HostName");
			if (hostName != null)
				sharedProps.setProperty(SharedPropKey.HostName.name(), hostName);
		}
		// Unlike HostName, SystemName from the license is only a fallback; a stored name that
		// CommonUtil.isNull accepts as present is kept even when the license names another.
		if (CommonUtil.isNull(sharedProps.getProperty(SharedPropKey.SystemName.name()))) {// Real SystemName
			String systemName = null;
			if (license != null) {
				systemName = XmlUtil.getChildValue(parse, "SystemName");
				if (systemName != null)
					sharedProps.setProperty(SharedPropKey.SystemName.name(), systemName);
			}
		}
		// The cacheable is built from the merged Properties; after put, the getters below, which
		// read the shared-props cache, see this data.
		SharedPropsCacheable sharedPropsCacheable = new SharedPropsCacheable(sharedProps);
		GlobalCacheService.getSharedPropsCache().put(sharedPropsCacheable);
	}

	/**
	 * Single reader of the stored settings, used by initialize, updateProperties and
	 * getSharedPropsAsJson. Each call reads the file again rather than the cache, so the result
	 * includes saved values of restart keys that the running system does not use yet.
	 */
	private static Properties getSharedPropertiesFromDB() throws Exception {
		Log.log("Requesting file from database shared.properties");
		String sharedPropertiesFileContent = SystemFileHandler.getFile("shared.properties");
		// Content that CommonUtil.isNull rejects is treated as a missing file, and the exception
		// is raised before any parsing is tried.
		if (CommonUtil.isNull(sharedPropertiesFileContent))
			throw new Exception("File shared.properties not found in Master DB");
		// Text-to-Properties parsing is delegated; its inverse, sharedPropsToText, serialises the
		// edited copy when updateProperties saves it.
		return SystemFileHandler.textToSharedProps(sharedPropertiesFileContent);
	}

	/**
	 * Applies edits from a name-to-value map and returns a record of old and new values. Only
	 * names that match a SharedPropKey constant are applied, and others are skipped without error.
	 * Every recognised key is written to the stored file, but the cache is rebuilt only from
	 * changes to keys outside m_propsRequiringRestart. The file is saved even when no name was
	 * recognised.
	 */
	public static SystemConfigurationChange updateProperties(HashMap<String, String> properties, long userId) throws Exception {
		// Set as soon as one recognised key outside the restart list is seen; if every recognised
		// key needs a restart, or none is recognised, the cache is left untouched.
		boolean reinitializeRequired = false;
		SystemConfigurationChange changes = new SystemConfigurationChange();
		// Two copies are kept: this one collects every change and is the one saved back to the
		// file.
		Properties sharedPropsFromDB = getSharedPropertiesFromDB();
		// The clone is taken before any edit, so it receives only the non-restart changes made in
		// the loop and becomes the new cache content; cloning after the loop would carry
		// restart-key changes into the cache.
		Properties sharedPropsToInitialize = (Properties) sharedPropsFromDB.clone();
		for (Map.Entry<String, String> property : properties.entrySet()) {
			String key = property.getKey();
			String value = property.getValue();
			// Values are trimmed before use, so " 50 " is stored and compared as "50"; a value
			// that CommonUtil.isNull rejects is left as it is and later causes the key to be
			// removed.
			if (!CommonUtil.isNull(value))
				value = value.trim();
			SharedPropKey sharedPropKey = null;
			// valueOf throws IllegalArgumentException for names that are not enum constants; this
			// is swallowed, sharedPropKey stays null and the entry is skipped. Matching is
			// case-sensitive, so hostname does not match HostName, and a null key makes valueOf
			// throw NullPointerException, which is not caught and ends the update before anything
			// is saved.
			try {
				sharedPropKey = SharedPropKey.valueOf(key);
			} catch (IllegalArgumentException ignore) { }
			if (sharedPropKey == null) {
				continue;
			}
			String defaultValue = sharedPropKey == null ? null : sharedPropKey.getDefaultValue();
			// Old value is the stored one or, if absent, the key's default; new value is the
			// trimmed input or the default when the input is rejected by CommonUtil.isNull, so
			// clearing a key shows as a change back to its default. Example: stored MaxConnections
			// "40" with input " 50 " records 40 to 50.
			changes.addChange(key, sharedPropsFromDB.getProperty(key, defaultValue), CommonUtil.isNull(value) ? defaultValue : value);
			// Every recognised key goes into the copy that will be saved, restart keys included.
			updateProperty(sharedPropsFromDB, key, value);
			// Restart keys stop here, so the cache keeps their running values. Example: input
			// MaxConnections=" 50 " and SystemName=null saves MaxConnections=50 and drops
			// SystemName in the file, but only the SystemName removal reaches
			// sharedPropsToInitialize, and that removal is what sets reinitializeRequired.
			if (!m_propsRequiringRestart.contains(key)) {
				updateProperty(sharedPropsToInitialize, key, value);
				reinitializeRequired = true;
			}
		}
		// Saved only after every entry has been processed, so an exception inside the loop leaves
		// the stored file unchanged; this happens before the cache rebuild, so a failing cache
		// step still leaves the file updated.
		SystemFileHandler.saveFile("shared.properties", SystemFileHandler.sharedPropsToText(sharedPropsFromDB), userId);
		// The license overlay from initialize is repeated because sharedPropsToInitialize starts
		// from the raw file; without it, a non-restart edit would publish a cache whose HostName
		// or SystemName differs from what initialize produced.
		if (reinitializeRequired) {
			Log.log("Requesting file from database license.xml");
			// The license is read again on each rebuild rather than reused, so a license.xml saved
			// since initialize is reflected here.
			String license = SystemFileHandler.getFile("license.xml");
			Element parse = XmlUtil.parse(license);
			String hostName = null;
			if (license != null) {
				hostName = XmlUtil.getChildValue(parse, "HostName");
			}
			// As in initialize, a license HostName overrides the stored one unconditionally, even
			// when the caller just edited HostName; that key is on the restart list, so its edit
			// never reached this copy anyway.
			if (hostName != null) {
				sharedPropsToInitialize.setProperty(SharedPropKey.HostName.name(), hostName);
			}

			// In the example above SystemName was removed, so this branch refills it from the
			// license when the license has that child; otherwise the cached SystemName stays
			// absent.
			if (CommonUtil.isNull(sharedPropsToInitialize.getProperty(SharedPropKey.SystemName.name()))) {
				String systemName = null;
				if (license != null) {
					systemName = XmlUtil.getChildValue(parse, "SystemName");
					if (systemName != null)
						sharedPropsToInitialize.setProperty(SharedPropKey.SystemName.name(), systemName);
				}
			}
			// Publishes the copy that has only the non-restart changes applied, replacing what
			// initialize or an earlier update stored.
			SharedPropsCacheable sharedPropsCacheable = new SharedPropsCacheable(sharedPropsToInitialize);
			GlobalCacheService.getSharedPropsCache().put(sharedPropsCacheable);
		}
		// The change record covers every recognised key, restart keys included, whether or not the
		// cache was rebuilt.
		return changes;
	}

	/**
	 * Removing a key rather than storing empty text lets getProperty fall back to a
	 * caller-supplied default, as updateProperties does with the key's default when recording
	 * changes.
	 */
	private static void updateProperty(Properties properties, String key, String value) {
		if (CommonUtil.isNull(value))
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	/**
	 * Builds a JSON array with one object per SharedPropKey, in enum declaration order, from the
	 * stored file rather than the cache. Each object carries name, defValue, category, type, unit
	 * and value, plus optional required, documented, needsRestart and currentValue fields, and
	 * options or a range for select and number types. hasValidLicense hides HostName and makes
	 * SystemName's default come from LicenseManager. A select key without options throws, so no
	 * partial array is returned.
	 */
	public static String getSharedPropsAsJson(boolean hasValidLicense) throws Exception {
		JSONBuilder jsonData = JSONBuilder.builder(Type.ARRAY);
		Properties sharedPropsFromDB = getSharedPropertiesFromDB();
		for (SharedPropKey key : SharedPropKey.values()) {
			// With a valid license, HostName is left out of the array altogether.
			if (key == SharedPropKey.HostName && hasValidLicense)
				continue;
			// The parser keys are listed only when SystemConfig reports the matching library
			// available; otherwise they are skipped as if they were not defined.
			if (key == SharedPropKey.IsAsposePDFParserEnabled && !SystemConfig.isAsposePDFAvailable())
				continue;
			if ((key == SharedPropKey.IsAsposeDocParserEnabled|| key == SharedPropKey.IsAsposeDocxParserEnabled) && !SystemConfig.isAsposeWordAvailable())
				continue;
			// The stored value may be null when the file lacks the key; undocumented keys are then
			// skipped, while documented keys are still listed so their defaults show.
			String value = sharedPropsFromDB.getProperty(key.name());
			if (CommonUtil.isNull(value) && !key.isDocumented())
				continue;
			// Caps the shown value at the cached upper limit. For example, a stored 5000 with an
			// upper limit of 4000 becomes "4000", and a stored 3000 stays "3000". Only the JSON
			// copy is capped; the stored file keeps what was saved.
			if (key.equals(SharedPropKey.MaxDbLongStrLength)) {
				value = String.valueOf(Math.min(getMaxDBLongStrLengthUpperLimit(), CommonUtil.toInt(value)));
			}
			jsonData.begin(Type.OBJECT);
			jsonData.pair("name", key.name(), Enc.NONE);
			// Checkbox defaults are sent as booleans from getBooleanDefault and other defaults as
			// encoded strings; with a valid license, SystemName's default is the name
			// LicenseManager reports instead of the enum default.
			if (key.getType() == PropertyType.checkbox) {
				jsonData.pair("defValue", key.getBooleanDefault());
			} else if (key == SharedPropKey.SystemName && hasValidLicense) {
				jsonData.pair("defValue", LicenseManager.getSystemName(), Enc.VALUE);
			} else {
				jsonData.pair("defValue", key.getDefaultValue(), Enc.VALUE);
			}
			// Category, type and unit are enum names written with Enc.NONE, while free-form text
			// such as values and defaults goes through Enc.VALUE.
			jsonData.pair("category", key.getCategory().name(), Enc.NONE);
			jsonData.pair("type", key.getType().name(), Enc.NONE);
			jsonData.pair("unit", key.getUnit().name(), Enc.NONE);
			// Both flags are written only in their non-usual state, so an object without them is
			// not required and is documented.
			if (key.isRequired()) {
				jsonData.pair("required", true);
			}
			if (!key.isDocumented()) {
				jsonData.pair("documented", false);
			}
			// Password keys always get the mask and encrypted:true, whatever is stored, including
			// when nothing is stored.
			if (key.getType() == PropertyType.password) {
				jsonData.pair("encrypted", true);
				jsonData.pair("value", ENCRYPTED_VALUE_SAMPLE);
			} else if(key.getType() == PropertyType.checkbox) {
				if(CommonUtil.isNull(value)) {
					jsonData.pair("value", key.getBooleanDefault());
				} else {
					jsonData.pair("value", Boolean.parseBoolean(value));
				}
			} else {
				jsonData.pair("value", value, Enc.VALUE);
			}
			// For restart keys the value just written is the saved one, which may differ from what
			// the system is running with; the switch reads the running value from the cache
			// through this class's getters.
			if (m_propsRequiringRestart.contains(key.name())) {
				jsonData.pair("needsRestart", true);
				String currentValue = null;
				// Each of the 37 restart names has exactly one case; any other key never reaches
				// this switch because of the contains check above.
				switch (key) {
					case IsSecureServer:
						// Booleans are turned into "true" or "false" so they compare as text
						// against the saved value.
						currentValue = String.valueOf(isSecureServer());
						break;
					case HostName:
						currentValue = getHostName();
						break;
					case IsPublicCloud:
						currentValue = String.valueOf(isPublicCloud());
						break;
					case IsSamlUsingProxy:
						currentValue = String.valueOf(isSAMLUsingProxy());
						break;
					case MaxRecurrEvents:
						currentValue = String.valueOf(getMaxRecurrEvents());
						break;
					case MaxAlarmThreads:
						currentValue = String.valueOf(getMaxAlarmThreads());
						break;
					case MaxAlarmConnections:
						currentValue = String.valueOf(getMaxAlarmConnections());
						break;
					case InactiveSessionExpireMins:
						currentValue = String.valueOf(getInactiveSessionExpireMins());
						break;
					case LoginSessionExpireMins:
						currentValue = String.valueOf(getLoginSessionExpireMins());
						break;
					case MaxInUseConnTimeMins:
						// The cache holds this setting in milliseconds while the key is in
						// minutes, so it is divided by DateUtil.MILLS_IN_MINUTE; with a divisor of
						// 60,000, 1,800,000 ms gives "30". The division is integral, so 90,000 ms
						// would show as "1".
						currentValue = String.valueOf(getMaxInUseTimeMs() / DateUtil.MILLS_IN_MINUTE);
						break;
					case MaxConnLifetimeMins:
						currentValue = String.valueOf(getMaxLifeTimeMs() / DateUtil.MILLS_IN_MINUTE);
						break;
					case MaxNotUsedConnTimeMins:
						currentValue = String.valueOf(getMaxIdleTimeMs() / DateUtil.MILLS_IN_MINUTE);
						break;
					case MinConnections:
						currentValue = String.valueOf(getMinConnections());
						break;
					case MaxConnections:
						currentValue = String.valueOf(getMaxConnections());
						break;
					case D2C_ConnPoolSize:
						currentValue = String.valueOf(getD2CConnPoolSize());
						break;
					case D2C_ConnIdleTimeInMins:
						currentValue = String.valueOf(getD2CConnIdleTimeinMins());
						break;
					case StatsCollect:
						// StatsCollect and StatusCheck are cached as longs and reported after
						// dividing by DateUtil.MILLS_IN_MINUTE, the same conversion used for the
						// connection times.
						currentValue = String.valueOf(getStatsCollect() / DateUtil.MILLS_IN_MINUTE);
						break;
					case StatusCheck:
						currentValue = String.valueOf(getStatusCheck() / DateUtil.MILLS_IN_MINUTE);
						break;
					case WebProxyStatusCheck:
						// This is the only case divided by DateUtil.MILLS_IN_SECOND, so its cached
						// long is reported in seconds rather than minutes.
						currentValue = String.valueOf(getWebProxyStatusCheck() / DateUtil.MILLS_IN_SECOND);
						break;
					case MeteringUploadIntervalInMins:
						// The cached metering interval is a long that is divided by
						// DateUtil.MILLS_IN_MINUTE before being compared with the saved text.
						currentValue = String.valueOf(getMeteringUploadIntervalInMins() / DateUtil.MILLS_IN_MINUTE);
						break;
					case PurgeAfterDays:
						currentValue = String.valueOf(getPurgeAfterDays());
						break;
					case CleanupMins:
						currentValue = String.valueOf(getCleanupMs() / DateUtil.MILLS_IN_MINUTE);
						break;
					case EventCheckMins:
						// EventCheckMins, like PurgeAfterDays, the thread counts and the comms
						// limits, is reported exactly as the cache returns it, with no unit
						// conversion.
						currentValue = String.valueOf(getEventCheckMins());
						break;
					case BatchJobsExecutorThreadCount:
						currentValue = String.valueOf(getBatchJobsExecutorThreadCount());
						break;
					case DelayedTriggersExecutorThreadCount:
						currentValue = String.valueOf(getDelayedTriggersExecutorThreadCount());
						break;
					case ImportJobsExecutorThreadCount:
						currentValue = String.valueOf(getImportJobsExecutorThreadCount());
						break;
					case ResourcesCheck:
						currentValue = String.valueOf(getResourcesCheck());
						break;
					case InternalCommsHTTPTimeOut:
						currentValue = String.valueOf(getInternalCommsHTTPTimeout());
						break;
					case InternalCommsMaxConnections:
						currentValue = String.valueOf(getInternalCommsMaxConnections());
						break;
					case InternalCommsMaxPerRoute:
						currentValue = String.valueOf(getInternalCommsMaxPerRoute());
						break;
					case ProxyCommsHTTPTimeOut:
						currentValue = String.valueOf(getProxyCommsHTTPTimeout());
						break;
					case ProxyCommsMaxConnections:
						currentValue = String.valueOf(getProxyCommsMaxConnections());
						break;
					case ProxyCommsMaxPerRoute:
						currentValue = String.valueOf(getProxyCommsMaxPerRoute());
						break;
					case LogFormat:
						// LogFormat and LogFileSize are already strings in the cache, so they are
						// used without String.valueOf.
						currentValue = getLogFormat();
						break;
					case LogFileSize:
						currentValue = getLogFileSize();
						break;
					case MaxBackupIndex:
						currentValue = String.valueOf(getMaxBackupIndex());
						break;
					case MaxCachedEntities:
						currentValue = String.valueOf(getMaxCachedEntities());
						break;
				}
				// currentValue is emitted only when it differs from the saved value, except when
				// the saved value is absent and the running value equals the key's default.
				// Examples: saved 50 and running 40 adds currentValue 40; saved absent, running 20
				// and default 20 adds nothing; saved absent, running 30 and default 20 adds 30.
				if (!CommonUtil.equals(value, currentValue) && !(CommonUtil.isNull(value) && CommonUtil.equals(currentValue, key.getDefaultValue())))
					jsonData.pair("currentValue",currentValue, Enc.VALUE);
			}
			// Only select and number types add extra fields; other types pass through the switch
			// with nothing added.
			switch (key.getType()) {
				case select:
					jsonData.key("options").begin(Type.ARRAY);
					Map<String, String> options = key.getOptions();
					// A select key with no options is treated as an error; the exception aborts
					// the whole array rather than sending a select with no choices.
					if (options == null || options.isEmpty()) {
						throw new Exception("Missing options for property " + key.name());
					}
					for (Map.Entry<String, String> option : options.entrySet()) {
						jsonData.begin(Type.OBJECT);
						jsonData.pair("name", option.getValue(), Enc.VALUE);
						// The map value becomes the display name and the map key the submitted
						// value, written in the map's iteration order.
						jsonData.pair("value", option.getKey());
						jsonData.end();
					}
					jsonData.end();
					break;
				// An explicit range wins; when MaxDbLongStrLength has no range set, it gets its
				// own minimum and the cached upper limit as maximum, matching the cap applied to
				// its value above. A number key with neither gets no min or max.
				case number:
					if(key.isRangeSet()) {
						jsonData.pair("min", key.getMinValue(), Enc.NONE);
						jsonData.pair("max", key.getMaxValue(), Enc.NONE);
					} else if (key.equals(SharedPropKey.MaxDbLongStrLength)) {
						jsonData.pair("min", key.getMinValue(), Enc.NONE);
						jsonData.pair("max", getMaxDBLongStrLengthUpperLimit(), Enc.NONE);
					}
					break;
			}
			jsonData.end();
		}
		// Closes the outer array opened at the start; each begin inside the loop is matched by an
		// end before this point.
		jsonData.end();
		return jsonData.build();
	}

	/**
	 * From here on, each method is a one-line pass-through that reads the cached settings object
	 * and delegates to one of its methods. None of them reads shared.properties, so restart-key
	 * edits saved by updateProperties do not show here until the cache is built from the file
	 * again.
	 */
	public static boolean showDebugInfo() {return GlobalCacheService.getSharedPropsCache().getProps().showDebugInfo();}
	public static boolean skipSendingEmails() {return GlobalCacheService.getSharedPropsCache().getProps().skipSendingEmails();}
	public static boolean useDocxHelp() {return GlobalCacheService.getSharedPropsCache().getProps().useDocxHelp();}
	public static boolean hideHtmlEditorMenu() {return GlobalCacheService.getSharedPropsCache().getProps().hideHtmlEditorMenu();}
	public static String getNewOnlineHelpBaseUrl() {return GlobalCacheService.getSharedPropsCache().getProps().getNewOnlineHelpBaseUrl();}
	public static String getHtmlEditorButtonRow1() {return GlobalCacheService.getSharedPropsCache().getProps().getHtmlEditorButtonRow1();}
	public static String getHtmlEditorButtonRow2() {return GlobalCacheService.getSharedPropsCache().getProps().getHtmlEditorButtonRow2();}
	public static String getActiveDirectoryAccountUsername() { return GlobalCacheService.getSharedPropsCache().getProps().getActiveDirectoryAccountUsername(); }
	public static String getActiveDirectoryAccountPassword() { return GlobalCacheService.getSharedPropsCache().getProps().getActiveDirectoryAccountPassword(); }
	public static String getWindowsDomainController() { return GlobalCacheService.getSharedPropsCache().getProps().getWindowsDomainController(); }
	public static String getWindowsDomainName() { return GlobalCacheService.getSharedPropsCache().getProps().getWindowsDomainName(); }
	public static String getWindowsAuthDebug() { return GlobalCacheService.getSharedPropsCache().getProps().getWindowsAuthDebug(); }
	public static String getWebSiteURL() {return GlobalCacheService.getSharedPropsCache().getProps().getWebSiteURL();}
	public static String getFastTrackPageURL() {return GlobalCacheService.getSharedPropsCache().getProps().getFastTrackPageURL();}
	public static String getCommunityURL() {return GlobalCacheService.getSharedPropsCache().getProps().getCommunityURL();}
	public static String getSupportURL() {return GlobalCacheService.getSharedPropsCache().getProps().getSupportURL();}
	public static String getSupportTicketURL() {return GlobalCacheService.getSharedPropsCache().getProps().getSupportTicketURL();}
	public static String getCopyright() {return GlobalCacheService.getSharedPropsCache().getProps().getCopyright();}
	public static String getSystemName() {return GlobalCacheService.getSharedPropsCache().getProps().getSystemName();}
	public static String[] getEncodings() {return GlobalCacheService.getSharedPropsCache().getProps().getEncodings();}
	public static String  getDefaultEncoding() {return GlobalCacheService.getSharedPropsCache().getProps().getDefaultEncoding();}
	public static String getDefaultEMailEncoding() {return GlobalCacheService.getSharedPropsCache().getProps().getDefaultEMailEncoding();}
	public static String[] getEMailEncodings() {return GlobalCacheService.getSharedPropsCache().getProps().getEMailEncodings();}
	/**
	 * Returns the cached HostName, which initialize and updateProperties overwrite from
	 * license.xml when the license has that child; getSharedPropsAsJson compares it with the saved
	 * value in its restart report.
	 */
	public static String getHostName() {return GlobalCacheService.getSharedPropsCache().getProps().getHostName();}
	public static String getAdminEmail() {return GlobalCacheService.getSharedPropsCache().getProps().getAdminEmail();}
	public static String getGoogleApplicationName() {return GlobalCacheService.getSharedPropsCache().getProps().getGoogleApplicationName();}
	/**
	 * Returns milliseconds; getSharedPropsAsJson divides the value by DateUtil.MILLS_IN_MINUTE to
	 * report the CleanupMins key.
	 */
	public static long getCleanupMs() {return GlobalCacheService.getSharedPropsCache().getProps().getCleanupMs();}
	public static int getMaxReqsInQuery() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxReqsInQuery();}
	public static int getStorageUsageLimitForBkp() {return GlobalCacheService.getSharedPropsCache().getProps().getStorageUsageLimitForBkp();}
	/**
	 * Both D2C values are restart keys and are reported by getSharedPropsAsJson without
	 * conversion.
	 */
	public static int getD2CConnPoolSize() {return GlobalCacheService.getSharedPropsCache().getProps().getD2CConnPoolSize();}
	public static int getD2CConnIdleTimeinMins() {return GlobalCacheService.getSharedPropsCache().getProps().getD2CConnIdleTimeinMins();}
	public static int getMaxNoOfBackupsPerMonth() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxNoOfBackupsPerMonth();}
	public static boolean allowLegacyHeaderFooter() {return GlobalCacheService.getSharedPropsCache().getProps().allowLegacyHeaderFooter();}
	public static String getLegacyHeaderFooterAllowedBefore() {return GlobalCacheService.getSharedPropsCache().getProps().getLegacyHeaderFooterAllowedBefore();}
	/**
	 * A restart key, so a saved change shows here only after the cache is built from the file
	 * again.
	 */
	public static int getMaxCachedEntities() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxCachedEntities();}
	public static boolean applyNewTheming() {return GlobalCacheService.getSharedPropsCache().getProps().applyNewTheming();}
	public static boolean isExperimentalFeature() {return GlobalCacheService.getSharedPropsCache().getProps().isExperimentalFeature();}
	public static boolean isOutputPerformance() { return GlobalCacheService.getSharedPropsCache().getProps().isOutputPerformance(); }
	public static boolean isSupportAccessSecurityEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isSupportAccessSecurityEnabled();}
	public static String getmailHost() {return GlobalCacheService.getSharedPropsCache().getProps().getmailHost();}
	public static String getMailPassword() {return GlobalCacheService.getSharedPropsCache().getProps().getMailPassword();}
	public static boolean allowEmailOverrideAtCustomer() {return GlobalCacheService.getSharedPropsCache().getProps().allowEmailOverrideAtCustomer();}
	public static int getmailPort() {return GlobalCacheService.getSharedPropsCache().getProps().getmailPort();}
	public static EmailSecureConnectionMethod getEmailSecureConnMethod() {return GlobalCacheService.getSharedPropsCache().getProps().getEmailSecureConnMethod();}
	/**
	 * Unlike most getters here, this one and getautoReplyAddr take an argument, which is passed
	 * unchanged to the cached object.
	 */
	public static String getmailUser(String defaultVal) {return GlobalCacheService.getSharedPropsCache().getProps().getmailUser(defaultVal);}
	public static String getautoReplyAddr(String defaultVal) {return GlobalCacheService.getSharedPropsCache().getProps().getautoReplyAddr(defaultVal);}
	public static int getmaxAttachmentSize() {return GlobalCacheService.getSharedPropsCache().getProps().getmaxAttachmentSize();}
	public static int getmaxEmailBody() {return GlobalCacheService.getSharedPropsCache().getProps().getmaxEmailBody();}
	public static int getmaxEmailAttachmentsCount() {return GlobalCacheService.getSharedPropsCache().getProps().getmaxEmailAttachmentsCount();}
	public static boolean pacificUIDisabled() {return GlobalCacheService.getSharedPropsCache().getProps().pacificUIDisabled();}
	public static boolean pacificAllowGoogleTag() {return GlobalCacheService.getSharedPropsCache().getProps().pacificAllowGoogleTag();}
	public static String getLinkPrivacy() {return GlobalCacheService.getSharedPropsCache().getProps().getLinkPrivacy();}
	public static String getLinkSecurity() {return GlobalCacheService.getSharedPropsCache().getProps().getLinkSecurity();}
	public static String getLinkTerms() {return GlobalCacheService.getSharedPropsCache().getProps().getLinkTerms();}
	public static boolean showHelpTips() {return GlobalCacheService.getSharedPropsCache().getProps().showHelpTips();}
	public static String getServiceAgreement() {return GlobalCacheService.getSharedPropsCache().getProps().getServiceAgreement();}
	/**
	 * A restart key; getSharedPropsAsJson turns the boolean into text before comparing it with the
	 * saved value.
	 */
	public static boolean isSAMLUsingProxy() {return GlobalCacheService.getSharedPropsCache().getProps().isSAMLUsingProxy();}
	public static int getMailTimeoutSec() {return GlobalCacheService.getSharedPropsCache().getProps().getMailTimeoutSec();}
	public static String getEmergencyAddr() {return GlobalCacheService.getSharedPropsCache().getProps().getEmergencyAddr();}
	public static final int getMaxStrFields() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxStrFields();}
	public static final int getMaxIntgFields() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxIntgFields();}
	public static final int getMaxDblFields() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxDblFields();}
	public static final int getMaxTxtFields() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxTxtFields();}
	public static final int getMaxDateFields() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxDateFields();}
	/**
	 * Minimum and maximum connection counts are restart keys reported without conversion.
	 */
	public static int getMinConnections() {return GlobalCacheService.getSharedPropsCache().getProps().getMinConnections();}
	public static int getMaxConnections() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxConnections();}
	/**
	 * These three return milliseconds; the restart report divides each by DateUtil.MILLS_IN_MINUTE
	 * to match the MaxInUseConnTimeMins, MaxNotUsedConnTimeMins and MaxConnLifetimeMins keys.
	 */
	public static long getMaxInUseTimeMs() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxInUseTimeMs();}
	public static long getMaxIdleTimeMs() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxIdleTimeMs();}
	public static long getMaxLifeTimeMs() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxLifeTimeMs();}
	public static int getDefaultDateFormat() {return GlobalCacheService.getSharedPropsCache().getProps().getDefaultDateFormat();}
	public static int getMaxJSTimeInMs() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxJSTimeInMs();}
	public static String getCustomClassFilter() {return GlobalCacheService.getSharedPropsCache().getProps().getCustomClassFilter();}
	public static int getCloudType() {return GlobalCacheService.getSharedPropsCache().getProps().getCloudType();}
	public static boolean isSeedRecordErrorTreatedAsWarning() {return GlobalCacheService.getSharedPropsCache().getProps().isSeedRecordErrorTreatedAsWarning();}
	public static int getMaxRuntimeTriggers() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxRuntimeTriggers();}
	public static int getMaxDelayedTriggers() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxDelayedTriggers();}
	public static int getMaxTimeToRunTrigMs() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxTimeToRunTrigMs();}
	public static String getCloudServiceAccountURL() {return GlobalCacheService.getSharedPropsCache().getProps().getCloudServiceAccountURL();}
	public static String getCloudServiceMeteringURL() {return GlobalCacheService.getSharedPropsCache().getProps().getCloudServiceMeteringURL();}
	public static String getCSUserName( ) {return GlobalCacheService.getSharedPropsCache().getProps().getCSUserName( );}
	public static String getCSPassword() {return GlobalCacheService.getSharedPropsCache().getProps().getCSPassword();}
	public static String getCloudServiceInvoiceURL() {return GlobalCacheService.getSharedPropsCache().getProps().getCloudServiceInvoiceURL();}
	public static String getCloudServiceBillingInfoURL(){ return GlobalCacheService.getSharedPropsCache().getProps().getCloudServiceBillingInfoURL();}
	public static String getPacificConsoleURL() {return GlobalCacheService.getSharedPropsCache().getProps().getPacificConsoleURL();}
	public static int getMaxSearchResults() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxSearchResults();}
	public static String[] getTimeZoneIDs() {return GlobalCacheService.getSharedPropsCache().getProps().getTimeZoneIDs();}
	public static String getSubscribeNowURL() {return GlobalCacheService.getSharedPropsCache().getProps().getSubscribeNowURL();}
	/**
	 * Alarm threads, alarm connections and recurring events are restart keys read here by the
	 * restart report without conversion.
	 */
	public static int getMaxAlarmThreads() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxAlarmThreads();}
	public static int getMaxAlarmConnections() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxAlarmConnections();}
	public static int getMaxRecurrEvents() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxRecurrEvents();}
	public static String getAPIAuth() {return GlobalCacheService.getSharedPropsCache().getProps().getAPIAuth();}
	public static String getSAMLGlobalLogoutURL() {return GlobalCacheService.getSharedPropsCache().getProps().getSAMLGlobalLogoutURL();}
	public static String getSAMLAuthComparison() {return GlobalCacheService.getSharedPropsCache().getProps().getSAMLAuthComparison();}
	public static String getSAMLRequestSignatureMethod() {return GlobalCacheService.getSharedPropsCache().getProps().getSAMLRequestSignatureMethod();}
	/**
	 * A restart key whose boolean is turned into text for the restart comparison.
	 */
	public static boolean isPublicCloud() {return GlobalCacheService.getSharedPropsCache().getProps().isPublicCloud();}
	public static int getMaxChartCols() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxChartCols();}
	public static long getUnloadCustAfterMs() {return GlobalCacheService.getSharedPropsCache().getProps().getUnloadCustAfterMs();}
	public static String getTitleTemplate() {return GlobalCacheService.getSharedPropsCache().getProps().getTitleTemplate();}
	public static String[] getSQLKeywordsArr() {return GlobalCacheService.getSharedPropsCache().getProps().getSQLKeywordsArr();}
	public static String[] getSQLSpecialCharsArr() {return GlobalCacheService.getSharedPropsCache().getProps().getSQLSpecialCharsArr();}
	public static int getMaxExportRows() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxExportRows();}
	public static int getMaxLoopItems() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxLoopItems();}
	public static int getMaxFilters() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxFilters();}
	public static int getMaxSearches() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxSearches();}
	public static int getMaxFormulaSize() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxFormulaSize();}
	public static int getJSOptimizationLevel() {return GlobalCacheService.getSharedPropsCache().getProps().getJSOptimizationLevel();}
	public static boolean gettingStartedEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().gettingStartedEnabled();}
	public static int getMinRecursType() {return GlobalCacheService.getSharedPropsCache().getProps().getMinRecursType();}
	public static int getMaxHTTPParamLength() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxHTTPParamLength();}
	public static String getCustomAuthClass() {return GlobalCacheService.getSharedPropsCache().getProps().getCustomAuthClass();}
	/**
	 * Both session expiry values are restart keys already in minutes, so the restart report uses
	 * them as they are.
	 */
	public static int getInactiveSessionExpireMins() {return GlobalCacheService.getSharedPropsCache().getProps().getInactiveSessionExpireMins();}
	public static int getLoginSessionExpireMins() {return GlobalCacheService.getSharedPropsCache().getProps().getLoginSessionExpireMins();}
	public static int getMaxAjaxPerSession() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxAjaxPerSession();}
	/**
	 * Returns a long that the restart report divides by DateUtil.MILLS_IN_MINUTE for the
	 * StatsCollect key.
	 */
	public static long getStatsCollect() {return GlobalCacheService.getSharedPropsCache().getProps().getStatsCollect();}
	public static int getMaxBatchSize() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxBatchSize();}
	public static int getMaxListTotals() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxListTotals();}
	public static String getProgressIDServerHost() {return GlobalCacheService.getSharedPropsCache().getProps().getProgressIDServerHost();}
	public static String getProgressIDAuthUserId() {return GlobalCacheService.getSharedPropsCache().getProps().getProgressIDAuthUserId();}
	public static String getProgressIDAuthPassword() {return GlobalCacheService.getSharedPropsCache().getProps().getProgressIDAuthPassword();}
	public static String getD2CURL() {return GlobalCacheService.getSharedPropsCache().getProps().getD2CURL();}
	public static String getDefaultLangCode() {return GlobalCacheService.getSharedPropsCache().getProps().getDefaultLangCode();}
	/**
	 * Returns a long that the restart report divides by DateUtil.MILLS_IN_MINUTE for the
	 * StatusCheck key.
	 */
	public static long getStatusCheck() {return GlobalCacheService.getSharedPropsCache().getProps().getStatusCheck();}
	/**
	 * Returns a long that the restart report divides by DateUtil.MILLS_IN_SECOND, the only
	 * seconds-based conversion there.
	 */
	public static long getWebProxyStatusCheck() {return GlobalCacheService.getSharedPropsCache().getProps().getWebProxyStatusCheck();}
	/**
	 * A restart key reported as the cached day count with no conversion.
	 */
	public static int getPurgeAfterDays() {return GlobalCacheService.getSharedPropsCache().getProps().getPurgeAfterDays();}
	/**
	 * Returns a long that the restart report divides by DateUtil.MILLS_IN_MINUTE before comparing
	 * it with the MeteringUploadIntervalInMins key.
	 */
	public static long getMeteringUploadIntervalInMins() {return GlobalCacheService.getSharedPropsCache().getProps().getMeteringUploadIntervalInMins();}
	public static int getMaxFileSize() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxFileSize();}
	public static int getMaxQueryLength() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxQueryLength();}
	public static String getIdpId() { return GlobalCacheService.getSharedPropsCache().getProps().getIdpId(); }
	public static String getspId() { return GlobalCacheService.getSharedPropsCache().getProps().getspId(); }
	public static String getIdpMetadataFile() { return GlobalCacheService.getSharedPropsCache().getProps().getIdpMetadataFile(); }
	public static String getSPMetadataFile() { return GlobalCacheService.getSharedPropsCache().getProps().getSPMetadataFile(); }
	public static String getAttributeMap() { return GlobalCacheService.getSharedPropsCache().getProps().getAttributeMap(); }
	public static String getspKeystoreFile() { return GlobalCacheService.getSharedPropsCache().getProps().getspKeystoreFile(); }
	public static String getspKeyStorePassword() { return GlobalCacheService.getSharedPropsCache().getProps().getspKeyStorePassword(); }
	public static String getspKeystoreAlias() { return GlobalCacheService.getSharedPropsCache().getProps().getspKeystoreAlias(); }
	public static int getAssertionConsumerIndex() { return GlobalCacheService.getSharedPropsCache().getProps().getAssertionConsumerIndex(); }
	public static long getMaxTransactionTime() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxTransactionTime();}
	/**
	 * Upper limit used by getSharedPropsAsJson both to cap the shown MaxDbLongStrLength value and
	 * as that key's max when it has no range set.
	 */
	public static int getMaxDBLongStrLengthUpperLimit() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxDBLongStrLengthUpperLimit();}
	/**
	 * getSharedPropsAsJson does not call this; it reads the stored text and applies the cap
	 * itself.
	 */
	public static int getMaxDBLongStrLength() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxDBLongStrLength();}
	public static boolean useZipSearch() {return GlobalCacheService.getSharedPropsCache().getProps().useZipSearch();}
	public static String getExternalUserManager() {return GlobalCacheService.getSharedPropsCache().getProps().getExternalUserManager();}
	public static String getDefaultAuthType() {return GlobalCacheService.getSharedPropsCache().getProps().getDefaultAuthType();}
	public static boolean allowAuthOverrideAtCustomer() {return GlobalCacheService.getSharedPropsCache().getProps().allowAuthOverrideAtCustomer();}
	public static int getPurgeRecordsBatchSize() {return GlobalCacheService.getSharedPropsCache().getProps().getPurgeRecordsBatchSize();}
	public static String getGoogleClientId() {return GlobalCacheService.getSharedPropsCache().getProps().getGoogleClientId();}
	public static String getGoogleUserName() {return GlobalCacheService.getSharedPropsCache().getProps().getGoogleUserName();}
	public static String getGoogleRefreshToken() {return GlobalCacheService.getSharedPropsCache().getProps().getGoogleRefreshToken();}
	public static String getGoogleClientSecret() {return GlobalCacheService.getSharedPropsCache().getProps().getGoogleClientSecret();}
	public static boolean allowPreReadTriggers() {return GlobalCacheService.getSharedPropsCache().getProps().allowPreReadTriggers();}
	public static boolean isAnalyticsLogEnabled() {
		return GlobalCacheService.getSharedPropsCache().getProps().isAnalyticsLogEnabled();
	}
	public static boolean isSingleUserMultiTenantEnabled(){return GlobalCacheService.getSharedPropsCache().getProps().isSingleUserMultiTenantEnabled();}
	public static String getAnalyticsLogLocation() {
		return GlobalCacheService.getSharedPropsCache().getProps().getAnalyticsLogLocation();
	}
	/**
	 * idx is passed through unchanged; which indexes are valid is decided by the cached object.
	 */
	public static String getAdditionalLangCodes(int idx) {
		return GlobalCacheService.getSharedPropsCache().getProps().getAdditionalLangCodes(idx);
	}
	public static String[] getAllAdditionalLangCodes() {
		return GlobalCacheService.getSharedPropsCache().getProps().getAllAdditionalLangCodes();
	}
		public static String getMarketplaceURL() {return GlobalCacheService.getSharedPropsCache().getProps().getMarketplaceURL();}
	public static String getMarketplaceFreeTrialURL() {return GlobalCacheService.getSharedPropsCache().getProps().getMarketplaceFreeTrialURL();}
	public static String getGoogleAnalyticsId() { return GlobalCacheService.getSharedPropsCache().getProps().getGoogleAnalyticsId();}
	public static boolean allowMultipleRestSessions() {return GlobalCacheService.getSharedPropsCache().getProps().allowMultipleRestSessions();}
	public static String getProgressDataCORSHost() { return GlobalCacheService.getSharedPropsCache().getProps().getProgressDataCORSHost(); }
	public static boolean isNewUIMobileUsesJqueryMobileUI() {return GlobalCacheService.getSharedPropsCache().getProps().isNewUIMobileUsesJqueryMobileUI();}
	public static boolean isAllowClassicUIForNewTenants() { return GlobalCacheService.getSharedPropsCache().getProps().isAllowClassicUIForNewTenants(); }
	public static boolean isNuiBannerDisabled() { return GlobalCacheService.getSharedPropsCache().getProps().isNuiBannerDisabled(); }
	public static boolean isNuiEnabledForAll() { return GlobalCacheService.getSharedPropsCache().getProps().isNuiEnabledForAll(); }
	public static String getPdfFontFamily() {return GlobalCacheService.getSharedPropsCache().getProps().getPdfFontFamily();}
	public static boolean canIncludeShortCutIcons() {return GlobalCacheService.getSharedPropsCache().getProps().canIncludeShortCutIcons();}
	public static String getMSTileIconBGColor() {return GlobalCacheService.getSharedPropsCache().getProps().getMSTileIconBGColor();}
	public static long getPDFExportMaxRecords() {return GlobalCacheService.getSharedPropsCache().getProps().getPDFExportMaxRecords();}
	public static long getMaxSeedRecords() {return GlobalCacheService.getSharedPropsCache().getProps().getMaxSeedRecords();}
	public static String getvideosWebinarsURL() { return GlobalCacheService.getSharedPropsCache().getProps().getvideosWebinarsURL(); }
	public static String getCreateNewAppVideoURL() { return GlobalCacheService.getSharedPropsCache().getProps().getCreateNewAppVideoURL(); }
	public static String getCustomizeAppVideoURL() { return GlobalCacheService.getSharedPropsCache().getProps().getCustomizeAppVideoURL(); }
	public static String getShareYourAppVideoURL() { return GlobalCacheService.getSharedPropsCache().getProps().getShareYourAppVideoURL(); }
	public static String getNavAppVideoURL() { return GlobalCacheService.getSharedPropsCache().getProps().getNavAppVideoURL(); }
	public static String getIdpLoginUsername() { return GlobalCacheService.getSharedPropsCache().getProps().getIdpLoginUsername(); }
	public static String getIdpLoginPassword() { return GlobalCacheService.getSharedPropsCache().getProps().getIdpLoginPassword(); }
	public static String getPrivateKeyLocation() { return GlobalCacheService.getSharedPropsCache().getProps().getPrivateKeyLocation(); }
	public static boolean appInstallOverridesChanges() { return GlobalCacheService.getSharedPropsCache().getProps().appInstallOverridesChanges(); }
	public static int getTabularReportLayeringLimit() {return GlobalCacheService.getSharedPropsCache().getProps().getTabularReportLayeringLimit();}
	public static int getSecurityLevel() {return GlobalCacheService.getSharedPropsCache().getProps().getSecurityLevel();}
	public static int getExpirationPolicy() {return GlobalCacheService.getSharedPropsCache().getProps().getExpirationPolicy();}
	public static boolean isAllowAdminLessTenant() { return GlobalCacheService.getSharedPropsCache().getProps().isAllowAdminLessTenant(); }
	public static long getSyncImportFileSize() { return GlobalCacheService.getSharedPropsCache().getProps().getSyncImportFileSize(); }
	public static boolean isSupportRemoteDBObjs(){return GlobalCacheService.getSharedPropsCache().getProps().isSupportRemoteDBObjs();};
	public static int getMaxRecordsAllowedInReporting(){return GlobalCacheService.getSharedPropsCache().getProps().getMaxRecordsAllowedInReporting();}
	public static int getCustWeight() { return GlobalCacheService.getSharedPropsCache().getProps().getCustWeight();}
	public static int getMasterCloudStorageType(){return GlobalCacheService.getSharedPropsCache().getProps().getMasterCloudStorageType();}
	public static String getMasterCloudStorageDir(){return GlobalCacheService.getSharedPropsCache().getProps().getMasterCloudStorageDir();}
	public static String getMasterCloudStorageUser(){return GlobalCacheService.getSharedPropsCache().getProps().getMasterCloudStorageUser();}
	public static String getMasterCloudStoragePassword(){return GlobalCacheService.getSharedPropsCache().getProps().getMasterCloudStoragePassword();}
	public static int getRetrySleepTimeInMillis(){return GlobalCacheService.getSharedPropsCache().getProps().getRetrySleepTimeInMillis();}
	public static int getMaxRetryTimeOutInMillis(){return GlobalCacheService.getSharedPropsCache().getProps().getMaxRetryTimeOutInMillis();}
	public static int getHTTPReadTimeOut(){return GlobalCacheService.getSharedPropsCache().getProps().getHTTPReadTimeOut();}
	public static int getHTTPConnectTimeOut(){return GlobalCacheService.getSharedPropsCache().getProps().getHTTPConnectTimeOut();}
	public static int getImageWidthForLaptop(){return GlobalCacheService.getSharedPropsCache().getProps().getImageWidthForLaptop();}
	public static int getImageWidthForTab(){return GlobalCacheService.getSharedPropsCache().getProps().getImageWidthForTab();}
	public static int getImageWidthForMobile(){return GlobalCacheService.getSharedPropsCache().getProps().getImageWidthForMobile();}
	public static int getImageWidthForThumbnail(){return GlobalCacheService.getSharedPropsCache().getProps().getImageWidthForThumbnail();}
	public static boolean isPDFAnnotationEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isPDFAnnotationEnabled();}
	public static boolean isAsposePDFParserEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isAsposePDFParserEnabled();}
	public static boolean isAsposeDocParserEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isAsposeDocParserEnabled();}
	public static boolean isAsposeDocxParserEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isAsposeDocxParserEnabled();}
	public static boolean isDocFileAllowed() {return GlobalCacheService.getSharedPropsCache().getProps().isDocFileAllowed();}
	public static boolean isOEServiceSupported() {return GlobalCacheService.getSharedPropsCache().getProps().isOEServiceSupported();}
	public static boolean isD2CSupported() {return GlobalCacheService.getSharedPropsCache().getProps().isD2CSupported(); }
	public static boolean isProgressDataCatalogSupported() { return GlobalCacheService.getSharedPropsCache().getProps().isProgressDataCatalogSupported(); }
	public static boolean isCorticonSupported() {return GlobalCacheService.getSharedPropsCache().getProps().isCorticonSupported();}
	public static boolean enableMailSenderValidation() {return GlobalCacheService.getSharedPropsCache().getProps().enableMailSenderValidation();}
	/**
	 * The internal and proxy comms limits and timeouts below are restart keys, reported by
	 * getSharedPropsAsJson as the cache returns them.
	 */
	public static int getInternalCommsMaxConnections() {
		return GlobalCacheService.getSharedPropsCache().getProps().getInternalCommsMaxConnections();
	}
	public static int getInternalCommsMaxPerRoute(){
		return GlobalCacheService.getSharedPropsCache().getProps().getInternalCommsMaxPerRoute();
	}
	public static int getInternalCommsHTTPTimeout(){
		return GlobalCacheService.getSharedPropsCache().getProps().getInternalCommsHTTPTimeout();
	}
	public static int getProxyCommsMaxConnections() {
		return GlobalCacheService.getSharedPropsCache().getProps().getProxyCommsMaxConnections();
	}
	public static int getProxyCommsMaxPerRoute(){
		return GlobalCacheService.getSharedPropsCache().getProps().getProxyCommsMaxPerRoute();
	}
	public static int getProxyCommsHTTPTimeout(){
		return GlobalCacheService.getSharedPropsCache().getProps().getProxyCommsHTTPTimeout();
	}
	public static int getPasswordActivationContextExpiry(){return GlobalCacheService.getSharedPropsCache().getProps().getPasswordActivationContextExpiry();}
	public static int getNewUserPasswordActivationContextExpiry(){return GlobalCacheService.getSharedPropsCache().getProps().getNewUserPasswordActivationContextExpiry();}
	public static int getDefaultBlueprintType(){return GlobalCacheService.getSharedPropsCache().getProps().getDefaultBlueprintType();}
	public static int getHttpConnKeepAliveTimeout() { return GlobalCacheService.getSharedPropsCache().getProps().getHttpConnKeepAliveTimeout(); }
	public static int getHttpConnKeepAliveMaxReq() { return GlobalCacheService.getSharedPropsCache().getProps().getHttpConnKeepAliveMaxReq(); }
	public static boolean isPortalSSOEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isPortalSSOEnabled();}
	public static boolean isCDNNewUIEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isCDNNewUIEnabled();}
	public static String getKendoCdnUrl() {return GlobalCacheService.getSharedPropsCache().getProps().getKendoCdnUrl();}
	public static String getBootstrapCdnUrl() {return GlobalCacheService.getSharedPropsCache().getProps().getBootstrapCdnUrl();}
	public static String getFontAwesomeCdnUrl() {return GlobalCacheService.getSharedPropsCache().getProps().getFontAwesomeCdnUrl();}
	public static String getLatoFontCdnUrl() {return GlobalCacheService.getSharedPropsCache().getProps().getLatoFontCdnUrl();}
	public static long searchJobSchedulerTimeInterval(){return GlobalCacheService.getSharedPropsCache().getProps().searchJobSchedulerTimeInterval();}
	public static int getInternalCommsIdleTimeForCleanup() {return GlobalCacheService.getSharedPropsCache().getProps().getInternalCommsIdleTimeForCleanup();}
	public static int getProxyCommsIdleTimeForCleanup() {return GlobalCacheService.getSharedPropsCache().getProps().getProxyCommsIdleTimeForCleanup();}
	public static boolean isPD4MLDebugEnabled() {return GlobalCacheService.getSharedPropsCache().getProps().isPD4MLDebugEnabled();}
	public static boolean debugDBConnections() { return GlobalCacheService.getSharedPropsCache().getProps().debugDBConnections(); }
	public static boolean debugTransactions() { return GlobalCacheService.getSharedPropsCache().getProps().debugTransactions(); }
	public static String getMailSenderValidationCutoffDate() { return GlobalCacheService.getSharedPropsCache().getProps().getMailSenderValidationCutoffDate(); }
	public static String getOldSecurityCustIds() { return GlobalCacheService.getSharedPropsCache().getProps().getOldSecurityCustIds(); }
	public static String getNoNewUIBannerCustIDs() { return GlobalCacheService.getSharedPropsCache().getProps().getNoNewUIBannerCustIDs(); }
	public static boolean nuiRevisedGridControl() { return GlobalCacheService.getSharedPropsCache().getProps().nuiRevisedGridControl(); }
	public static String getTomcatPoolInterceptors() { return GlobalCacheService.getSharedPropsCache().getProps().getTomcatPoolInterceptors(); }
	public static boolean customValidationViaAPI() { return GlobalCacheService.getSharedPropsCache().getProps().customValidationViaAPI(); }
	public static boolean getCheckLoginURL() { return GlobalCacheService.getSharedPropsCache().getProps().getCheckLoginURL(); }
	public static int getExpirationDays(){return GlobalCacheService.getSharedPropsCache().getProps().getExpirationDays();}

	/**
	 * LogFormat, LogFileSize and MaxBackupIndex are restart keys, so a saved change shows here
	 * only after the cache is built from the file again.
	 */
	public static String getLogFormat() { return GlobalCacheService.getSharedPropsCache().getProps().getLogFormat(); }
	public static String getLogFileSize() { return GlobalCacheService.getSharedPropsCache().getProps().getLogFileSize(); }
	public static int getMaxBackupIndex() { return GlobalCacheService.getSharedPropsCache().getProps().getMaxBackupIndex(); }
	public static int getEventCheckMins() { return GlobalCacheService.getSharedPropsCache().getProps().getEventCheckMins(); }
	public static int getMaxSystemBackups() { return GlobalCacheService.getSharedPropsCache().getProps().getMaxSystemBackups(); }
	public static int getCleanupDays() { return GlobalCacheService.getSharedPropsCache().getProps().getCleanupDays(); }
	/**
	 * The three executor thread counts are restart keys reported without conversion.
	 */
	public static int getBatchJobsExecutorThreadCount() { return GlobalCacheService.getSharedPropsCache().getProps().getBatchJobsExecutorThreadCount(); }
	public static int getDelayedTriggersExecutorThreadCount() { return GlobalCacheService.getSharedPropsCache().getProps().getDelayedTriggersExecutorThreadCount(); }
	public static int getImportJobsExecutorThreadCount() { return GlobalCacheService.getSharedPropsCache().getProps().getImportJobsExecutorThreadCount(); }
	public static int getIndexChangeSyncDelaySecs() { return GlobalCacheService.getSharedPropsCache().getProps().getIndexChangeSyncDelaySecs(); }
	public static int getLockTimeoutSec() { return GlobalCacheService.getSharedPropsCache().getProps().getLockTimeoutSec(); }
	public static int getRAMBufferMB() { return GlobalCacheService.getSharedPropsCache().getProps().getRAMBufferMB(); }
	public static int getCloseAfterMin() { return GlobalCacheService.getSharedPropsCache().getProps().getCloseAfterMin(); }
	/**
	 * ResourcesCheck and IsSecureServer are restart keys read by the restart report.
	 */
	public static int getResourcesCheck() { return GlobalCacheService.getSharedPropsCache().getProps().getResourcesCheck(); }
	public static boolean isSecureServer() { return GlobalCacheService.getSharedPropsCache().getProps().isSecureServer(); }
	public static int getResourceDrainingTimeoutInMins() { return GlobalCacheService.getSharedPropsCache().getProps().getResourceDrainingTimeoutInMins(); }
	/**
	 * Delegates to getSysRepGeneration on the cached object; the local name differs from the one
	 * it calls.
	 */
	public static boolean isSysRepGeneration(){return GlobalCacheService.getSharedPropsCache().getProps().getSysRepGeneration();}
	public static int getNginxConnectTimeout(){return GlobalCacheService.getSharedPropsCache().getProps().getNginxConnectTimeout();}
	public static int getNginxReadTimeout(){return GlobalCacheService.getSharedPropsCache().getProps().getNginxReadTimeout();}
	public static boolean isDBLayerChartRuntimeEnabled(){return GlobalCacheService.getSharedPropsCache().getProps().isDBLayerChartRuntimeEnabled();}
	public static int getChartAlgo(){return GlobalCacheService.getSharedPropsCache().getProps().getChartAlgo();}
	public static int getChartAlgoBatchSize(){return GlobalCacheService.getSharedPropsCache().getProps().getChartAlgoBatchSize();}
	public static int getViewAlgo(){return GlobalCacheService.getSharedPropsCache().getProps().getViewAlgo();}
	public static boolean isElasticsearchEnabled(){return GlobalCacheService.getSharedPropsCache().getProps().isElasticsearchEnabled();}
	/**
	 * Last pass-through; a new getter follows the same pattern, and if its key is added to
	 * m_propsRequiringRestart it also needs a case in the getSharedPropsAsJson switch.
	 */
	public static String getElasticHost1(){return GlobalCacheService.getSharedPropsCache().getProps().getElasticHost1();}

}
