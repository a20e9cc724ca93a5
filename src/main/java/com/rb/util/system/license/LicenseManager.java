/*
 * Checks a signed license XML and caches the outcome for the rest of the system. validateLicense
 * loads license.xml, and readAndVerifyLicense rebuilds the signed string from its elements and
 * checks the RSA signature. validateLicense then compares the license limits with the actual
 * servers, customer zones, databases and users. Any failure turns the cached info into the Error
 * edition, so the public getters, which read the shared cache entry, report an error until
 * validation succeeds again. validateLicense must run before those getters give meaningful
 * answers.
 */
package com.rb.util.system.license;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.db.DatabaseManager;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.license.LicenseInfo;
import com.rb.util.system.CompProps;
import com.rb.util.system.DataManager;
import com.rb.util.system.SharedProps;
import com.rb.util.system.SimpleMailer;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.UserManager;
import com.rb.util.xml.XmlUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import org.w3c.dom.Element;

public final class LicenseManager {

	/**
	 * Checks a parsed license root without touching the cache. Every listed element must be
	 * present and non-empty, and the signature must match the '@'-joined values. Returns the
	 * expiration date, or null when the license is unlimited.
	 */
	public static Date verifyLicense(Element xmlRoot) throws Exception {
		if (xmlRoot == null)
			throw new Exception("Cannot parse XML");
		String customerID = read(xmlRoot, "CustomerID");
		String systemName = read(xmlRoot, "SystemName");
		String hostName = read(xmlRoot, "HostName");
		String aminEmail = read(xmlRoot, "AdminEmail");
		String expirationStr = read(xmlRoot, "ExpirationDate");
		String edition = read(xmlRoot, "Edition");
		String maxUsers = read(xmlRoot, "MaxUsers");
		String signature = read(xmlRoot, "Signature");
		// MaxServers joins the signed text only when it is positive; zero or less leaves that
		// field out.
		int maxServers = XmlUtil.getIntChildValue(xmlRoot, "MaxServers");
		// Field order must match the signed text. Example: CustomerID C1, SystemName S, HostName
		// h, AdminEmail a, ExpirationDate unlimited, Edition Cluster Server, MaxUsers 50 and
		// MaxServers 3 give C1@S@h@a@unlimited@Cluster Server@50@3.
		StringBuilder buff = new StringBuilder();
		buff.append(customerID).append('@');
		buff.append(systemName).append('@');
		buff.append(hostName).append('@');
		buff.append(aminEmail).append('@');
		buff.append(expirationStr).append('@');
		buff.append(edition).append('@');
		buff.append(maxUsers);
		if (maxServers > 0) {
			buff.append('@');
			buff.append(maxServers);
		}
		// The signature is checked before any date parsing, so a changed date fails here first.
		verify(buff.toString(), signature);
		Date expirationDate = null;
		if (ILicenseConst.UNLIMITED.equals(expirationStr))
			return null;
		// ISO format is tried first; any exception falls back to the short date format.
		try {
			expirationDate = DateUtil.parseIso(expirationStr, null);
		} catch (Exception eex) {
			expirationDate = DateUtil.parseShort(expirationStr);
		}
		if (expirationDate == null)
			throw new Exception("Not parseable expiration date");
		// Dates more than 2000 days ahead (about five and a half years) are rejected.
		if (expirationDate.getTime() - System.currentTimeMillis() > DateUtil.MILLS_IN_DAY * 2000L)
			throw new Exception("Invalid expiration date");
		return expirationDate;
	}

	/**
	 * The file is saved before validation, so an invalid license is still stored and the cache
	 * switches to the Error edition. Shared properties are reinitialized only when validation
	 * succeeded.
	 */
	public static void updateLicense(String xmlString) throws Exception {
		SystemFileHandler.saveFile("license.xml", xmlString, null);
		validateLicense(true, true);
		if (!LicenseManager.isLicenseError())
			SharedProps.initialize();
	}

