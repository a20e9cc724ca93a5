/*
 * Contract for reading and storing the one cached LicenseInfo.
 */
package com.rb.util.engine.services.cache.config.license;

/**
 * License Info. cache.
 */
public interface ILicenseInfoCache {

    LicenseInfo getInfo();

    void put(LicenseInfo licenseInfo);

}
