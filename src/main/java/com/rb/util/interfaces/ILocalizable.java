package com.rb.util.interfaces;

import com.rb.util.core.Language;

/**
 * Offers toString method that accepts a localization language
 *
 */
public interface ILocalizable {

    /**
     * @param inLang language used to localize (or <code>null</code> for default)
     * @return localized version of object
     * @throws Exception if anything unexpected happens
     */
    public String toString(Language inLang) throws Exception;
}