	/**
	 * Failures inside the try block do not escape: each Throwable is recorded as the error reason,
	 * and the finally block puts the resulting info into the cache. checkUsers turns on the user
	 * limit, and doNotify turns on the alert mail.
	 */
	public static void validateLicense(boolean checkUsers, boolean doNotify) throws Exception {
		String fText = SystemFileHandler.getFile("license.xml");
		LicenseInfo licenseInfo = new LicenseInfo();
		try {
			// A missing license.xml returns early here without filling licenseInfo, so the later
			// checks run against its initial values.
			LicenseManager.readAndVerifyLicense(fText, licenseInfo);
			// Examples: Cluster with MaxServers 0 allows 100 servers, Cluster with 3 allows 3,
			// Development with 0 allows 1, and any other edition allows 1.
			int maxServers = LicenseManager.getMaxServers(licenseInfo.getMaxServers(), licenseInfo.getEdition());
			int actualServers = CompProps.countInternalHosts();
			if (actualServers > maxServers)
				throw new Exception("Too many servers: " + actualServers);
			// Edition 1 is "Single-Tenant"
			if (licenseInfo.getEdition() == 1)
				throw new Exception("Single-tenant edition is no longer supported");
			// An Evaluation license allows at most two customer zones.
			if (licenseInfo.getEdition() == ILicenseConst.EDITION_EVALUATION) {
				int n = DataManager.count();
				if (n > 2)
					throw new Exception("Too many customer zones: " + n);
			}
			// A null expiration means unlimited. Less than one day left only flags the license as
			// about to expire.
			if (licenseInfo.getExpirationDate() != null) {
				long x = licenseInfo.getExpirationDate().getTime() - System.currentTimeMillis();
				if (x < 0)
					throw new Exception("License expired: " + licenseInfo.getExpirationDate());
				if (x < 1L * DateUtil.MILLS_IN_DAY)
					licenseInfo.setAboutToExpire(true);
			}
			// Only the N-tenant, Cluster and Development editions may use more than one database.
			if (!CommonUtil.inArgs(licenseInfo.getEdition(), new int[]{ILicenseConst.EDITION_N_TENANTS, ILicenseConst.EDITION_CLUSTER, ILicenseConst.EDITION_DEVELOPMENT})) {
				int n = DatabaseManager.count();
				if (n > 1)
					throw new Exception("Too many databases: " + n);
			}
			// MaxUsers of zero or less means no limit, and checkUsers false skips the count.
			if (checkUsers && licenseInfo.getMaxUsers() > 0) {
				int counter = UserManager.countAll();
				if (counter > licenseInfo.getMaxUsers())
					throw new Exception("Too many users: " + counter + " - " + licenseInfo.getMaxUsers() + " allowed");
			}
			// Cluster and Development may run up to maxServers production servers; other editions
			// may run one.
			if (CommonUtil.inArgs(licenseInfo.getEdition(), new int[]{ILicenseConst.EDITION_CLUSTER, ILicenseConst.EDITION_DEVELOPMENT})) {
				int n = CompProps.countProdServers();
				if (n > maxServers)
					throw new Exception("Too many production servers: " + n);
			} else {
				int n = CompProps.countProdServers();
				if (n > 1)
					throw new Exception("Too many production servers: " + n);
			}
			// Evaluation licenses skip the host name check.
			if (licenseInfo.getEdition() != ILicenseConst.EDITION_EVALUATION)
				CompProps.checkHostName(licenseInfo.getHostName());
		} catch (Throwable ex) {
			licenseInfo.setErrReason(ex.getMessage());
			if (SharedProps.showDebugInfo())
				Log.logToSystem("ERROR: " + licenseInfo.getErrReason());
			// Mail goes out only for editions outside Evaluation, Development and Error, when
			// doNotify is set and the reason is not exactly "exp". The edition tested is whatever
			// readAndVerifyLicense had set before failing, which is the initial value if the
			// failure came earlier.
			if (!CommonUtil.inArgs(licenseInfo.getEdition(), new int[]{ILicenseConst.EDITION_EVALUATION, ILicenseConst.EDITION_DEVELOPMENT, ILicenseConst.EDITION_ERROR}) && doNotify && !"exp".equals(licenseInfo.getErrReason())) {
				String subject = "License expired or invalid";
				if (licenseInfo.getCustomerID() != null)
					subject += " Customer ID " + licenseInfo.getCustomerID();
				String body = subject + "\n" + licenseInfo.getErrReason() + "\nHost:" + licenseInfo.getHostName() + "\n" + SharedProps.getCopyright();
				SimpleMailer.sendLicenseError("license-alerts@vendor.example", subject, body);
			}
			// The Error edition and the cleared date are what isLicenseError and the other getters
			// see from now on.
			licenseInfo.setEdition(ILicenseConst.EDITION_ERROR);
			licenseInfo.setExpirationDate(null);
		} finally {
			// Runs on success and failure alike, replacing the cached license info.
			GlobalCacheService.getLicenseInfoCache().put(licenseInfo);
		}
	}

