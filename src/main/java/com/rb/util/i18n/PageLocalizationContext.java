package com.rb.util.i18n;

import com.rb.util.core.Language;
import com.rb.util.core.LocalizationSettings;
import com.rb.util.interfaces.IUser;

/**
 * Contains {@link com.rb.util.interfaces.IUser} and {@link com.rb.util.core.LocalizationSettings}
 * given to a page.
 *
 */
public class PageLocalizationContext {

    private IUser user;
    private Language lang;
    private LocalizationSettings localizationSettings;

    /**
     * Any argument may be null; NewUILocalizationDetailsReader checks all of them before reading.
     */
    public PageLocalizationContext(IUser user, Language lang, LocalizationSettings localizationSettings){
        this.user = user;
        this.lang = lang;
        this.localizationSettings = localizationSettings;
    }

    public IUser getUserConfig(){
        return user;
    }

    public Language getPageLanguage(){
        return lang;
    }

    public LocalizationSettings getLocalizationSettings(){
        return localizationSettings;
    }

    /**
     * Builds the resource unique id for this page's localization details.
     * @return the resource name used to load the localization details.
     */
    public String getUniqueId(){
        // Uses the user's language, not the page language held here.
        return getUserLocaleUniqueId(user);
    }

    /**
     * Builds the resource unique id for the localization details of given user.
     *
     * @param user the user locale id is requested.
     * @return The localization details resource name.
     */
    public static String getUserLocaleUniqueId(IUser user){
        // Format is userId_customerId-langCode, e.g. "42_7-en"; a null user gives "".
        return user != null ? (getUserLocaleUniqueIdPrefix(user) + user.getLanguage().getLangCode()) : "";
    }

    /**
     * Builds the prefix of user unique id.
     * It consists of user id and his customer's id.
     *
     * @param user user to prefix his localization details id
     * @return the user id prefix
     */
    public static String getUserLocaleUniqueIdPrefix(IUser user){
        // User 42 of customer 7 gives "42_7-"; a null user gives "".
        return user != null ? (user.getId() + "_" + user.getCustomerId() + "-") : "";
    }
}
