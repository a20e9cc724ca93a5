/*
 * Converts date/time format patterns from one notation to another. parse splits an ICU4J pattern
 * into groups through ICU4JPatternParser, and generatePattern turns that group list into a Kendo
 * pattern. Only the ICU4J-to-Kendo path is handled: other ids give an empty list from parse and
 * null from generatePattern. Time zone groups need the config's localization settings, because
 * they are resolved into literal text.
 */
package com.rb.util.i18n;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.ULocale;
import com.rb.util.core.LocalizationSettings;
import com.rb.util.core.Log;
import com.rb.util.interfaces.IConfigEntity;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FormatUtil {
  
  /**
   * These ids choose the source and target notation in the switches of parse and generatePattern.
   */
  public static final byte ICU4J_ID = 1;
  public static final byte KENDO_ID = 2;
  
  /**
   * Returns an empty list for null or empty input, for any formatId other than ICU4J_ID, and when
   * parsing fails.
   */
  public static List<String> parse(String patternString, byte formatId, String locPatternChars)
  {
    if (patternString == null || patternString.isEmpty())
      return Collections.<String>emptyList();
        
    List<String> patternGroups = Collections.<String>emptyList();
    switch (formatId) 
    {
      case ICU4J_ID:
      {
        // A null letter set falls back to the parser's default ICU pattern letters.
        patternGroups = parseICUPatternString(patternString, locPatternChars == null ? 
            ICU4JPatternParser.PATTERN_CHARS : locPatternChars);
        break;
      }
    }
    
    return patternGroups;
  }
  
  /**
   * Returns null unless fromPattern is ICU4J_ID and toPattern is KENDO_ID.
   */
  public static String generatePattern(List<String> patternGroups, byte fromPattern, byte toPattern, IConfigEntity config)
  {
    String pattern = null;
    switch (toPattern) 
    {
      case KENDO_ID:
      {
        switch (fromPattern) 
        {
          case ICU4J_ID: 
          {
            pattern = generateKendoPatternFromICU(patternGroups, config);
            break;
          }
        }
        break;
      }
    }
    
    return pattern;
  }
  
  /**
   * Maps each group on its own and concatenates the results. For example, the groups EEE, ", ",
   * MMM, " ", d, ", ", y become "ddd, MMM d, yyyy".
   */
  private static String generateKendoPatternFromICU(List<String> patternGroups, IConfigEntity config)
  {
    StringBuilder kendoPattern = new StringBuilder();
    for (String group : patternGroups)
    {
      switch (group)
      {
        case "y":
        // A single "y" is widened to a four-digit year, while "yy" is not listed and passes
        // through unchanged by the default branch.
        case "yyyy":
        {
          kendoPattern.append("yyyy");
          break;
        }
        case "M":
        {
          kendoPattern.append("M");
          break;
        }
        case "MM":
        {
          kendoPattern.append("MM");
          break;
        }
        case "MMM":
        {
          kendoPattern.append("MMM");
          break;
        }
        case "MMMM":
        {
          kendoPattern.append("MMMM");
          break;
        }
        // The five-letter ICU month form is given the full month name, "MMMM".
        case "MMMMM":
        {
          kendoPattern.append("MMMM");
          break;
        }
        case "d":
        {
          kendoPattern.append("d");
          break;
        }
        case "dd":
        {
          kendoPattern.append("dd");
          break;
        }
        case "E":
        case "EE":
        case "EEE":
        {
          kendoPattern.append("ddd");
          break;
        }
        case "EEEE":
        {
          kendoPattern.append("dddd");
          break;
        }
        case "a":
        {
          kendoPattern.append("tt");
          break;
        }
        case "h":
        {
          kendoPattern.append("h");
          break;
        }
        case "hh":
        {
          kendoPattern.append("hh");
          break;
        }
        case "H":
        {
          kendoPattern.append("H");
          break;
        }
        case "HH":
        {
          kendoPattern.append("HH");
          break;
        }
        case "m":
        {
          kendoPattern.append("m");
          break;
        }
        case "mm":
        {
          kendoPattern.append("mm");
          break;
        }
        case "s":
        {
          kendoPattern.append("s");
          break;
        }
        case "ss":
        {
          kendoPattern.append("ss");
          break;
        }
        case "z":       // General time zone
        case "zz":
        case "zzz":
        case "zzzz":
        case "Z":       // RFC 822 time zone
        case "ZZ":
        case "ZZZ":
        case "ZZZZ":
        case "ZZZZZ":
        case "O":       // Zone-offset
        case "OOOO":
        case "v":       // Generic non-location time zone
        case "vvvv":
        case "V":       // Time zone id
        case "VV":
        case "VVV":
        case "VVVV": 
        case "X":       // ISO8601
        case "XX":
        case "XXX":
        case "XXXX":
        case "XXXXX":
        case "x":       // ISO8601 without Z
        case "xx":
        case "xxx":
        case "xxxx": 
        case "xxxxx": 
        {
          // A zone group is formatted for the current time in the configured locale and time zone,
          // and quoted so the Kendo pattern shows it as fixed text. With a null config or no
          // localization settings, the group is left out of the result.
          LocalizationSettings locSettings = config != null ? config.getLocalizationSettings() : null;
          if (locSettings != null)
          {
            DateFormat dateTimeFormat = DateFormat.getPatternInstance(group, (ULocale) locSettings.getLocale());
            dateTimeFormat = LocalizationSettings.applyTimeZone(dateTimeFormat, config.getTimeZone());
            kendoPattern.append("'").append(dateTimeFormat.format(new Date())).append("'");
          }
          break;
        }
        default:
        {
          // Separators, quoted constants and any letter run not listed above, such as "yy" or
          // "SSS", are copied as they are.
          kendoPattern.append(group);
        }
      }
    }
    
    return kendoPattern.toString();
  }
  
  private static List<String> parseICUPatternString(String patternString, String locPatternChars)
  {
    try 
    {
      return new ICU4JPatternParser(locPatternChars).parse(patternString);
    } 
    catch (Exception e)
    {
      // The parse exception is logged and turned into an empty list, so generatePattern then
      // produces an empty pattern.
      Log.log(null, "Error parsing ICU4J pattern into individual pattern groups." + "\n" + e.getMessage(), Log.LOG_DETAILS);
      return Collections.<String>emptyList();
    }
  }
  
  /*
   * Main Test Method
   */
  
  public static void mainTest(String [] args)
  {
    // The config passed below is null, so any time zone group would be dropped. This pattern has
    // none and prints "ddd, MMM d, yyyy".
    String icuPattern = "EEE, MMM d, y";
    List<String> groups = FormatUtil.parse(icuPattern, FormatUtil.ICU4J_ID, ICU4JPatternParser.PATTERN_CHARS);
    System.out.println("ICU Pattern: " + icuPattern);
    System.out.println("Kendo Pattern: " + FormatUtil.generatePattern(groups, FormatUtil.ICU4J_ID, FormatUtil.KENDO_ID, null));
  }
}