	/**
	 * Fills licenseInfo as it reads, so on failure the fields read so far stay set. The edition is
	 * stored last, only after the signature, date and user count have passed.
	 */
	private static void readAndVerifyLicense(String fText, LicenseInfo licenseInfo) throws Exception {
		if (fText == null)
			return;
		Element xmlRoot = XmlUtil.parse(fText);
		if (xmlRoot == null)
			throw new Exception("Cannot parse XML");
		licenseInfo.setCustomerID(LicenseManager.read(xmlRoot, "CustomerID"));
		licenseInfo.setSystemName(LicenseManager.read(xmlRoot, "SystemName"));
		licenseInfo.setHostName(LicenseManager.read(xmlRoot, "HostName"));
		licenseInfo.setAdminEmail(LicenseManager.read(xmlRoot, "AdminEmail"));
		licenseInfo.setExpirationStr(LicenseManager.read(xmlRoot, "ExpirationDate"));
		String edition = LicenseManager.read(xmlRoot, "Edition");
		String maxUsers = LicenseManager.read(xmlRoot, "MaxUsers");
		String signature = LicenseManager.read(xmlRoot, "Signature");
		licenseInfo.setMaxServers(XmlUtil.getIntChildValue(xmlRoot, "MaxServers"));
		StringBuilder buff = new StringBuilder();
		buff.append(licenseInfo.getCustomerID()).append('@');
		buff.append(licenseInfo.getSystemName()).append('@');
		buff.append(licenseInfo.getHostName()).append('@');
		buff.append(licenseInfo.getAdminEmail()).append('@');
		buff.append(licenseInfo.getExpirationStr()).append('@');
		buff.append(edition).append('@');
		buff.append(maxUsers);
		if (licenseInfo.getMaxServers() > 0) {
			buff.append('@');
			buff.append(licenseInfo.getMaxServers());
		}
		LicenseManager.verify(buff.toString(), signature);
		if (!ILicenseConst.UNLIMITED.equals(licenseInfo.getExpirationStr())) {
			try {
				licenseInfo.setExpirationDate(DateUtil.parseIso(licenseInfo.getExpirationStr(), null));
			} catch (Exception eex) {
				licenseInfo.setExpirationDate(DateUtil.parseShort(licenseInfo.getExpirationStr()));
			}
			if (licenseInfo.getExpirationDate() == null)
				throw new Exception("Not parseable expiration date");
			if (licenseInfo.getExpirationDate().getTime() - System.currentTimeMillis() > DateUtil.MILLS_IN_DAY * 2000L)
				throw new Exception("Invalid expiration date");
		}
		// "unlimited" leaves maxUsers unset; any other non-number fails validation.
		if (!ILicenseConst.UNLIMITED.equals(maxUsers)) {
			try {
				licenseInfo.setMaxUsers(Integer.parseInt(maxUsers));
			} catch (Exception eex) {
				throw new Exception("Cannot parse number of users");
			}
		}
		// Edition text maps to its index in EDITIONS, so "Cluster Server" becomes 3. Matching is
		// exact and case-sensitive.
		int m = -1;
		for (int k = 0; k < ILicenseConst.EDITIONS.length; k++) {
			String str = ILicenseConst.EDITIONS[k];
			if (str.equals(edition)) {
				m = k;
				break;
			}
		}
		if (m < 0)
			throw new Exception("Invalid edition type");
		licenseInfo.setEdition(m);
	}

	/**
	 * A missing element and an empty one are treated alike: both throw with the element name.
	 */
	private static String read(Element xmlRoot, String nodeName) throws Exception {
		String str = XmlUtil.getChildValue(xmlRoot, nodeName);
		if (str == null || str.length() == 0)
			throw new Exception("Missed XML element: " + nodeName);
		return str;
	}

	/**
	 * Builds the RSA public key from the embedded modulus and exponent, verifies the MD5withRSA
	 * signature over the UTF-8 bytes of text, and throws when they do not match.
	 */
	private static void verify(String text, String signature) throws Exception {
		String modulusStr = "AJL90AxQCBrYBKN9EAU5xtRKMN2ARp8fKue4ho6Sd2ABUIZg94r37WlFI+6MG5zkrpVk7mJllnEs\n" +
				"UwWaBfeP6X5QLLVvlKXePAQT3KRUMpP7GpdvusVltsQWlc0jC9HBkjmmIHSszrlRetkZnjDapWhc\n" +
				"+GH5nAGTAHSmLOb0hw1/";
		BigInteger modulus = new BigInteger(CommonUtil.decodeToBytes(modulusStr));
		String exponentStr = "AQAB";
		BigInteger publicExponent = new BigInteger(CommonUtil.decodeToBytes(exponentStr));
		RSAPublicKeySpec encodedKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
		KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
		PublicKey pub = rsaKeyFac.generatePublic(encodedKeySpec);
		Signature sig = Signature.getInstance("MD5WithRSA");
		sig.initVerify(pub);
		byte[] data = text.getBytes("UTF8");
		sig.update(data);
		boolean valid = sig.verify(CommonUtil.decodeToBytes(signature));
		if (!valid)
			throw new Exception("Signature is invalid");
	}

