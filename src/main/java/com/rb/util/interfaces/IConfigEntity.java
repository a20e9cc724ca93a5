package com.rb.util.interfaces;

import com.rb.util.core.Language;
import com.rb.util.core.LocalizationSettings;

import java.util.TimeZone;

/**
 * Defines what a configurable entity must return.
 *
 */
public interface IConfigEntity {
    /**
     * IEntity declares the same method; ICustomer and IUser inherit both, which Java merges
     * because the signatures match.
     */
    public ICustomer getCustomer();
    // UI related config:
    public Language getLanguage();
    public int getDateFormatIndex();
    public TimeZone getTimeZone() ;

    // Localization settings object is used by core utilities (by FormatUtil) to deal with
    // format pattern, localizing dates, numbers, etc.:
    public LocalizationSettings getLocalizationSettings();
}
