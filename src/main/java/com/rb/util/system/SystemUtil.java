/*
 * Gives access to the external user manager named in SharedProps. Its class is loaded once by
 * reflection and kept in a static field.
 */
package com.rb.util.system;

import com.rb.util.interfaces.IExtUserManager;

/*
* Miscellaneous system utilities
*
* */
public class SystemUtil {

    /**
     * Filled on the first successful call and reused afterwards.
     */
    private static IExtUserManager extUserManager = null;

    public static boolean isExternalUserManagerAvailable() {
        return (SharedProps.getExternalUserManager() != null);
    }

    public static IExtUserManager getExternalUserManager() throws Exception {
        // Checked on every call, so an empty setting raises an exception even after an instance
        // has been cached.
        if (isExternalUserManagerAvailable()) {
            if (extUserManager == null) {
                Object obj = Class.forName(SharedProps.getExternalUserManager()).newInstance();
                if (obj instanceof IExtUserManager) {
                    extUserManager = (IExtUserManager) obj;
                } else {
                    throw new Exception("Configured External User Manager is Not an Impl of IExtUserManager");
                }
            }
            return extUserManager;
        } else {
            throw new Exception("No External User Manager Configured");
        }
    }

}
