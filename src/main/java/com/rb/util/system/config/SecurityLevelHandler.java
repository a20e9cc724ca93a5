/*
 * Loads security levels from the stored securityLevel.xml, or from three built-in defaults when
 * that file is missing, and keeps them in the global security-level cache. initialize only adds.
 * update first builds the new list, then removes cached levels absent from it and adds the rest,
 * so a read or parse failure throws before the cache is touched. The lookups read only the cache,
 * never the file, and getById and getSecurityLevel fall back to the lowest level for an unknown
 * id.
 */
package com.rb.util.system.config;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.securitylevel.SecurityLevel;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SharedProps;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class SecurityLevelHandler {

    public static void initialize() throws Exception {

        // Nothing already cached is removed here; update is the path that drops levels no longer
        // in the file.
        List<SecurityLevel> securityLevels = getSecurityLevelsToAdd();

        //Add security levels to the cache handler.
        for (SecurityLevel each : securityLevels)
            GlobalCacheService.getSecurityLevelCache().add(each);

        Log.log("Initialization complete for file securityLevel.xml");
    }

    public static void update() throws Exception {
        List<SecurityLevel> securityLevels = getSecurityLevelsToAdd();

        //Checks for security levels that need to be removed from the cache handler.
        Collection<SecurityLevel> securityLevelsInCache = GlobalCacheService.getSecurityLevelCache().getAll();
        // Cached levels equal to a new one, by SecurityLevel's equality, are dropped from this
        // collection. The stale ones left over are then removed from the cache by id.
        securityLevelsInCache.removeAll(securityLevels);
        for (SecurityLevel each : securityLevelsInCache)
            GlobalCacheService.getSecurityLevelCache().remove(each.getId());

        //Add new security levels to cache handler and update existing ones.
        for (SecurityLevel each : securityLevels)
            GlobalCacheService.getSecurityLevelCache().add(each);

        Log.log("Update complete for file securityLevel.xml");
    }
    
    private static List<SecurityLevel> getSecurityLevelsToAdd() throws Exception {
        List<SecurityLevel> securityLevels = new ArrayList<>();

        Log.log("Requesting file from database securityLevel.xml");
        String configFile = SystemFileHandler.getFile("securityLevel.xml");

        // The file is parsed only when CommonUtil.isNull reports it present; otherwise the
        // defaults below are used, whereas ServiceLevelHandler throws on a missing file.
        if (!CommonUtil.isNull(configFile)) {
            Element root = XmlUtil.parse(configFile);
            if (root == null)
                throw new IllegalArgumentException("Error parsing configuration file securityLevel.xml");
            // A root with no SecurityLevel children gives an empty list, and no defaults are added
            // in that case.
            List<Element> elts = XmlUtil.getChildernAsList(root, "SecurityLevel");

            for (Element elt : elts) {
                int id = XmlUtil.getIntAttribute(elt, "level");
                String displayName = XmlUtil.getAttribute(elt, "name");
                int inactiveSessionExpireMins = XmlUtil.getIntAttribute(elt, "inactiveSessionExpireMins");
                int loginSessionExpireMins = XmlUtil.getIntAttribute(elt, "loginSessionExpireMins");
                int maxFailedLogins = XmlUtil.getIntAttribute(elt, "maxFailedLogins");
                int blockTimeMins = XmlUtil.getIntAttribute(elt, "blockTimeMins");
                int lockExpirationMins = XmlUtil.getIntAttribute(elt, "lockExpirationMins");
                int minPasswordLength = XmlUtil.getIntAttribute(elt, "minPasswordLength");
                boolean nonLettersInPassword = XmlUtil.getBoolAttribute(elt, "nonLettersInPassword");
                boolean caseSensitivePassword = XmlUtil.getBoolAttribute(elt, "caseSensitivePassword");
                boolean sequentialCharsInPassword = XmlUtil.getBoolAttribute(elt, "sequentialCharsInPassword");

                // The constructor takes maxFailedLogins, blockTimeMins and lockExpirationMins
                // before the two session values, which is not the order they are read in. Keep the
                // positions aligned when adding an attribute.
                securityLevels.add(new SecurityLevel(id, displayName, maxFailedLogins, blockTimeMins, lockExpirationMins,
                    inactiveSessionExpireMins, loginSessionExpireMins, minPasswordLength, nonLettersInPassword,
                    caseSensitivePassword, sequentialCharsInPassword));
            }
        } else {
            //Default security levels with one or more global settings from global props
            securityLevels.add(new SecurityLevel(1, "Low", 0, 0, 120, SharedProps.getInactiveSessionExpireMins(),
                SharedProps.getLoginSessionExpireMins(), 6, false, false, true));
            // Medium, read by position as in the XML branch: maxFailedLogins 10, blockTimeMins 30,
            // lockExpirationMins 60, minPasswordLength 8, with only caseSensitivePassword true.
            // Low above has 0, 0, 120, length 6, with only sequentialCharsInPassword true.
            securityLevels.add(new SecurityLevel(2, "Medium", 10, 30, 60, SharedProps.getInactiveSessionExpireMins(),
                SharedProps.getLoginSessionExpireMins(), 8, false, true, false));
            // High: maxFailedLogins 5, blockTimeMins 60, lockExpirationMins 30, minPasswordLength
            // 8, with nonLettersInPassword and caseSensitivePassword true and sequential
            // characters false.
            securityLevels.add(new SecurityLevel(3, "High", 5, 60, 30, SharedProps.getInactiveSessionExpireMins(),
                SharedProps.getLoginSessionExpireMins(), 8, true, true, false));
        }
        return securityLevels;
    }

    public static int getLowestLevel() {
        return GlobalCacheService.getSecurityLevelCache().getLowest();
    }

    public static SecurityLevel getById(int level) {
        SecurityLevel securityLevel = GlobalCacheService.getSecurityLevelCache().get(level);
        // An id missing from the cache falls back to the level at the id getLowest returns. For
        // example, id 7 with only levels 1 to 3 cached gets the lowest one, and if that lookup
        // also finds nothing, null is returned.
        if (securityLevel == null)
            securityLevel = GlobalCacheService.getSecurityLevelCache().get(getLowestLevel());
        return securityLevel;
    }

    public static SecurityLevel getByName(String name) {
        // Unlike getById, a name lookup has no fallback to the lowest level.
        return GlobalCacheService.getSecurityLevelCache().get(name);
    }

    public static SecurityLevel getSecurityLevel(ICustomer cust) {
        // Goes through getById with the customer's stored id, so an unknown id gets the lowest
        // level; cust must not be null.
        return getById(cust.getSecurityLevelId());
    }

    public static SecurityLevel[] getSecurityLevels() {
        List<SecurityLevel> l = new ArrayList<>();
        Collection<SecurityLevel> securityLevels = GlobalCacheService.getSecurityLevelCache().getAll();
        l.addAll(securityLevels);
        // Sorting uses SecurityLevel's natural order. A new array is built on each call, so
        // callers may reorder it without touching the cache.
        Collections.sort(l);
        return l.toArray(new SecurityLevel[] {});
    }
}
