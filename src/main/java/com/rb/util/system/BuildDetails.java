/*
 * Reports the build date and the manifest attributes of the jar that holds SharedProps. The jar
 * path, the date and the attributes are each computed on first request and cached in static fields
 * under the class lock. A failed lookup leaves its field null, so a later call tries again.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/***************************************************************************************************************
 * This class reads the build date and manifest details of the application
 * from the jar file that contains SharedProps
 ***************************************************************************************************************/

public final class BuildDetails {

    private static String jarFileFullPath = null;
    private static Date m_buildDate = null;
    private static Map<Object, Object> buildDetailsMap = null;

    private synchronized static String getUtilJarFile() {
        if (jarFileFullPath == null) {
            try {
                // A URISyntaxException is logged and the path stays null, which makes both getters
                // return null.
                jarFileFullPath = CommonUtil.getJarFilePath(SharedProps.class);
            } catch (URISyntaxException e) {
                Log.log("unable to read util jar file", e);
            }
        }
        return jarFileFullPath;
    }

    public static synchronized Date getBuildDate() {
        if (m_buildDate == null) {
            String jarFileFullPath = getUtilJarFile();
            if (jarFileFullPath != null) {
                File jar = new File(jarFileFullPath);
                if (jar.exists()) {
                    // The build date is the jar file's last-modified time, not a value read from
                    // the manifest.
                    m_buildDate = new Date(jar.lastModified());
                }
            }
        }
        return m_buildDate;
    }

    public static synchronized Map<Object, Object> getBuildDetails() {
        if (buildDetailsMap == null) {
            String jarFileFullPath = getUtilJarFile();
            if (jarFileFullPath != null) {
                // The jar is closed on exit, but the main attributes map taken from its manifest
                // is kept.
                try (JarFile jarFile = new JarFile(jarFileFullPath)) {
                    Manifest manifest = jarFile.getManifest();
                    if (manifest != null) {
                        buildDetailsMap = manifest.getMainAttributes();
                    }
                } catch (IOException e) {
                    Log.log("unable to retrieve build details", e);
                }
            }
        }
        return buildDetailsMap;
    }

    /**
     * Needs a non-null param, since its string form is used before any check. Keys are matched by
     * string form, so a plain String "Built-By" finds an Attributes.Name key of that name; the
     * first match is returned, and no match gives null.
     */
    public static Object getBuildDetailValue(Object param) {
        Map<Object, Object> buildDetails = getBuildDetails();
        Log.logToSystem("Retrieving build details. Check for build detail:" + param.toString());
        if (buildDetails != null) {
            Iterator<Object> i = buildDetails.keySet().iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (CommonUtil.equals(key.toString(), param.toString())) {
                    Object value = buildDetails.get(key);
                    Log.logToSystem("Build Details :[Key :" + key.toString() + "] [Value :" + value + "]");
                    return value;
                }
            }
        }
        Log.logToSystem("Cannot find [Key :" + param.toString() + "] in build details");
        return null;
    }

}
