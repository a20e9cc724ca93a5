/*
 * Loads service levels from the stored serviceLevel.xml into the global service-level cache and
 * answers lookups from that cache. There are no built-in defaults, so a missing or unparsable file
 * throws. update builds the full list before touching the cache, removes cached levels absent from
 * it by id, then adds every new level; initialize only adds. Lookups by id fall back to the lowest
 * level, and getLevels returns a freshly sorted list.
 */
package com.rb.util.system.config;

import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.servicelevel.ServiceLevel;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class ServiceLevelHandler {
    /**
     * Nothing already cached is removed here; update is the path that drops levels no longer in
     * the file.
     */
    public static void initialize() throws Exception {
        List<ServiceLevel> serviceLevels = getServiceLevelsToAdd();

        //Add service levels to the cache handler.
        for (ServiceLevel each : serviceLevels)
            GlobalCacheService.getServiceLevelCache().add(each);

        Log.log("Initialization complete for file serviceLevel.xml");
    }

    public static void update() throws Exception {
        List<ServiceLevel> serviceLevels = getServiceLevelsToAdd();

        //Checks for service levels that need to be removed from the cache handler.
        Collection<ServiceLevel> serviceLevelsInCache = GlobalCacheService.getServiceLevelCache().getAll();
        // Cached levels equal to a new one, by ServiceLevel's equality, are dropped from this
        // collection; those left are removed from the cache by id.
        serviceLevelsInCache.removeAll(serviceLevels);
        for (ServiceLevel each : serviceLevelsInCache)
            GlobalCacheService.getServiceLevelCache().remove(each.getId());

        //Add new service levels to cache handler and update existing ones.
        for (ServiceLevel each : serviceLevels)
            GlobalCacheService.getServiceLevelCache().add(each);

        Log.log("Update complete for file serviceLevel.xml");
    }

    private static List<ServiceLevel> getServiceLevelsToAdd() throws Exception {
        List<ServiceLevel> serviceLevels = new ArrayList<>();

        Log.log("Requesting file from database serviceLevel.xml");
        String serviceLevelXml = SystemFileHandler.getFile("serviceLevel.xml");

        // Only null counts as missing here, where SecurityLevelHandler would fall back to its
        // defaults.
        if (serviceLevelXml == null)
            throw new IllegalArgumentException("Configuration file serviceLevel.xml not found in Master DB");

        Element root = XmlUtil.parse(serviceLevelXml);
        if (root == null)
            throw new IllegalArgumentException("Error parsing configuration file serviceLevel.xml");

        // Levels come from LicenseLevel elements. The hourly and delayed-event limits below are
        // derived rather than taken as read.
        List<Element> elts = XmlUtil.getChildernAsList(root, "LicenseLevel");
        for (Element elt : elts) {
            int id = XmlUtil.getIntAttribute(elt, "level");
            String displayName = XmlUtil.getAttribute(elt, "name");
            int maxUsers = XmlUtil.getIntAttribute(elt, "maxUsers");
            int maxObjectRecords = XmlUtil.getIntAttribute(elt, "maxObjRecords");
            int maxObjectDefs = XmlUtil.getIntAttribute(elt, "maxObjectDefs");
            int maxFieldDefs = XmlUtil.getIntAttribute(elt, "maxFieldDefs");
            int maxPortals = XmlUtil.getIntAttribute(elt, "maxPortals");
            int maxApplications = XmlUtil.getIntAttribute(elt, "maxApplications");
            int maxApiHitsDaily = XmlUtil.getIntAttribute(elt, "maxApiHitsDaily");
            // Integer division, then a floor of 10: a daily limit of 1000 gives 41 per hour, while
            // a daily 100 gives 4, which is raised to 10.
            int maxApiHitsHourly = Math.max(10, maxApiHitsDaily / 24);
            // Values under 500 are raised: 200 becomes 500, and 800 stays 800.
            int maxDelayedEvents = Math.max(XmlUtil.getIntAttribute(elt, "maxDelayedEvents"), 500);
            int maxStorageMB = XmlUtil.getIntAttribute(elt, "maxStorageMB");
            int maxForeignLangs = XmlUtil.getIntAttribute(elt, "maxForeignLangs");
            boolean isDefault = XmlUtil.getBoolAttribute(elt, "isDefault", false);

            // Constructor arguments follow the read order, with the derived hourly limit placed
            // right after the daily one.
            serviceLevels.add(new ServiceLevel(id, displayName, maxUsers, maxObjectRecords, maxObjectDefs, maxFieldDefs,
                                               maxPortals, maxApplications, maxApiHitsDaily, maxApiHitsHourly, maxDelayedEvents,
                                               maxStorageMB, maxForeignLangs, isDefault));
        }

        return serviceLevels;
    }

    public static ServiceLevel getById(int id) {
        ServiceLevel sl = GlobalCacheService.getServiceLevelCache().get(id);
        // An unknown id falls back to the entry at the lowest level; if that is also absent, null
        // comes back.
        if (sl == null)
            sl = GlobalCacheService.getServiceLevelCache().get(getLowestLevel());
        return sl;
    }

    public static ServiceLevel getByName(String name) {
        // No fallback: a name lookup returns whatever the cache holds for that name.
        return GlobalCacheService.getServiceLevelCache().get(name);
    }

    public static ServiceLevel getDefaultLevel() {
        return GlobalCacheService.getServiceLevelCache().getDefault();
    }

    public static int getMaxLevel() {
        return GlobalCacheService.getServiceLevelCache().getMax();
    }

    public static int getLowestLevel() {
        // getById passes this int to the cache's get as an id.
        return GlobalCacheService.getServiceLevelCache().getLowest();
    }

    public static ServiceLevel getServiceLevel(ICustomer cust) {
        // cust must not be null, and an unknown service level id resolves to the lowest level
        // through getById.
        return getById(cust.getServiceLevelId());
    }

    public static List<ServiceLevel> getLevels() {
        List<ServiceLevel> l = new ArrayList<>();
        Collection<ServiceLevel> serviceLevels = GlobalCacheService.getServiceLevelCache().getAll();
        l.addAll(serviceLevels);
        // Each call builds a new list sorted by ServiceLevel's natural order, so callers can
        // change it without affecting the cache.
        Collections.sort(l);
        return l;
    }
}
