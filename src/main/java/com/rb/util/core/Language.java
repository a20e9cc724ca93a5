/*
 * Loads per-language text from lang_<code>.properties files in the resource directory and returns
 * localized, HTML-encoded strings with placeholder substitution. A static registry, built by
 * reset() when the class loads, maps each language code found among the file names to one
 * Language; the static lookups fall back to the default language when a code is unknown. Each
 * instance reads its file on the first getResources() call and keeps it until unload(). s() looks
 * a key up, falls back to the default language when it is absent, encodes the value and caches it
 * under code + "_" + key in a map shared by all instances; the other s() overloads then fill
 * {0}-style tokens.
 */
package com.rb.util.core;

import com.rb.util.interfaces.IConfigEntity;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.ILocalizable;
import com.rb.util.interfaces.IPickItem;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identity is the language code alone: equals and hashCode use only it, and the registry holds one
 * instance per code.
 */
public final class Language implements IPickItem, Serializable
 {
  private static final String TOKEN0 = "{0}";
  private static final String TOKEN1 = "{1}";
  private static final String TOKEN2 = "{2}";
  private static final String RES_CORE = "lang";
  
  private static final String NEWUI = "newui";
  private static final String NEWUI_EU = "newui.eu";
  
  /**
   * Registry keyed by code. reset() replaces it as a whole, and it is volatile so readers see
   * either the old map or the fully built new one.
   */
  private static volatile Map<String, Language> m_languages;
  private static Map<String, String> m_whiteListedTags;
  /**
   * Encoded lookup results keyed as code + "_" + key and shared by all instances. Being a
   * ConcurrentHashMap, unload() can remove entries while iterating over it and s() can read it
   * concurrently.
   */
  private static Map<String, String> m_cachedLangKeys;

  /**
   * Rescans the resource directory and rebuilds the registry, tag table and cache. Any exception
   * is logged; if it is thrown while scanning the file names, the previous registry stays in
   * place.
   */
  public static void reset()
   {
    try
     {
      File dir = FileUtil.getResDir();
      String[] fileNames = dir.list();
      List<String> langCodes = new ArrayList<String>();
      String fileName, langCode;
      int index1, index2;
      for (int k = 0; k < fileNames.length; k++)
       {
        fileName = fileNames[k];
        if (!fileName.startsWith(RES_CORE) || !fileName.endsWith(".properties")) continue;
        index1 = fileName.indexOf('_');
        index2 = fileName.indexOf('.');
        // Requires at least two characters between the first underscore and the first dot:
        // "lang_en.properties" gives index1 4, index2 7 and code "en", while "lang.properties" has
        // no underscore and is skipped.
        if (index1 < 0 || index2 < 0 || index2 - index1 < 3) continue;
        langCode = fileName.substring(index1 + 1, index2);
        langCodes.add(langCode);
       }
      m_whiteListedTags = getWhiteListedTags();
      m_cachedLangKeys = new ConcurrentHashMap<>();
      // Filled locally and published by the single assignment below, so getLanguage never sees a
      // half-built map.
      Map<String, Language> languages = new HashMap<String, Language>();
      for (int k = 0; k < langCodes.size(); k++)
       languages.put(langCodes.get(k), new Language(langCodes.get(k)));
      m_languages = languages;
     }
    catch (Exception ex)
     {
      Log.log(null, "Error reading resource files", ex);
     }
   }
  
  public static Language getLanguage(String langCode)
   {
    // An empty or unset registry means no resource files were found, so every lookup fails here.
    if (m_languages == null || m_languages.isEmpty())
     throw new ConfigError("No lang*.properties files found. Please make sure that ROLLBASE_HOME environment variable is set up correctly.");
    Language lang = m_languages.get(langCode);
    if (lang != null) return lang;
    // An unknown code falls back to the default language; this check stops that fallback from
    // recursing forever when the default code itself is not registered.
    if (getDefaultCode().equals(langCode)) throw new ConfigError("No default Language found");
    return getDefault();
   }
  
  public static Language getLanguage(IConfigEntity config, ICustomer cust)
   {
    // Prefers the configuration's language, then the customer's, then the default.
    if (config != null) return config.getLanguage();
    if (cust != null) return cust.getLanguage();
    return Language.getDefault();
   }
  
  public static Language getBaseLanguage(ICustomer cust)
   {
    if (cust == null) return Language.getDefault();
    return cust.getLanguage();
   }
  
  public static Language getExact(String langCode)
   {
    // Unlike getLanguage, returns null for an unknown code instead of falling back.
    return m_languages.get(langCode);
   }

  public static String getDefaultCode()
   {
    return SharedProps.getDefaultLangCode();
   }

  public static Language getDefault()
   {
    return getLanguage(getDefaultCode());
   }

  public static Language[] getAvailableLanguages()
   {
    // Order follows the HashMap and is not fixed; sort with LangComparator for display.
    return m_languages.values().toArray(new Language[0]);
   }

  static
   {
    // Runs when the class loads, so the static lookups work without explicit setup.
    reset();
   }

  private final String m_langCode;
  private final Locale m_loc;
  private final boolean m_isMultibyte;
  private final boolean m_isRightToLeft;

  /**
   * Time of the last load attempt, set even when the file is missing; 0 before the first load and
   * after unload().
   */
  private long m_loadedAt = 0;
  /**
   * Timestamp of the file at the last successful load, 0 when the file was missing.
   */
  private long m_lastModified = 0;
  private Properties m_res;

  private Language(String langCode)
   {
    m_langCode = langCode;
    m_loc = new Locale(langCode);
    // Multibyte languages accept one-character queries in getMinQueryLength; all others need
    // three.
    m_isMultibyte = CommonUtil.inArgs(m_langCode.intern(), new String[] { "ja", "zh", "ko" });
    m_isRightToLeft = "ar".equals(m_langCode) || "he".equals(m_langCode) || "fa".equals(m_langCode) || "ur".equals(m_langCode);
   }

  public String getLangCode()
   {
    return m_langCode;
   }
  
  public String getSelectValue()
   {
    return m_langCode;
   }

  public Locale getLocale()
   {
    return m_loc;
   }

  public boolean isDefault()
   {
    return m_langCode.equals(getDefaultCode());
   }

  public boolean isForeign(Language lang)
   {
    return !m_langCode.equals(lang.getLangCode());
   }

  public String toString()
   {
    return m_langCode;
   }

  /**
   * Names this language in the given one, or in itself when lang is null; with standard JDK locale
   * data, code "de" gives "German" for an English lang and "Deutsch" for itself.
   */
  public String toString(Language lang)
   {
    if (lang == null) lang = this;
    Locale loc = new Locale(m_langCode);
    if (equals(lang)) return loc.getDisplayName(loc);
    Locale loc2 = new Locale(lang.getLangCode());
    return loc.getDisplayName(loc2);
   }
  
  public String toString(Object obj) throws Exception
   {
    if (obj instanceof ILocalizable) return ((ILocalizable)obj).toString(this);
    return CommonUtil.toString(obj);
   }

  /**
   * Drops the loaded properties and this language's cached entries, so the next lookup rereads the
   * file.
   */
  public void unload()
   {
    if (m_res != null)
     {
      m_res = null;
     }
    String prefix = m_langCode + "_";
    for (String cachedKey : m_cachedLangKeys.keySet())
     {
      if (cachedKey.startsWith(prefix)) m_cachedLangKeys.remove(cachedKey);
     }
    m_loadedAt = 0;
   }

  /**
   * Returns the encoded text for key. A failure to load the file or any other exception is logged
   * and yields the bare key; a null key yields null.
   */
  public String s(String key)
   {
    try
     {
      Properties res = getResources();
      if (res == null || key == null) return encodeLangValue(key, null);
      // Checked only after getResources, so a language whose file cannot be loaded ends in the
      // catch below even if cached entries exist.
      String value = m_cachedLangKeys.get(m_langCode+"_"+key);
      if(value != null) return value;
      value = res.getProperty(key);
      // An absent key takes the default language's already encoded text and passes it through
      // forHtmlDecode, without caching it under this language; if the default lacks it too, the
      // decoded key itself is returned.
      if (value == null)
       {
        if (!isDefault()) return encodeLangValue(getDefault().s(key), null);
        return encodeLangValue(key, null);
       }
      value  = encodeLangValue(key, value);
      return value;
     }
    catch(Exception ex)
     {
      Log.log(null, "Error getting "+key, ex);
      return key;
     }
   }

  /**
   * Encodes value for HTML, restores whitelisted markup and caches the result; with no value it
   * only decodes key and caches nothing.
   */
  private String encodeLangValue(String key, String value)
   {
    if (key == null) return null;
    if (value == null) return HtmlUtil.forHtmlDecode(key);
    // If the raw text already held a literal "&gt;", the final step that turns "&gt;" back into
    // ">" is skipped for the whole value.
    boolean valueBeforeEncodingContainsGT = value.contains("&gt;");
    value = HtmlUtil.forHtml(value);
    if(m_whiteListedTags != null)
     {
      for(String whiteListedKey: m_whiteListedTags.keySet())
       {
        if(value.contains(whiteListedKey))
         value=value.replaceAll(whiteListedKey, m_whiteListedTags.get(whiteListedKey));
       }
     }
    // Example: an encoded "&lt;x&gt;" has no table entry, so this step yields "&lt;x>" and the
    // opening bracket stays escaped. It also closes partial openers: "&lt;a href=...&gt;" becomes
    // "<a href=...&gt;" through the table, then "<a href=...>" here.
    if (value.contains("&gt;") && !valueBeforeEncodingContainsGT) value = value.replaceAll("&gt;", ">");
    m_cachedLangKeys.put(m_langCode+"_"+key, value);
    return value;
   }

  /**
   * Maps escaped forms back to raw markup. Entries such as "&lt;a", "&lt;span" and "&lt;p" cover
   * only the opening so that attributes may follow; their closing "&gt;" is restored by the last
   * step of encodeLangValue.
   */
  private static Map<String, String> getWhiteListedTags()
   {
    Map<String, String> whiteListedTags = new ConcurrentHashMap<String, String>();
    whiteListedTags.put("&lt;&lt; Back", "<< Back");
    whiteListedTags.put("&lt; Newer", "< Newer");
    whiteListedTags.put("&lt;RESTURL", "<RESTURL");
    whiteListedTags.put("&lt;strong&gt;", "<strong>");
    whiteListedTags.put("&lt;/strong&gt;", "</strong>");
    whiteListedTags.put("&lt;b&gt;", "<b>");
    whiteListedTags.put("&lt;/b&gt;", "</b>");
    whiteListedTags.put("&#34;", "\"");
    whiteListedTags.put("&#39;", "'");
    whiteListedTags.put("&lt;i&gt;", "<i>");
    whiteListedTags.put("&lt;/i&gt;", "</i>");
    whiteListedTags.put("&lt;br&gt;", "<br>");
    whiteListedTags.put("&lt;/br&gt;", "</br>");
    whiteListedTags.put("&lt;br/&gt;", "<br />");
    whiteListedTags.put("&lt;span", "<span");
    whiteListedTags.put("&lt;/span&gt;", "</span>");
    whiteListedTags.put("&lt;bdi&gt;", "<bdi>");
    whiteListedTags.put("&lt;/bdi&gt;", "</bdi>");
    whiteListedTags.put("&lt;a", "<a");
    whiteListedTags.put("&lt;/a&gt;", "</a>");
    whiteListedTags.put("&lt;code&gt;", "<code>");
    whiteListedTags.put("&lt;/code&gt;", "</code>");
    whiteListedTags.put("&lt;ul&gt;", "<ul>");
    whiteListedTags.put("&lt;/ul&gt;", "</ul>");
    whiteListedTags.put("&lt;li&gt;", "<li>");
    whiteListedTags.put("&lt;/li&gt;", "</li>");
    whiteListedTags.put("-&gt;", "->");
    whiteListedTags.put("&lt;p", "<p");
    whiteListedTags.put("&lt;/p&gt;", "</p>");
    whiteListedTags.put("&lt;img", "<img");
    whiteListedTags.put("&amp;", "&");
    return whiteListedTags;
   }

  /**
   * Matches the prefix case-insensitively, so "NewUI" also selects "newui.save", and emits raw
   * property values without the encoding that s() applies. With no match the result is just the
   * dummy pair; a null prefix or a file that cannot be loaded gives the error object.
   */
  public String getPropertiesSubsetAsJson(String prefix)
   {
    final String errorResult = "{ \"error\": \"Could not get the I18N keys\" }";
    try
     {
      Properties res = getResources();
      if (res == null || prefix == null) return errorResult;
      
      String prefixLowercase = prefix.toLowerCase();
      StringBuilder sb = new StringBuilder(10*1024); // Pre-allocate reasonable size      
      sb.append('{');
      for (Entry<Object, Object> entry : res.entrySet())
       {
        String key = (String) entry.getKey();
        if (key.toLowerCase().startsWith(prefixLowercase))
         {
          String value = (String) entry.getValue();
          sb.append('"').append(HtmlUtil.jsEncode(key)).append('"').append(':');
          sb.append('"').append(HtmlUtil.jsEncode(value)).append('"').append(',');
         }
       }
      //adding a dummy key if the set of keys is empty to avoid having dangling commas in our JSON
      sb.append("\"dummy\": \"dummy\" }");      
      return sb.toString();
     }
    catch (Exception ex)
     {
      Log.log(null, "Error getting at subset for " + prefix, ex);
      return errorResult;
     }
   }
  
  /**
   * Unlike getPropertiesSubsetAsJson, the "newui" prefix here is case-sensitive, and failures,
   * including a missing file, are logged and rethrown rather than turned into an error object.
   */
  public String getPropertiesAsJSON() throws Exception
   {
    try
     {
      final Properties resources = getResources();
      final JSONBuilder builder = JSONBuilder.builder();
      for (final Entry<Object, Object> entry : resources.entrySet())
       {
        final String key   = (String) entry.getKey();
        final String value = (String) entry.getValue();
        if (key != null && key.startsWith("newui"))
         {
          builder.pair(key, value);
         }
       }
      builder.end();
      return builder.build();
     }
    catch (Exception e)
     {
      Log.log(null, "Exception in Language.getPropertiesAsJSON(): " + e.getMessage(), e);
      throw e;
     }
   }

  /**
   * Returns the raw value with no encoding or cache and tries the default language when the key is
   * absent. Gives "I18N Error" for a null key or a key missing in the default too, and "Error" on
   * any exception, such as a missing file.
   */
  public String strict(String key)
   {
    try
     {
      Properties res = getResources();
      if (res == null || key == null) return "I18N Error";
      String value = res.getProperty(key);
      if (value != null) return value;
      if (isDefault()) return "I18N Error";
      return getDefault().strict(key);
     }
    catch (Exception ex)
     {
      return "Error";
     }
   }

  /**
   * The argument is HTML-decoded before it replaces {0}; on failure the bare key is returned, as
   * in every overload below.
   */
  public String s(String key, String arg)
   {
    try
     {
      String text = s(key);
      return CommonUtil.replaceToken(text, TOKEN0, HtmlUtil.forHtmlDecode(arg));
     }
    catch (Exception ex)
     {
      return key;
     }
   }

  public String s(String key, Object arg1)
   {
    try
     {
      String text = s(key);
      return CommonUtil.replaceToken(text, TOKEN0, HtmlUtil.forHtmlDecode(toString(arg1)));
     }
    catch (Exception ex)
     {
      return key;
     }
   }

  public String s(String key, Object arg1, Object arg2)
   {
    try
     {
      String text = s(key);
      text = CommonUtil.replaceToken(text, TOKEN0, HtmlUtil.forHtmlDecode(toString(arg1)));
      text = CommonUtil.replaceToken(text, TOKEN1, HtmlUtil.forHtmlDecode(toString(arg2)));
      return text;
     }
    catch (Exception ex)
     {
      return key;
     }
   }

  public String s(String key, Object arg1, Object arg2, Object arg3)
   {
    try
     {
      String text = s(key);
      text = CommonUtil.replaceToken(text, TOKEN0, HtmlUtil.forHtmlDecode(toString(arg1)));
      text = CommonUtil.replaceToken(text, TOKEN1, HtmlUtil.forHtmlDecode(toString(arg2)));
      text = CommonUtil.replaceToken(text, TOKEN2, HtmlUtil.forHtmlDecode(toString(arg3)));
      return text;
     }
    catch (Exception ex)
     {
      return key;
     }
   }
  
  /**
   * Replaces {0} through {n-1} for n arguments, so two arguments fill {0} and {1}. Unlike the
   * fixed-arity overloads, arguments go in without forHtmlDecode.
   */
  public String s(String key, Object[] args)
   {
    try
     {
      String text = s(key);
      if (args == null || args.length == 0) return text;      
      for (int k = 0; k < args.length; k++)
       {
        String token = '{' + Integer.toString(k) + '}';
        text = CommonUtil.replaceToken(text, token, toString(args[k]));
       }
      return text;
     }
    catch (Exception ex)
     {
      return key;
     }
   }

  /**
   * Numbers go in through Integer.toString, with no locale grouping: 1234 stays "1234".
   */
  public String s(String key, int number1)
   {
    try
     {
      String text = s(key);
      return CommonUtil.replaceToken(text, TOKEN0, Integer.toString(number1));
     }
    catch (Exception ex)
     {
      return key;
     }
   }
  
  public String s(String key, int number1, int number2)
   {
    try
     {
      String text = s(key);
      text = CommonUtil.replaceToken(text, TOKEN0, Integer.toString(number1));
      text = CommonUtil.replaceToken(text, TOKEN1, Integer.toString(number2));
      return text;
     }
    catch (Exception ex)
     {
      return key;
     }
   }

  public long getLoadedAt()
   {
    return m_loadedAt;
   }

  public Long getLastModified()
   {
    return Long.valueOf(m_lastModified);
   }

  /**
   * Looks for lang_<code>.properties in the resource directory and returns null if it is absent.
   */
  public File getResourceFile()
   {
    String name = RES_CORE+"_"+m_langCode+".properties";
    File f = new File(FileUtil.getResDir(), name);
    return f.exists() ? f : null;
   }

  /**
   * Loads the file on first use and keeps it until unload(). While the file is missing, each call
   * repeats the lookup and throws IllegalArgumentException, because m_res stays null.
   */
  public Properties getResources() throws Exception
   {
    if (m_res == null)
     {
      synchronized(this)
       {
        final File resourceFile = getResourceFile();    
        m_loadedAt = System.currentTimeMillis();
        if (resourceFile == null)
         {
          m_res = null;
          m_lastModified = 0;
          throw new IllegalArgumentException("Cannot find resource file for language " + this);
         }    
        m_res = getResources(resourceFile);
        m_lastModified = resourceFile.lastModified();
       }
     }
    return m_res;
   }
  
  /**
   * Get the subset of I18N properties with keys that start with a certain prefix
   */
  private Properties getResourcesSubset(final String prefix) throws Exception
   {
    // Matching is case-sensitive and the result is a new Properties, so callers can change it
    // without altering the loaded resources. The "newui.eu" subset is therefore contained in the
    // "newui" one.
    final Properties resources = getResources();
    final Properties resourcesNewUI = new Properties();
    for (final Entry<Object, Object> entry : resources.entrySet())
     {
      final String key   = (String) entry.getKey();
      final String value = (String) entry.getValue();
      if (key != null && key.startsWith(prefix))
       {
        resourcesNewUI.put(key, value);
       }
     }
    return resourcesNewUI;
   }
  
  public Properties getResourcesNewUI() throws Exception
   {
    return getResourcesSubset(NEWUI);
   }
  
  public Properties getResourcesNewUIEndUser() throws Exception
   {
    return getResourcesSubset(NEWUI_EU);
   }

  private Properties getResources(File f) throws Exception
   {
    // Reads as UTF-8, whereas Properties.load on a raw stream would assume ISO-8859-1. The outer
    // finally closes the stream even if the reader cannot be created.
    Properties res = new Properties();
    FileInputStream in = new FileInputStream(f);
    try
     {
      try (Reader reader = new InputStreamReader(in, "UTF-8"))
       {
        res.load(reader);
       }
     }
    finally
     {
      in.close();
     }
    return res;
   }

  public boolean isRightToLeft()
   {
    return m_isRightToLeft;
   }

  public int getMinQueryLength()
   {
    return m_isMultibyte ? 1 : 3;
   }

  public boolean equals(Object obj)
   {
    if (!(obj instanceof Language)) return false;
    Language lang = (Language)obj;
    // Compares codes only, which keeps it consistent with hashCode below.
    return getLangCode().equals(lang.getLangCode());
   }

  public int hashCode()
   {
    return m_langCode.hashCode();
   }

  private static final long serialVersionUID = 3871099311406568125L;

  /**
   * Orders languages by their names as shown in m_displayLang, so in English "de" ("German") sorts
   * before "fr" ("French"). A null display language compares each language by its name in itself.
   */
  public static class LangComparator implements Comparator<Language>
   {
    private final Language m_displayLang;

    public LangComparator(Language displayLang)
     {
      m_displayLang = displayLang;
     }

    public int compare(Language lang1, Language lang2)
     {
      String name1 = lang1.toString(m_displayLang);
      String name2 = lang2.toString(m_displayLang);
      return CommonUtil.compareTo(name1, name2);
     }

   }
 }