	public static String getCustomerID() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getCustomerID();
	}

	public static boolean isEvaluation() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getEdition() == ILicenseConst.EDITION_EVALUATION;
	}

	public static boolean isLicenseError() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getEdition() == ILicenseConst.EDITION_ERROR;
	}

	/**
	 * True for the Evaluation, Development and Error editions.
	 */
	public static boolean isRestricted() {
		int edition = GlobalCacheService.getLicenseInfoCache().getInfo().getEdition();
		return CommonUtil.inArgs(edition, new int[]{ILicenseConst.EDITION_EVALUATION, ILicenseConst.EDITION_DEVELOPMENT, ILicenseConst.EDITION_ERROR});
	}

	/**
	 * True for Evaluation and Error; getMaxUsersStr then reports 5.
	 */
	public static boolean isLimitedCustomers() {
		int edition = GlobalCacheService.getLicenseInfoCache().getInfo().getEdition();
		return CommonUtil.inArgs(edition, new int[]{ILicenseConst.EDITION_EVALUATION, ILicenseConst.EDITION_ERROR});
	}

	private static boolean isCluster() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getEdition() == ILicenseConst.EDITION_CLUSTER;
	}

	private static boolean isDevelopment() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getEdition() == ILicenseConst.EDITION_DEVELOPMENT;
	}

	public static String getExpirationDate() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getExpirationStr();
	}

	/**
	 * Appends the recorded error reason in brackets, for example "Error [Too many users: 6 - 5
	 * allowed]".
	 */
	public static String getServerEdition() {
		int edition = GlobalCacheService.getLicenseInfoCache().getInfo().getEdition();
		String errReason = GlobalCacheService.getLicenseInfoCache().getInfo().getErrReason();
		return ILicenseConst.EDITIONS[edition] + (errReason == null ? "" : " [" + errReason + "]");
	}

	/**
	 * Limited editions report 5; otherwise a limit of zero or less reads as unlimited.
	 */
	public static String getMaxUsersStr() {
		if (isLimitedCustomers())
			return "5";
		int maxUsers = GlobalCacheService.getLicenseInfoCache().getInfo().getMaxUsers();
		return (maxUsers > 0 ? Integer.toString(maxUsers) : ILicenseConst.UNLIMITED);
	}

	/**
	 * Evaluation uses the host name from shared properties instead of the license.
	 */
	public static String getHostName() {
		return (isEvaluation() ? SharedProps.getHostName() : GlobalCacheService.getLicenseInfoCache().getInfo().getHostName());
	}

	public static int getMaxUsers() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().getMaxUsers();
	}

	public static String getSystemName() {
		return (isEvaluation() ? SharedProps.getSystemName() : GlobalCacheService.getLicenseInfoCache().getInfo().getSystemName());
	}

	/**
	 * Same rule as the private overload below, applied to the cached edition and server count.
	 */
	public static int getMaxServers() {
		int maxServers = GlobalCacheService.getLicenseInfoCache().getInfo().getMaxServers();
		if (isCluster() && maxServers == 0)
			return 100;
		return (isCluster() || isDevelopment() ? Math.max(1, maxServers) : 1);
	}

	/**
	 * Cluster with no MaxServers allows 100. Cluster and Development allow at least 1, and all
	 * other editions allow exactly 1.
	 */
	private static int getMaxServers(int maxServers, int edition) {
		if (edition == ILicenseConst.EDITION_CLUSTER && maxServers == 0)
			return 100;
		return (edition == ILicenseConst.EDITION_CLUSTER || edition == ILicenseConst.EDITION_DEVELOPMENT ? Math.max(1, maxServers) : 1);
	}

	/**
	 * Checks evaluation, then development, then error, then about-to-expire, and returns null when
	 * none applies.
	 */
	public static final String getBuildMessage(Language lang) {
		if (isEvaluation())
			return lang.s("Free_rollbase_evaluation");
		else if (isDevelopment())
			return lang.s("Development_edition");
		else if (isLicenseError()) {
			String errReason = GlobalCacheService.getLicenseInfoCache().getInfo().getErrReason();
			return lang.s("License_Expired_or_invalid_0", errReason);
		} else if (isAboutToExpire())
			return lang.s("License_about_to_expire_0", getExpirationDate());
		return null;
	}

	private static boolean isAboutToExpire() {
		return GlobalCacheService.getLicenseInfoCache().getInfo().isAboutToExpire();
	}
}
