/*
 * Formats, parses, shifts and takes apart java.util.Date values for display, storage and data
 * exchange. Fixed patterns live in per-thread SimpleDateFormat instances, and a table of
 * DateFormatGroup rows is picked by an index taken from a config entity or from a process-wide
 * default. Where a config entity carries LocalizationSettings, those settings are tried first and
 * the group row is the fallback. Time-zone handling rests on getServerOffset, the gap between a
 * zone's offset and the JVM default zone's offset: userDate adds it for display and serverDate
 * subtracts it for storage. Text parsing tries the configured formats and then falls back to the
 * ISO parsers parseIso and parseIsoTime, which share their time-of-day and zone reading.
 */
package com.rb.util.core;

import com.rb.util.i18n.FormatUtil;
import com.rb.util.interfaces.IConfigEntity;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.system.LegacyDateFormatUtil;
import com.rb.util.system.SharedProps;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtil
{
    /**
     * Derived through TimeUnit: a minute is 60,000 ms, an hour 3,600,000, a day 86,400,000 and a
     * second 1,000. The parsers, offset code and interval helpers below divide and multiply by
     * these.
     */
    public static final long MILLS_IN_MINUTE = TimeUnit.MINUTES.toMillis(1);
    public static final long MILLS_IN_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long MILLS_IN_DAY = TimeUnit.DAYS.toMillis(1);
    public static final long MILLS_IN_SECOND = TimeUnit.SECONDS.toMillis(1);
    
    /**
     * firstOfQuarter and getQuarter divide the zero-based Calendar month by this, so months 0 to 2
     * form the first quarter and months 9 to 11 the fourth.
     */
    public static final int MONTHS_IN_QUARTER = 3;

    /**
        These will be configured only when needed
     */
    public static final ThreadLocal<SimpleDateFormat> ISOD_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // Compact year-month-day pattern that parseIso uses for 8-character input. Leniency
            // lets out-of-range fields roll over instead of failing, so a day 32 moves into the
            // following month.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(true);
            return format;
        }
    };    

    /**
     * Dashed year-month-day pattern, also lenient. isoDateTime, isoDateShort and sqlDateShort
     * format with it, and parseIso uses it for 10-character input.
     */
    public static final ThreadLocal<SimpleDateFormat> ISOD_FORMAT2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(true);
            return format;
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> SQL_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // The trailing 000 contains no pattern letters, so it is written as literal text.
            // Formatting always shows .000 whatever the real milliseconds are, and parsing needs
            // that literal.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
            format.setLenient(true);
            return format;
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> TIMESTAMP_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // The trailing 0 is literal text in the same way, so every timestamp ends in .0
            // regardless of milliseconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> ISOT_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // 24-hour clock with seconds; isoDateTime appends it after the date part.
            return new SimpleDateFormat("HH:mm:ss");
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> JAVASCRIPT_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // Locale.US keeps day and month names in English whatever the JVM locale is. Its
            // output is 3+1+3+1+2+1+4+1+8 = 24 characters, the length parseJsDateTime checks for.
            return new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss", Locale.US);
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> JAVASCRIPT_FORMAT2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // Date-only JavaScript form, 3+1+3+1+2+1+4 = 15 characters, the other length
            // parseJsDateTime accepts.
            return new SimpleDateFormat("EEE MMM dd yyyy", Locale.US);
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> JAVASCRIPT_FORMAT3 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // Same layout as JAVASCRIPT_FORMAT followed by the zone abbreviation.
            return new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss zz", Locale.US);
        }
    };    

    public static final ThreadLocal<SimpleDateFormat> ISO_8601_GMT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // The formatter's zone is GMT, so the printed fields are UTC wall time and the literal
            // Z suffix matches them. iso8601GmtFormat formats with it.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f;
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ISO_8601_GMT_MS = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // With milliseconds the text is 10+1+8+4+1 = 24 characters, the same length as
            // JAVASCRIPT_FORMAT. That is why parseJsDateTime can try this pattern on 24-character
            // input before the JavaScript one.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f;
        }
    };


    /**
     * Each DateFormatGroup below is built with its own array position as the first argument, so
     * US_DATE names position 0 and US_24 names position 8. An index read from configuration is
     * used directly as a position.
     */
    public static final int US_DATE = 0;
    public static final int US_24 = 8;

    /**
     * Each thread builds its own array of nine groups, each holding a date pattern, a time pattern
     * and the combined date-time pattern. Positions 0 and 3 share the month-first date but differ
     * in time: position 0 uses a 12-hour clock with a marker and position 3 a 24-hour clock.
     * Position 8 adds seconds.
     */
    public static final ThreadLocal<DateFormatGroup[]> FORMATS = new ThreadLocal<DateFormatGroup[]>()
    {
        @Override
        protected DateFormatGroup[] initialValue()
        {
            return new DateFormatGroup[] {
                new DateFormatGroup(US_DATE,"MM/dd/yyyy","hh:mm a", "MM/dd/yyyy hh:mm a"),
                new DateFormatGroup(1,"dd/MM/yyyy","HH:mm", "dd/MM/yyyy HH:mm"),
                new DateFormatGroup(2,"dd.MM.yyyy","HH:mm", "dd.MM.yyyy HH:mm"),
                new DateFormatGroup(3,"MM/dd/yyyy","HH:mm", "MM/dd/yyyy HH:mm"),
                new DateFormatGroup(4,"yyyy-MM-dd","HH:mm", "yyyy-MM-dd HH:mm"),
                new DateFormatGroup(5,"dd-MM-yyyy","HH:mm", "dd-MM-yyyy HH:mm"),
                new DateFormatGroup(6,"yyyy/MM/dd","HH:mm", "yyyy/MM/dd HH:mm"),
                new DateFormatGroup(7,"yyyy-MMM-dd","HH:mm", "yyyy-MMM-dd HH:mm"),
                new DateFormatGroup(US_24,"MM/dd/yyyy","HH:mm:ss", "MM/dd/yyyy HH:mm:ss"),
                    
            };            
        }
    };    

    /**
     * Holder class. Its static block runs when getDefaultFormatIndex first reads the field, so
     * SharedProps is consulted once and the index stays fixed for the life of the class.
     */
    private static final class DefaultIndexHelper
    {
        private static int m_defaultIndex;

        static
        {
            try
            {
                m_defaultIndex = SharedProps.getDefaultDateFormat();
                // An index outside 0 to 8, such as 9 or -1, falls back to position 0.
                if ((m_defaultIndex < 0) || (m_defaultIndex >= FORMATS.get().length))
                {
                    m_defaultIndex = 0;
                }
            }
            catch (Exception ex)
            {
                // Any failure while reading the property also yields 0, so class initialization
                // completes and later calls do not fail.
                m_defaultIndex = 0;
            }
        }        
    }

    public static int getDefaultFormatIndex()
    {
        return DefaultIndexHelper.m_defaultIndex;
    }

    /**
     * Clamps rather than throws: index -1 or 12 both return the group at position 0.
     */
    public static DateFormatGroup getDateFormatGroup(final int index)
    {
        int i = index;
        if ((i < 0) || (i >= FORMATS.get().length))
        {
            i = 0;
        }
        return FORMATS.get()[i];
    }

    public static DateFormatGroup getDateFrormatGroup(final IConfigEntity config)
    {   
        // A null config gives position 0, not the configured default index that the
        // single-argument shortDate, longDate and timeDate use.
        int index = (config == null) ? 0 : config.getDateFormatIndex();
        return getDateFormatGroup(index);
    }

    /**
    
        Retrieve the LocalizationSettings object stored against this user. If the user has none,
        the customer's settings for the user's language are used.
        
     **/
    private static LocalizationSettings getLocalizationSettings(ICustomer cust,IUser user) throws Exception
    {
        // The user and its language are read before the fallback is considered, so a null user
        // throws here. Both private callers catch any exception and treat it as having no
        // settings.
        String langCode = user.getLanguage().getLangCode();
        LocalizationSettings settings = user.getLocalizationSettings();
        if (settings == null)
        {
            settings = cust.getLocalizationSettings(langCode);
        }
        return settings;
    }
    
    /**
     * Reads the date-time edit pattern from the settings, splits it with FormatUtil.parse, and
     * rebuilds it with FormatUtil.generatePattern, passing the user when present and otherwise the
     * customer. An empty rebuilt pattern becomes null, so callers see a single "no pattern" value.
     */
    public static String getKendoDateTimeEditPattern(ICustomer cust,IUser user)
    {    
            String pattern = DateUtil.getDateTimeEditPattern(cust,user);
            List<String> groups = FormatUtil.parse(pattern,(byte)1,null); 
            String kEditPattern = FormatUtil.generatePattern(groups,(byte) 1,(byte) 2,user != null ? user : cust);
            return kEditPattern != null && !kEditPattern.isEmpty() ? kEditPattern : null;
    
    }
    
    /**
     * Swallows any failure from the lookup, so a missing user or missing settings yields null
     * instead of an exception.
     */
    private static String getDateTimeEditPattern(ICustomer cust,IUser user)
    {        
        LocalizationSettings settings = null;
        try {settings = getLocalizationSettings(cust,user);}catch(Exception e){}      
        return settings != null ? settings.getDateTimePatternForEdit() : null;        
    }
            
    /**
     * Same steps as the date-time variant, but starts from the date-only edit pattern.
     */
    public static String getKendoDateEditPattern(ICustomer cust,IUser user)
    {    
        String pattern = DateUtil.getDateEditPattern(cust,user);
        List<String> groups = FormatUtil.parse(pattern,(byte)1,null);
        String kEditPattern = FormatUtil.generatePattern(groups,(byte) 1,(byte) 2,user != null ? user : cust);
        return kEditPattern != null && !kEditPattern.isEmpty() ? kEditPattern : null;
    }
    
    /**
     * Takes the settings' second date pattern, the one getDatePattern also prefers. A failed
     * lookup gives null.
     */
    private static String getDateEditPattern(ICustomer cust,IUser user)
    {    
        LocalizationSettings settings = null;
        try {settings = getLocalizationSettings(cust,user);}catch(Exception e){}
        
        return settings != null ? settings.getDatePattern2() : null;
    }            
    
    /**
     * Pattern from the localization settings when the config has them; otherwise the date pattern
     * of the group chosen by the config's format index, or of position 0 for a null config.
     */
    public static String getDatePattern(final IConfigEntity config)
    {
        LocalizationSettings ls = config != null ? config.getLocalizationSettings() : null;        
        return ls != null ? ls.getDatePattern2() : getDateFrormatGroup(config).getDatePattern();        
    }    
    
    /**
     * Same precedence as getDatePattern, applied to the time pattern.
     */
    public static String getTimePattern(final IConfigEntity config)
    {
        LocalizationSettings ls = config != null ? config.getLocalizationSettings() : null;
        return ls != null ? ls.getTimePattern2() : getDateFrormatGroup(config).getTimePattern();        
    }    

    public static TimeZone getTimeZone(String zoneId)
    {
        // The JVM default zone applies when CommonUtil.isNull accepts the id. An unrecognized id
        // makes TimeZone.getTimeZone return GMT rather than fail.
        return CommonUtil.isNull(zoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneId);
    }

    /**
     * Returns the current date and time.
     */
    public static Date today()
    {
        return new Date();
    }

    /**
     * Returns the current date and time in specific zone.
     */
    public static Date today(IConfigEntity config)
    {
        // Moves the current instant by the zone gap, so that formatting it in the server zone
        // shows the config zone's wall-clock time.
        return userDate(new Date(), config);
    }

    /**
     * Returns the date, taking a time zone into account.
     */
    public static Date serverDate(final Date d, final IConfigEntity config)
    {
        // A null config, or a config whose zone is null, gives an offset of 0 and leaves the
        // instant unchanged.
        TimeZone tz = (config == null) ? TimeZone.getDefault() : config.getTimeZone();
        return serverDate(d, tz);
    }
    
    /**
     * Turns a user's wall-clock value into the server-zone instant. Example: config zone UTC+2 and
     * server UTC give an offset of 7,200,000, so a value read as 10:00 becomes 08:00.
     */
    public static Date serverDate(final Date d, final TimeZone tz)
    {
        if (d == null) return null;
        int offset = getServerOffset(tz, d);
        return new Date(d.getTime() - offset);
    }


    /**
     * Reverses the serverDate conversion.
     */
    public static Date userDate(final Date d, final IConfigEntity config)
    {
        TimeZone tz = (config == null) ? TimeZone.getDefault() : config.getTimeZone();
        return userDate(d, tz);
    }

    /**
     * Inverse of serverDate. The offset is added, so with the numbers above 08:00 becomes 10:00
     * again.
     */
    public static Date userDate(final Date d, final TimeZone tz)
    {
        if (d == null) return null;
        int offset = getServerOffset(tz, d);
        return new Date(d.getTime() + offset);
    }

    /**
    
        Shifts the date by the offset of the config's time zone from the server's.
     */
    public static Date offset(final Date d, final IConfigEntity config)
    {
        // Unlike userDate, a null config leaves the date unshifted, and a zero offset returns the
        // very same Date object instead of a new one.
        if ((d == null) || (config == null)) return d;
        TimeZone tz = config.getTimeZone();
        int offset = getServerOffset(tz, d);
        if (offset == 0) return d;
        return new Date(d.getTime() + offset);
    }

    /**
     * Converts a Date to a string using the default index and short date.
     */
    public static String shortDate(final Date d)
    {
        // Uses the process-wide default index, not position 0.
        return getDateFormatGroup(getDefaultFormatIndex()).shortDate(d);
    }

    /**
     * Converts a Date to a string using the config's format and short date.
     */
    public static String shortDate(final Date d, final IConfigEntity config)
    {
      return shortDate(d, config, false);
    }    
    
    /**
     * The settings formatter wins whenever it returns non-null; otherwise the group row for the
     * config formats the date. Neither path shifts the date by the config's time zone.
     */
    public static String shortDate(final Date d, final IConfigEntity config, final boolean isEditMode)
    {
        String retVal = null;
        if (config != null)
        {
            LocalizationSettings ls = config.getLocalizationSettings();
            if (ls != null)
            {
                retVal = ls.formatDate(d, isEditMode);
            }
        }
        return (retVal != null) ? retVal : getDateFrormatGroup(config).shortDate(d);
    }    

    /**
     * Converts a Date to a string using the default index and long date.
     */
    public static String longDate(final Date d)
    {
        return longDate(d, getDefaultFormatIndex());
    }

    /**
     * Converts a Date to a string using the format index and long date.
     */
    public static String longDate(final Date d, final int index)
    {
        return getDateFormatGroup(index).longDate(d);
    }

    public static String longDate(final Date d, final IConfigEntity config)
    {
        return longDate(d, config, false /*is edit mode*/, true /* is to consider time zone */);
    }
        
    /**
     * A null date gives an empty string. With considerTimeZone, the settings formatter receives
     * the config zone and the group fallback formats userDate(d); without it, the zone passed is
     * null and d is formatted as is.
     */
    public static String longDate(final Date d, final IConfigEntity config, final boolean isEditMode, final boolean considerTimeZone)
    {   
        if (d == null)
           return "";
        String retVal = null;
        if (config != null)
        {
            LocalizationSettings ls = config.getLocalizationSettings();
            if (ls != null)
            {
                retVal = ls.formatDateTime(d, considerTimeZone ? config.getTimeZone() : null, isEditMode);
            }
        }
        return (retVal != null) ? retVal : getDateFrormatGroup(config).longDate(considerTimeZone ? userDate(d, config) : d);
    }

    /**
     * Formats the stored instant without shifting it into the config's zone.
     */
    public static String longDateNoConversion(final Date d, final IConfigEntity config)
    {
        return longDate(d, config, false /*is edit mode*/, false /* is to consider time zone */);
    }
        
    /**
     * Converts a Date to a string using the default index and time.
     */
    public static String timeDate(final Date d)
    {
        // Uses the default index group's time pattern with no zone shift.
        return timeDate(d, getDefaultFormatIndex());
    }    

    /**
     * Converts a Date to a string using the config's format, time and time zone.
     */
    public static String timeDate(final Date d, final IConfigEntity config)
    {
        // Always shifts into the config zone before formatting. Localization settings are not
        // consulted here, only the group row.
        if (d == null) return "";
        java.util.Date d2 = DateUtil.userDate(d, config);
        return getDateFrormatGroup(config).timeDate(d2);
    }

    /**
     * Converts a Date to a string using the format index and time.
     */
    public static String timeDate(final Date d, final int index)
    {
        // An out-of-range index is clamped to position 0 by getDateFormatGroup.
        return getDateFormatGroup(index).timeDate(d);
    }

    /**
     * Converts a Date to a full date string, using localization settings when present.
     */
    public static String fullDate(final Date d, final IConfigEntity config)
    {
        // Settings are tried first. The fallback is the JDK FULL date style in the config
        // language's locale, or the JVM locale for a null config. No time-zone shift is applied to
        // the date.
        if (d == null) return "";
        if (config != null)
        {
            String retVal = null;
            LocalizationSettings ls = config.getLocalizationSettings();
            if (ls != null)
            {
                retVal = ls.formatLongDate(d);
            }
            if (retVal != null) return retVal;
        }
        Locale loc = (config == null) ? Locale.getDefault() : config.getLanguage().getLocale();
        DateFormat fm = DateFormat.getDateInstance(DateFormat.FULL, loc);
        synchronized (fm)
        {
            return fm.format(d);
        }
    }

    /**
     * Converts a Date to a full date and short time string in the config's time zone.
     */
    public static String fullDateTime(final Date d, final IConfigEntity config)
    {
        // The settings formatter receives the config zone. The JDK fallback first shifts with
        // userDate, then formats a FULL date with a SHORT time.
        if (d == null) return "";
        if (config != null)
        {
            String retVal = null;
            LocalizationSettings ls = config.getLocalizationSettings();
            if (ls != null)
            {
                retVal = ls.formatLongDateTime(d, config.getTimeZone());
            }
            if (retVal != null) return retVal;
        }
        Date d2 = userDate(d, config);
        Locale loc = (config == null) ? Locale.getDefault() : config.getLanguage().getLocale();
        DateFormat fm = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, loc);
        synchronized (fm)
        {
            return fm.format(d2);
        }
    }

    /**
     * Shows a date with the long month name and year.
     */
    public static String monthDate(final Date d, final Language lang)
    {
        // Localized month name followed by the numeric year, both read in the server's default
        // zone; a null date gives an empty string.
        if (d == null) return "";

        StringBuilder buff = new StringBuilder();
        buff.append(DateUtil.getMonthName(d, lang)).append(' ').append(DateUtil.getYear(d));
        return buff.toString();
    }

    /**
     * Converts a Date to a GMT string in the ISO date-time format.
     */
    public static String isoDateTime(final Date d)
    {
        return isoDateTime(d, false);
    }

    /**
     * Rewrites the instant so that formatting it in the server zone prints GMT wall time. Example:
     * server at UTC-5 with 10:00 local gives tzOffset -18,000,000 and gmtOffset 0, so 18,000,000
     * ms are added and the output shows 15:00. The odbcNotation form uses a space and drops the Z.
     */
    public static String isoDateTime(final Date d, final boolean odbcNotation)
    {
        if (d == null) return "";

        // shift to GMT
        long time = d.getTime();
        int tzOffset = TimeZone.getDefault().getOffset(time); 
        TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        int gmtOffset = gmtZone.getOffset(time);
        long gmtTime = time - (tzOffset - gmtOffset);
        Date gmtDate = new Date(gmtTime);
        StringBuilder buff = new StringBuilder();
        buff.append(ISOD_FORMAT2.get().format(gmtDate))
            .append(odbcNotation ? " " : "T")
            .append(ISOT_FORMAT.get().format(gmtDate))
            .append(odbcNotation ? "" : "Z");
        return buff.toString();
    }
        
    /**
     * Server-zone calendar date only, with no GMT shift.
     */
    public static String isoDateShort(final Date d)
    {
        if (d == null) return "";
        StringBuilder buff = new StringBuilder();
        buff.append(ISOD_FORMAT2.get().format(d));
        return buff.toString();
    }

    /**
     * Converts a Date to a JavaScript date string. Adds time zone code if needed.
     */
    public static String jsDate(final Date d, final IConfigEntity config)
    {
        // Formats in the server zone without moving the instant and appends the zone's short name
        // in parentheses, which parseJsDateTime strips again. The daylight flag comes from whether
        // the zone observes daylight time at all, not from d.
        if (d == null) return "";
        String str = JAVASCRIPT_FORMAT.get().format(d);
        if (config == null) return str;
        TimeZone tz = config.getTimeZone();
        if (tz != null)
        {
            str += " (" + tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT) + ')';
        }
        return str;
    }    

    /**
     * The lock is taken on the calling thread's own formatter instance.
     */
    public static String jsShortDate(final Date d)
    {
        if (d == null) return "";
        synchronized(JAVASCRIPT_FORMAT2.get())
        {
            return JAVASCRIPT_FORMAT2.get().format(d);
        }
    }    

    /**
     * Same output as isoDateShort, the server-zone date in dashed form.
     */
    public static String sqlDateShort(final Date d)
    {
        if (d == null) return "";
        synchronized(ISOD_FORMAT2.get())
        {
            return ISOD_FORMAT2.get().format(d);
        }
    }    
    
    /**
     * Milliseconds always print as the literal .000 from SQL_FORMAT.
     */
    public static String sqlDateLong(final Date d)
    {
        if (d == null) return "";
        synchronized(SQL_FORMAT.get())
        {
            return SQL_FORMAT.get().format(d);
        }
    }    

    
    /**
     * A single instance shared by all threads rather than a per-thread one; iCalDateTime locks on
     * it for every use.
     */
    public static final SimpleDateFormat ICAL_DATETIME_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    public static String iCalDateTime(final Date d)
    {
        if (d == null) return "";
        synchronized (ICAL_DATETIME_FORMAT)
        {
            // The zone is set inside the lock before formatting, so the compact text with the Z
            // suffix is always GMT.
            ICAL_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            return ICAL_DATETIME_FORMAT.format(d);
        }
    }

    public static String timeStampFormat(final Date d)
    {
        // Output always ends in the literal .0 of TIMESTAMP_FORMAT.
        if (d == null) return "";
        synchronized(TIMESTAMP_FORMAT.get())
        {
            return TIMESTAMP_FORMAT.get().format(d);
        }
    }    

    /**
     * One shared instance giving the full English month name and the year.
     */
    public static final SimpleDateFormat LONG_MONTH_YEAR_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.US);
    
    /**
     * Converts to ISO 8601 UTC (GMT) time format. 
     */
    public static String iso8601GmtFormat(final Date d)
    {
        // Output is UTC wall time to the second, for example in the form yyyy-MM-ddTHH:mm:ssZ.
        if (d == null) return "";
        return ISO_8601_GMT.get().format(d);
    }    
    
    /**
     * Returns the offset in milliseconds of the time zone from the server's time zone at the given date.
     */
    public static int getServerOffset(final TimeZone tz, final Date d)
    {
        // A null zone means no shift, and a null date is measured at the current time. getOffset
        // includes daylight saving at that instant. Example: zone UTC+5:30 (19,800,000) against
        // server UTC+1 (3,600,000) gives 16,200,000.
        if (tz == null) return 0;
        Date d2 = (d == null) ? new Date() : d;
        int tzOffset = tz.getOffset(d2.getTime());
        TimeZone serverZone = TimeZone.getDefault();
        int serverOffset = serverZone.getOffset(d2.getTime());
        return tzOffset - serverOffset;
    }

    /**
        Convert milliseconds to minutes and then do integer division. e.g. 11hrs 17minutes
        
        @param time     Milliseconds since the beginning of day.
     */
    public static String timeString(final long time)
    {
        // Zero or negative input gives an empty string. Example: 40,620,000 ms is 677 minutes,
        // which gives 11 and 17, so "11:17". Hours are not padded or wrapped, so 1,500 minutes
        // gives "25:00".
        if (time <= 0)
        {
            return "";
        }

        int hrs, min;
        int tm = (int) (time / MILLS_IN_MINUTE);
        hrs = tm / 60;
        min = tm % 60;
        String s1 = Integer.toString(hrs);
        String s2 = Integer.toString(min);
        if (s2.length() == 1)
        {
            s2 = "0" + s2;
        }
        return s1 + ":" + s2;
    }

    /**
     * Parses a short date and ignores time.
     */
    public static Date parseShort(final String str) throws Exception
    {
        // Parses with the default index group; any failure comes from that group's parseShort.
        return getDateFormatGroup(getDefaultFormatIndex()).parseShort(str);
    }

    /**
     * Parses a short date and ignores time.
     */
    public static Date parseShort(final String str, final IConfigEntity config) throws Exception
    {
        // A null result from the settings parser falls through to the group row. An exception from
        // either parser propagates to the caller.
        LocalizationSettings ls = config != null ? config.getLocalizationSettings() : null;
        Date retVal = ls != null ? ls.parseDate(str, true) : null;
        if (retVal != null)
        {
            return retVal;
        }
        return getDateFrormatGroup(config).parseShort(str);
    }

    /**
     * Any failure of the configured parse switches to parseIso. That parser returns null for
     * unsupported shapes, so this method can return null where the first parser would have thrown.
     */
    public static Date parseShortOrIso(final String str, final IConfigEntity config) throws Exception
    {
        try
        {
            return parseShort(str, config);
        }
        catch (Exception ex)
        {
            return parseIso(str, config);
        }
    }
    
    public static Date parseLong(final String str) throws Exception
    {
        // Default index group with no time-zone shift.
        return getDateFormatGroup(getDefaultFormatIndex()).parseLong(str);
    }

    /**
     * Parses a long date and time.
     */
    public static Date parseLong(final String str, final IConfigEntity config, final boolean considerTimeZone) throws Exception
    {
        // With considerTimeZone, the settings parser is given the config zone. The group fallback
        // parses in the server zone and then serverDate converts the user's wall time to a server
        // instant.
        LocalizationSettings ls = config != null ? config.getLocalizationSettings() : null;
        Date retVal = ls != null ? ls.parseDateTime(str, considerTimeZone ? config.getTimeZone() : null, true/*hint*/) : null;
        if (retVal != null)
        {
            return retVal;
        }
        return considerTimeZone ? serverDate(getDateFrormatGroup(config).parseLong(str), config) : getDateFrormatGroup(config).parseLong(str);
    }

        /**
         * Expands two-digit years: 0 to 49 gain 2000, so 24 becomes 2024, and 50 to 99 gain 1900,
         * so 87 becomes 1987. Any other year must lie between 1500 and 2500, or an
         * IllegalArgumentException is thrown.
         */
        public static Date validateDate(Date d) throws Exception
        {
                Calendar cld = Calendar.getInstance();
                cld.setTime(d);
                int year = cld.get(Calendar.YEAR);
                if (year < 50)
                {
                        cld.set(Calendar.YEAR, year + 2000);
                        d = cld.getTime();
                }
                else if (year < 100)
                {
                        cld.set(Calendar.YEAR, year + 1900);
                        d = cld.getTime();
                }
                else if (year > 2500 || year < 1500)
                {
                        throw new IllegalArgumentException(year + " is not a valid year");
                }
                return d;
        }

    /**
     * Parses a long date and fallback to ISO on failure.
     */
    public static Date parseLongOrIso(final String str, final IConfigEntity config) throws Exception
    {
        // Uses the time-zone-aware long parse first, then falls back to parseIso on any exception.
        try
        {
            return parseLong(str, config, true);
        }
        catch (Exception ex)
        {
            return parseIso(str, config);
        }
    }

    /**
     * Parses a short time date.
     */
    public static Long parseTime(final String str, final IConfigEntity config) throws Exception
    {
        // Null or empty text gives null before any parsing is tried.
        if ((str == null) || (str.length() == 0)) return null;
        long time = getDateFrormatGroup(config).parseTime(str);
        // Midnight yields 0. Only a failure, reported as a negative code, goes on to the ISO
        // parser.
        if (time >= 0)
        {
            return time;
        }
        // The ISO attempt returns null rather than throwing, so text that neither format accepts
        // gives null.
        return parseIsoTime(str, config);
    }

    /**
     * Starts from the current date with seconds cleared, so input without seconds counts 0
     * seconds. The result is h*3,600,000 + m*60,000 + s*1,000, so "09:30" gives 34,200,000;
     * milliseconds are not counted. A non-lenient calendar makes invalid fields throw, and any
     * exception, like a rejected string, gives null.
     */
    public static Long parseIsoTime(final String str, final IConfigEntity config)
    {
        try
        {
            Calendar cld = Calendar.getInstance();
            cld.setLenient(false);
            cld.set(Calendar.SECOND, 0);
            if (!parseIsoTime(str, cld, config)) return null;
            long time = (cld.get(Calendar.HOUR_OF_DAY) * MILLS_IN_HOUR) + (cld.get(Calendar.MINUTE) * MILLS_IN_MINUTE) +
                        (cld.get(Calendar.SECOND) * MILLS_IN_SECOND);
            return (time < 0) ? null : time;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Null or empty text gives null. A 'T' at any position after the first splits off the time
     * part. Without one, the first space inside the date part splits it instead, so both the
     * yyyy-MM-ddTHH:mm and "yyyy-MM-dd HH:mm" shapes work.
     */
    public static Date parseIso(final String str, final IConfigEntity config) throws Exception
    {
        if ((str == null) || (str.length() == 0)) return null;

        synchronized (ISOD_FORMAT.get())
        {
            Date d;
            // split off the time part
            String s = str;
            String timeStr = "";
            int index = str.indexOf('T');
            if (index > 0)
            {
                timeStr = str.substring(index + 1).trim();
                s = str.substring(0, index);
            }
            s = s.trim();
            index = s.indexOf(' ');
            if ((index > 0) && (timeStr.length() == 0))
            {
                timeStr = s.substring(index + 1).trim();
                s = s.substring(0, index);
            }
            // Only two date shapes are accepted: 8 characters compact or 10 characters dashed.
            // Anything else returns null rather than throwing.
            if (s.length() == 8)
            {
                d = ISOD_FORMAT.get().parse(s);
            }
            else if (s.length() == 10)
            {
                d = ISOD_FORMAT2.get().parse(s);
            }
            else
            {
                return null;
            }

            Calendar cld = Calendar.getInstance();
            cld.setLenient(false);
            cld.setTime(d);
            int year = cld.get(Calendar.YEAR);
            // A year outside 1000 to 2100 throws IllegalArgumentException, a narrower range than
            // validateDate's.
            if ((year > 2100) || (year < 1000))
            {
                throw new IllegalArgumentException(year + " is not a valid year");
            }
            // The boolean result is ignored. A missing or unreadable time leaves the parsed
            // midnight in place, plus any hour or minute already set before the time parser
            // stopped.
            parseIsoTime(timeStr, cld, config);
            return cld.getTime();
        }
    }

    // need to parse time string according to following formats:
    // HH:mm:ss

    private static boolean parseIsoTime(final String str, final Calendar cld, final IConfigEntity config)
    {
        // Reads H:mm or HH:mm, optional colons, optional seconds, then an optional zone: Z, or a
        // sign with hh and optional :mm. Example "9:05:30+02:00": char 1 is ':' so hours is 9,
        // minutes 05, seconds 30, and "+02:00" gives 7,200,000 ms, whose first listed zone id is
        // used. Text under 4 characters is rejected.
        try
        {
            String s = str;

            int hours, mins, secs;

            if ((s == null) || (s.length() < 4)) return false;

            // eat up hours part

            int hourSize = (s.charAt(1) == ':') ? 1 : 2;
            hours = CommonUtil.toInt(s.substring(0, hourSize));
            s = s.substring(hourSize).trim();
            // A bad hour or minute returns false, leaving earlier fields on the calendar.
            if ((hours < 0) || (hours >= 24)) return false;
            cld.set(Calendar.HOUR_OF_DAY, hours);

            if (s.startsWith(":"))
            {
                s = s.substring(1);
            }

            if (s.length() < 2) return false;

            mins = CommonUtil.toInt(s.substring(0, 2));
            if ((mins < 0) || (mins >= 60)) return false;
            cld.set(Calendar.MINUTE, mins);
            s = s.substring(2).trim();

            if (s.startsWith(":"))
            {
                s = s.substring(1);
            }

            // Input without seconds stops here with true, so neither a zone suffix nor the config
            // zone is applied.
            if (s.length() < 2) return true;

            secs = CommonUtil.toInt(s.substring(0, 2));
            // Out-of-range seconds are ignored rather than rejected: the method still reports
            // success, and the seconds field stays at its previous value.
            if ((secs < 0) || (secs >= 60)) return true;
            cld.set(Calendar.SECOND, secs);
            s = s.substring(2).trim();

            TimeZone tz = null;

            // look for time zone index

            if (s.endsWith("Z"))
            {
                // The suffix is checked on what remains after the seconds, so "30Z" leaves "Z" and
                // selects UTC.
                tz = TimeZone.getTimeZone("UTC");
            }
            else
            {
                // Text with no sign, or shorter than 5 characters, falls back to the config zone
                // when a config is given.
                if ((s.length() < 1) || !(s.contains("+") || s.contains("-")) || (s.length() < 5)) //[+/-]##:##
                {
                    if (config != null)
                    {
                        tz = config.getTimeZone();
                    }
                }
                else
                {
                    int timeZoneSignIndex = (s.indexOf("+") != -1) ? s.indexOf("+") : s.indexOf("-");
                    s = s.substring(timeZoneSignIndex);
                    int sign = s.startsWith("-") ? -1 : 1;
                    s = s.substring(1).trim();
                    hours = CommonUtil.toInt(s.substring(0, 2));
                    s = s.substring(2).trim();
                    if (s.startsWith(":"))
                    {
                        s = s.substring(1);
                    }
                    mins = (s.length() >= 2) ? CommonUtil.toInt(s.substring(0, 2)) : 0;
                    // Example: "-03:30" gives sign -1, 3 hours and 30 minutes, so -12,600,000 ms.
                    int rawOffset = sign * ((hours * 60) + mins) * (int) MILLS_IN_MINUTE;
                    String[] ids = TimeZone.getAvailableIDs(rawOffset);
                    if ((ids != null) && (ids.length > 0))
                    {
                        s = ids[0];
                    }
                    // When no id matches the offset, the leftover text is passed on, and an
                    // unrecognized id resolves to GMT.
                    tz = TimeZone.getTimeZone(s);
                }
            }

            if (tz != null)
            {
                // The fields already set are then read as wall-clock time in this zone when the
                // calendar computes its instant.
                cld.setTimeZone(tz);
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static Date addTime(final Date d, final long time)
    {
        // A null date or a zero amount returns the same object unchanged.
        return (d == null || time == 0) ? d : new Date(d.getTime() + time);
    }

    /**
     * The time is reset to 00:00:00.001 before the days are added, so addDays(d, 1) is the start
     * of the next day plus one millisecond. Calendar handles month and year rollover.
     */
    public static Date addDays(final Date d, final int days)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        cld.add(Calendar.DATE, days);
        return cld.getTime();
    }

    /**
     * Also truncates to 00:00:00.001. Calendar clamps the day, so adding one month to day 31 lands
     * on day 30 in a 30-day month.
     */
    public static Date addMonths(final Date d, final int months)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        cld.add(Calendar.MONTH, months);
        return cld.getTime();
    }

    /**
     * Steps back one day at a time until DAY_OF_WEEK is 1 (Sunday), at most six steps. The time of
     * day is kept, and a Sunday is returned as the same instant.
     */
    public static Date firstOfWeek(final Date d)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        while (cld.get(Calendar.DAY_OF_WEEK) != 1)
        {
            cld.add(Calendar.DAY_OF_WEEK, -1);
        }
        return cld.getTime();
    }

    /**
     * Uses the one-millisecond-past-midnight convention shared with bottom, addDays and addMonths.
     */
    public static Date firstOfMonth(final Date d)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        cld.set(Calendar.DAY_OF_MONTH, 1);
        return cld.getTime();
    }

    public static Date firstOfQuarter(final Date d)
    {
        if (d == null) return null;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        int month = cld.get(Calendar.MONTH);
        // Rounds the zero-based month down to a multiple of three: month 7 gives 6.
        int qmonth = (month / MONTHS_IN_QUARTER) * MONTHS_IN_QUARTER;
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        cld.set(Calendar.DAY_OF_MONTH, 1);
        cld.set(Calendar.MONTH, qmonth);
        return cld.getTime();
    }

    /**
     * Start of January 1 of the same year, at 00:00:00.001 in the server zone.
     */
    public static Date firstOfYear(final Date d)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        cld.set(Calendar.MONTH, 0);
        cld.set(Calendar.DAY_OF_MONTH, 1);
        return cld.getTime();
    }

    /**
     * The result ends at millisecond 1, so it is one millisecond later than the same day from
     * getDate(Date) or getDate(int, int, int).
     */
    public static Date bottom(final Date d)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);
        return cld.getTime();
    }

    /**
     * Last millisecond of the same day in the server zone, the end-of-day bound used by diffDays.
     */
    public static Date ceiling(final Date d)
    {
        if (d == null) return null;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        cld.set(Calendar.HOUR_OF_DAY, 23);
        cld.set(Calendar.MINUTE, 59);
        cld.set(Calendar.SECOND, 59);
        cld.set(Calendar.MILLISECOND, 999);
        return cld.getTime();
    }

    public static Date getDate(final int year, final int month, final int day)
    {
        // The month is zero-based as in Calendar. Negative values give null, but 0 is allowed as a
        // day, and the lenient calendar rolls it to the last day of the previous month.
        if ((year <= 0) || (month < 0) || (day < 0)) return null;
        Calendar cld = Calendar.getInstance();
        cld.set(Calendar.YEAR, year);
        cld.set(Calendar.MONTH, month);
        cld.set(Calendar.DAY_OF_MONTH, day);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld.getTime();
    }

    public static Date getDate(final int year, final int month, final int day, final int hour24, final int min)
    {
        // hour24 may be 24, which rolls over to 00:00 of the next day. Minutes have no upper check
        // and roll over in the same way.
        if ((year <= 0) || (month < 0) || (day < 0) || (hour24 < 0) || (hour24 > 24) || (min < 0)) return null;
        Calendar cld = Calendar.getInstance();
        cld.set(Calendar.YEAR, year);
        cld.set(Calendar.MONTH, month);
        cld.set(Calendar.DAY_OF_MONTH, day);
        cld.set(Calendar.HOUR_OF_DAY, hour24);
        cld.set(Calendar.MINUTE, min);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld.getTime();
    }

    /**
     * Only hours and minutes count, so the 00:00:00.001 values from bottom and the first-of
     * helpers report no time.
     */
    public static boolean hasTime(final Date d)
    {
        if (d == null) return false;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return (cld.get(Calendar.HOUR_OF_DAY) > 0) || (cld.get(Calendar.MINUTE) > 0);
    }

    public static int diffDays(final Date d2, final Date d1)
    {
        // Both dates are moved to 23:59:59.999 before subtracting. Outside daylight-saving changes
        // the span is then a whole number of days, so the times of day do not affect the result. A
        // later d2 gives a positive count, and a null argument gives 0.
        return ((d1 == null) || (d2 == null)) ? 0 : CommonUtil.ceilDiv(ceiling(d2).getTime() - ceiling(d1).getTime(), MILLS_IN_DAY);
    }

    public static int diffAbsoluteDays(final Date d2, final Date d1)
    {
        // Uses the raw span including the times of day, rounded by CommonUtil.ceilDiv, and gives 0
        // for a null argument.
        return ((d1 == null) || (d2 == null)) ? 0 : CommonUtil.ceilDiv(d2.getTime() - d1.getTime(), MILLS_IN_DAY);
    }

    public static int getMinsAgo(final long time)
    {
        // Truncating division: 119,999 ms ago gives 1, and a time in the future gives a negative
        // count.
        return (int) ((System.currentTimeMillis() - time) / MILLS_IN_MINUTE);
    }

    public static List<String> getTimeList(int hrMin, int hrMax, int interval, int index)
    {
        List<String> l = new ArrayList<String>();

        // Invalid bounds or a non-positive interval give an empty list, as does hrMin equal to
        // hrMax.
        if ((hrMin < 0) || (hrMax < hrMin) || (interval <= 0)) return l;

        Calendar cld = Calendar.getInstance();
        cld.set(Calendar.HOUR_OF_DAY, hrMin);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 1);

        // A millisecond counter separate from the calendar decides when to stop. Example: hours 8
        // to 10 every 30 minutes gives labels for 8:00, 8:30, 9:00 and 9:30, with the end hour
        // itself excluded.
        long time = hrMin * MILLS_IN_HOUR;
        long timeMax = hrMax * MILLS_IN_HOUR;
        while (time < timeMax)
        {
            l.add(timeDate(cld.getTime(), index));
            cld.add(Calendar.MINUTE, interval);
            time += interval * MILLS_IN_MINUTE;
        }

        return l;
    }

    public static String getDisplayName(final TimeZone tz, final Language lang)
    {
        // Builds "(GMT±hh:mm) long name (short name) id". The offset text comes from the raw
        // offset, so daylight saving is not included, and a zero offset prints plain "(GMT". The
        // language must not be null.
        if (tz == null) return "";

        Locale loc = lang.getLocale();
        StringBuilder buff = new StringBuilder("(GMT");
        buff.append(getOffsetString(tz)).append(") ")
            .append(tz.getDisplayName(loc)).append(" (").append(tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT, loc)).append(") ")
            .append(tz.getID());
        return buff.toString();
    }

    public static String getMonthName(final Date d, final Language lang)
    {
        if (d == null) return null;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);

        // The month is read in the server's default zone.
        return getMonthName(cld.get(Calendar.MONTH), lang);
    }

    public static String getMonthName(final int month, final Language lang)
    {
        // Zero-based month to a language key; any value outside 0 to 11 gives an empty string.
        switch (month)
        {
            case 0:
                return lang.s("newui.eu.January");
            case 1:
                return lang.s("newui.eu.February");
            case 2:
                return lang.s("newui.eu.March");
            case 3:
                return lang.s("newui.eu.April");
            case 4:
                return lang.s("newui.eu.May");
            case 5:
                return lang.s("newui.eu.June");
            case 6:
                return lang.s("newui.eu.July");
            case 7:
                return lang.s("newui.eu.August");
            case 8:
                return lang.s("newui.eu.September");
            case 9:
                return lang.s("newui.eu.October");
            case 10:
                return lang.s("newui.eu.November");
            case 11:
                return lang.s("newui.eu.December");
            default:
                return "";
        }
    }

    public static int getDOW(final Date d)
    {
        // Calendar numbering: 1 is Sunday through 7 is Saturday. A null date gives -1.
        if (d == null) return -1;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDOWName(final Date d, final Language lang, boolean isShort)
    {
        // Subtracting one maps Calendar's 1 to 7 onto cases 0 to 6. A null date becomes -2 and so
        // yields an empty string.
        return getDOWName(getDOW(d) - 1, lang, isShort);
    }

    public static String getDOWName(final int dow, final Language lang, boolean isShort)
    {
        // The English day names are passed to the language lookup as keys.
        switch (dow)
        {
            case 0:
                return lang.s(isShort? "Sun" : "Sunday");
            case 1:
                return lang.s(isShort? "Mon" : "Monday");
            case 2:
                return lang.s(isShort? "Tue" : "Tuesday");
            case 3:
                return lang.s(isShort? "Wed" : "Wednesday");
            case 4:
                return lang.s(isShort? "Thu" : "Thursday");
            case 5:
                return lang.s(isShort? "Fri" : "Friday");
            case 6:
                return lang.s(isShort? "Sat" : "Saturday");
            default:
                return "";
        }
    }

    public static int getYear(final Date d)
    {
        // This getter and the ones below read fields in the server's default zone, and return 0
        // for null. That 0 cannot be told apart from a real January, midnight hour or zero minute.
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.YEAR);
    }

    public static int getMonth(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.MONTH);
    }

    public static int getWeek(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        // Week numbering follows the default locale's first day of week and minimal days in the
        // first week.
        return cld.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getDayOfMonth(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHours(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.MINUTE);
    }

    public static int getSeconds(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        return cld.get(Calendar.SECOND);
    }

    public static Date getTime(final long time)
    {
        // Turns milliseconds since midnight into today's date at that hour and minute in the
        // server zone, dropping seconds. Example: 34,200,000 gives 09:30. Hours of 24 or more roll
        // into later days.
        if (time < 0) return null;
        int hrs = (int) (time / MILLS_IN_HOUR);
        int mins = (int) ((time % MILLS_IN_HOUR) / MILLS_IN_MINUTE);
        Calendar cld = Calendar.getInstance();
        cld.setTime(new Date());
        cld.set(Calendar.HOUR_OF_DAY, hrs);
        cld.set(Calendar.MINUTE, mins);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld.getTime();
    }

    public static Date getTimeInTimeZone(final long time,final TimeZone tz)
    {
        // Same conversion, but the wall clock and "today" are taken in tz, so the returned instant
        // is that time of day in that zone.
        if (time < 0) return null;
        int hrs = (int) (time / MILLS_IN_HOUR);
        int mins = (int) ((time % MILLS_IN_HOUR) / MILLS_IN_MINUTE);
        Calendar cld = Calendar.getInstance(tz);
        cld.setTime(new Date());
        cld.set(Calendar.HOUR_OF_DAY, hrs);
        cld.set(Calendar.MINUTE, mins);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld.getTime();
    }

    public static int getDaysInMonth(final Date d)
    {
        if (d == null) return 0;
        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        // Zone and calendar from the server defaults; leap years come through isLeapYear.
        int month = cld.get(Calendar.MONTH);
        int year = cld.get(Calendar.YEAR);
        return getDaysInMonth(month, year);
    }

    public static int getDaysInMonth(final int month, final int year)
    {
        // The month is zero-based. Month 1 has 29 or 28 days depending on isLeapYear, and any
        // value outside 0 to 11 gives 0.
        switch (month)
        {
            case 0:
                return 31;
            case 1:
                return isLeapYear(year) ? 29 : 28;
            case 2:
                return 31;
            case 3:
                return 30;
            case 4:
                return 31;
            case 5:
                return 30;
            case 6:
                return 31;
            case 7:
                return 31;
            case 8:
                return 30;
            case 9:
                return 31;
            case 10:
                return 30;
            case 11:
                return 31;
            default:
                return 0;
        }
    }

    public static int getQuarter(final Date d)
    {
        if (d == null) return 0;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d);
        int month = cld.get(Calendar.MONTH);

        // Example: month 10 gives 10 / 3 = 3, plus 1, which is quarter 4. A null date gives 0.
        return (month / MONTHS_IN_QUARTER) + 1;
    }

    public static boolean isLeapYear(final int year)
    {
        // Gregorian rule: 1900 is not a leap year because it is divisible by 100 but not 400,
        // while 2000 is.
        return (((year % 4) == 0) && ((year % 100) != 0)) || ((year % 400) == 0);
    }

    public static boolean equals(final Date d1, final Date d2)
    {
        // Compares calendar days in the server zone, ignoring time. Any null, including both null,
        // gives false.
        if ((d1 == null) || (d2 == null)) return false;

        Calendar cld = Calendar.getInstance();
        cld.setTime(d1);
        int year1 = cld.get(Calendar.YEAR);
        int month1 = cld.get(Calendar.MONTH);
        int day1 = cld.get(Calendar.DAY_OF_MONTH);

        cld.setTime(d2);
        int year2 = cld.get(Calendar.YEAR);
        int month2 = cld.get(Calendar.MONTH);
        int day2 = cld.get(Calendar.DAY_OF_MONTH);

        return (year1 == year2) && (month1 == month2) && (day1 == day2);
    }

    private static final ThreadLocal<DecimalFormat> OFFSET_FORMAT = new ThreadLocal<DecimalFormat>()
    {
        @Override
        protected DecimalFormat initialValue()
        {
            // Pads the hour and minute parts of getOffsetString to two digits.
            return new DecimalFormat("00");
        }
    };

    private static String getOffsetString(final TimeZone tz)
    {
        if (tz == null) return "";
        // Uses the raw offset, so daylight saving is ignored. Example: -12,600,000 ms is -210
        // minutes, which gives sign -, 3 hours and 30 minutes, so "-03:30". A zero offset gives an
        // empty string.
        int offsetMins = (int) (tz.getRawOffset() / MILLS_IN_MINUTE);
        if (offsetMins == 0) return "";
        String sign = "+";
        if (offsetMins <= 0)
        {
            sign = "-";
            offsetMins = -offsetMins;
        }
        int offsetHrs = offsetMins / 60;
        offsetMins = offsetMins % 60;

        StringBuilder buff = new StringBuilder();
        buff.append(sign).append(DateUtil.OFFSET_FORMAT.get().format(offsetHrs)).append(":").append(DateUtil.OFFSET_FORMAT.get().format(offsetMins));
        return buff.toString();
    }

    public static Date getDate(final String dateString, final String parseFormat)
        throws ParseException
    {
        // A new formatter each call, using the JVM default locale and zone; unparseable text
        // throws ParseException.
        final SimpleDateFormat sdf = new SimpleDateFormat(parseFormat);

        return sdf.parse(dateString);
    }

    /**
    
        Parses a Javascript date/time
     */
    public static Date parseJsDateTime(final String str, final IConfigEntity config) throws ParseException
    {
        // Null or empty text gives null. A parenthesized zone name, as jsDate appends, is cut off,
        // so the remaining text is read in the server zone. Only the 15- and 24-character shapes
        // are accepted; other lengths return null.
        if ((str == null) || (str.length() == 0)) return null;

        String s = str.trim();
        synchronized (JAVASCRIPT_FORMAT.get())
        {
            Date d;

            // look for time zone
            int index = s.indexOf('(');
            if (index > 0)
            {
                s = s.substring(0, index);
            }
            s = s.trim();

            if (s.length() == 15)
            {
                d = JAVASCRIPT_FORMAT2.get().parse(s);
            }
            else if (s.length() == 24)
            {
                // In this mode a 24-character ISO timestamp with milliseconds is tried first as
                // GMT. On failure the JavaScript pattern is used.
                if (LegacyDateFormatUtil.getCurrentMode() == LegacyDateFormatUtil.DateMode.PACIFIC_MOBILE)
                {
                  //support ISO formatted dates for our mobile apps
                  try
                  {
                      d = ISO_8601_GMT_MS.get().parse(s);
                  }
                  catch(Exception e)
                  {
                      d = JAVASCRIPT_FORMAT.get().parse(s);
                  }
                }
                else
                {
                  d = JAVASCRIPT_FORMAT.get().parse(s);
                }
            }
            else
            {
                return null;
            }
            return d;
        }
    }

        /**
         * Returns millisecond times based on passed value in days.
         */
        public static long daysToMilliSeconds(double day)
        {
          // Fractions are allowed and the cast truncates: 1.5 days gives 129,600,000.
          return (long) (day * 24 * 60 * 60 * 1000);
        }
        
        /**
         * Returns millisecond times based on passed value in hours.
         */        
        public static long hoursToMilliSeconds(double hours)
        {
          // Example: 0.25 hours gives 900,000.
          return (long) (hours * 60 * 60 * 1000);
        }
        
        /**
         * Returns millisecond times based on passed value in minutes.
         */        
        public static long minutesToMilliSeconds(double minutes)
        {
          // Example: 1.5 minutes gives 90,000; the cast truncates any fractional millisecond.
          return (long) (minutes * 60 * 1000);
        }
        
        public static boolean after(final Date d1, final Date d2)
        {
          // Strictly later; a null on either side gives false.
          if (d1 == null || d2 == null) return false;

          return (d1.compareTo(d2) > 0);
        }

        /**
         * Returns true of the first date is either equal or before the second date. False otherwise.
         */
        public static boolean beforeOrEqual(final Date d1, final Date d2)
        {
          // A null on either side gives false rather than an exception.
          if (d1 == null || d2 == null) return false;

          return (d1.compareTo(d2) <= 0);
        }

        /**
         * Returns true if the specified time falls within todays month
         */
        public static boolean isInCurrentMonth(long time)
        {
          // Year and month are compared in the server zone.
          Calendar calToday = Calendar.getInstance();
          calToday.setTime(new Date());
          Calendar calDate = Calendar.getInstance();
          calDate. setTime(new Date(time));
          if((calToday.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)) && (calToday.get(Calendar.MONTH) == calDate.get(Calendar.MONTH)))
            return true;
          return false;
        }

        /**
         * Returns date keeping only day month year and set time to 0
         */
        public static Date getDate(final Date date)
        {
          // A null date means today. The time is cut to exactly midnight with millisecond 0.
          Calendar cal = Calendar.getInstance();
          if(date != null)
            cal.setTime(date);
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          cal.set(Calendar.SECOND, 0);
          cal.set(Calendar.MILLISECOND, 0);
          
          return cal.getTime();
        }        
        
    public static String getElapsedTime(long timeInMillis)
    {
      // Each part is taken modulo its unit and whole days are dropped. Example: 90,061,000 ms (25
      // h 1 min 1 s) gives "1 hours 1 mins 1 secs".
      int seconds = (int) (timeInMillis / MILLS_IN_SECOND) % 60;
      int minutes = (int) ((timeInMillis / MILLS_IN_MINUTE) % 60);
      int hours   = (int) ((timeInMillis / MILLS_IN_HOUR) % 24);
      
      return String.format("%d hours %d mins %d secs", hours, minutes, seconds);
    }    

}
