/*
 * Serializes a page's localization settings into one JSON document: the page language code plus a
 * kendoCulture object holding number, percent and currency formats, day and month names, AM/PM
 * markers, date and time patterns and the first day of the week. read() checks the shared
 * PageLocalizationContext, then calls appendNumberFormatDetails and appendCalendarDetails, and the
 * latter calls the three pattern writers. All of them write into the same JSONBuilder, so each
 * helper must close every object or array it opens, because the JSON nesting follows the order of
 * begin and end calls.
 */
package com.rb.util.i18n;

import com.rb.util.core.DateUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.Language;
import com.rb.util.core.LocalizationSettings;

import java.util.List;

/**
 * Manages generating pair of language and Kendo culture: date-time, currency, and number localization.
 *
 */
public class NewUILocalizationDetailsReader implements ILocalizationDetailsReader {

    /**
     * Returned by getFormatID as the identifier of this output format.
     */
    public static final String NEWUI_LOCALIZATION_DETAILS_ID = "newUILocalization";

    /**
     * The data used to load localization details.
     */
    private PageLocalizationContext localizationContext;

    /**
     * Stores the context as given, null included; nothing is checked until read().
     */
    public NewUILocalizationDetailsReader(PageLocalizationContext localizationContext) {
        this.localizationContext = localizationContext;
    }

    @Override
    public PageLocalizationContext getLocalizationContext() {
        return localizationContext;
    }

    /**
     * True only when the context, its user, its settings and its page language are all non-null;
     * read() uses all four, the user through getUniqueId and the pattern writers.
     */
    private boolean isInitialized() {
        PageLocalizationContext localizationContext = getLocalizationContext();
        return localizationContext != null && localizationContext.getUserConfig() != null && localizationContext.getLocalizationSettings() != null && localizationContext.getPageLanguage() != null;
    }


    @Override
    public String getFormatID() {
        return NEWUI_LOCALIZATION_DETAILS_ID;
    }

    @Override
    public String getMimeType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public String read() throws Exception {
        // Stops with a message here rather than failing later on a null deeper in the builder
        // calls.
        if (!isInitialized()) throw new NullPointerException("Localization Context not set. ");

        PageLocalizationContext context = getLocalizationContext();
        LocalizationSettings settings = context.getLocalizationSettings();
        Language lang = context.getPageLanguage();

        JSONBuilder builder = JSONBuilder.builder();

        // pageLanguage is written at the top level, outside kendoCulture.
        builder.pair("pageLanguage", lang.getLangCode(), JSONBuilder.Enc.NONE);

        builder.key("kendoCulture").begin(JSONBuilder.Type.OBJECT);
        // The name comes from the context's user, not the page language: user id 7, customer id 3
        // and user language code en give 7_3-en.
        builder.pair("name", context.getUniqueId(), JSONBuilder.Enc.VALUE);

        appendNumberFormatDetails(settings, builder);

        appendCalendarDetails(settings, builder);

        // Closes kendoCulture; both helpers return with the builder back at this level, so this
        // end must stay last.
        builder.end();

        return builder.build();
    }

    private void appendNumberFormatDetails(LocalizationSettings settings, JSONBuilder builder) {

        // Opens numberFormat, which stays open until the last end in this method, so percent and
        // currency are nested inside it next to its own fields.
        builder.key("numberFormat").begin(JSONBuilder.Type.OBJECT);
        //number format settings for number e.g 12,345.0000
        builder.pair("decimals", settings.getDecimalPlaces(), JSONBuilder.Enc.NONE);
        // The keys are the separator symbols themselves; only the decimal separator goes through
        // String.valueOf.
        builder.pair(",", settings.getGroupingSeparator());
        builder.pair(".", String.valueOf(settings.getDecimalSeparator()));
        builder.key("groupSize").begin(JSONBuilder.Type.ARRAY);
        int groupingSize = settings.getGroupingSize();
        int secGroupingSize = settings.getSecondaryGroupingSize();
        // A negative primary size becomes 0, and the ternary widens the value to long; the
        // secondary size is added only when positive. Sizes 3 and 2 give [3,2]; sizes -1 and 0
        // give [0].
        builder.value(groupingSize < 0 ? 0L : groupingSize);
        if (secGroupingSize > 0) {
            builder.value(secGroupingSize);
        }
        builder.end();

        //number format settings for percent e.g 12,345.0000
        builder.key("percent").begin(JSONBuilder.Type.OBJECT);
        builder.pair("decimals", settings.getDecimalPlaces(), JSONBuilder.Enc.NONE);
        builder.pair(",", settings.getGroupingSeparator());
        builder.pair(".", String.valueOf(settings.getDecimalSeparator()));
        builder.key("groupSize").begin(JSONBuilder.Type.ARRAY);
        builder.value(groupingSize < 0 ? 0L : groupingSize);
        if (secGroupingSize > 0) {
            builder.value(secGroupingSize);
        }
        builder.end();
        // The symbol is fixed rather than read from settings, and goes after groupSize inside
        // percent.
        builder.pair("symbol", "%");
        builder.end();

        //number format settings for currency e.g $12,345.0000
        builder.key("currency").begin(JSONBuilder.Type.OBJECT);
        builder.pair("decimals", settings.getDecimalPlaces(), JSONBuilder.Enc.NONE);
        builder.pair(",", settings.getGroupingSeparator());
        builder.pair(".", String.valueOf(settings.getDecimalSeparator()));
        builder.key("groupSize").begin(JSONBuilder.Type.ARRAY);
        builder.value(groupingSize < 0 ? 0L : groupingSize);
        if (secGroupingSize > 0) {
            builder.value(secGroupingSize);
        }
        builder.end();

        // The first end closes currency and the second closes numberFormat; dropping either moves
        // every later key one level deeper.
        builder.end();
        builder.end();

    }

    /**
     * Writes calendars.standard with days, months, optional AM and PM, patterns and firstDay.
     */
    private void appendCalendarDetails(LocalizationSettings settings, JSONBuilder json) {
        json.key("calendars").begin(JSONBuilder.Type.OBJECT);
        json.key("standard").begin(JSONBuilder.Type.OBJECT);
        json.key("days").begin(JSONBuilder.Type.OBJECT);

        //day names config.
        String[] weekDays = settings.getWeekDays();
        // Each name array is written only when non-null and non-empty, so a missing list leaves
        // the key out instead of writing an empty array.
        if (weekDays != null && weekDays.length > 0) {
            json.key("names").begin(JSONBuilder.Type.ARRAY);
            for (String dow : weekDays) json.value(dow);
            json.end();
        }

        String[] weekDaysAbbr = settings.getWeekDaysAbbr();
        if (weekDaysAbbr != null && weekDaysAbbr.length > 0) {
            json.key("namesAbbr").begin(JSONBuilder.Type.ARRAY);
            for (String dow : weekDaysAbbr) json.value(dow);
            json.end();
        }

        String[] weekDaysShort = settings.getWeekDaysShort();
        if (weekDaysShort != null && weekDaysShort.length > 0) {
            json.key("namesShort").begin(JSONBuilder.Type.ARRAY);
            for (String dow : weekDaysShort) json.value(dow);
            json.end();
        }

        //end of day names config.
        json.end();

        //month config
        json.key("months").begin(JSONBuilder.Type.OBJECT);

        String[] months = settings.getMonths();
        if (months != null && months.length > 0) {
            json.key("names").begin(JSONBuilder.Type.ARRAY);
            for (String month : months) json.value(month);
            json.end();
        }

        String[] monthsAbbr = settings.getMonthsAbbr();
        if (monthsAbbr != null && monthsAbbr.length > 0) {
            json.key("namesAbbr").begin(JSONBuilder.Type.ARRAY);
            for (String month : monthsAbbr) json.value(month);
            json.end();
        }

        json.end();//end of month config

        String[] amPmMarkers = settings.getAmPmStrings();
        // Markers are written only when there are at least two and they are not am and pm in any
        // letter case; AM and PM writes nothing, while two other strings each go out three times
        // under AM and PM.
        if (amPmMarkers != null && amPmMarkers.length >= 2) {//don't write anything when the markers are am/pm
            if (!("am".equalsIgnoreCase(amPmMarkers[0]) && "pm".equalsIgnoreCase(amPmMarkers[1]))) {
                json.key("AM").begin(JSONBuilder.Type.ARRAY);
                json.value(amPmMarkers[0]).value(amPmMarkers[0]).value(amPmMarkers[0]);
                json.end();

                json.key("PM").begin(JSONBuilder.Type.ARRAY);
                json.value(amPmMarkers[1]).value(amPmMarkers[1]).value(amPmMarkers[1]);
                json.end();
            }
        }

        //patterns for date, time and date-time
        json.key("patterns").begin(JSONBuilder.Type.OBJECT);

        //date pattern settings.
        appendDatePattern(settings, json);

        //time pattern settings.
        appendTimePattern(settings, json);

        //date time pattern settings.
        appendDateTimePattern(settings, json);

        // Closes patterns, which now holds d, D, editDate, t, g, F and editDateTime, in that order
        // when all are written.
        json.end();

        //first day of the week.
        json.pair("firstDay", settings.getFirstDayOfWeek() - 1);

        // firstDay above is the settings value minus one, so 1 becomes 0; these two ends close
        // standard and then calendars.
        json.end();
        json.end();
    }

    /**
     * Writes g and F from the date-time and long date-time patterns, parsed with the localized
     * pattern characters, and passes the user to generatePattern.
     */
    private void appendDateTimePattern(LocalizationSettings settings, JSONBuilder json) {
        //date time pattern
        String datePattern = settings.getDateTimePattern();
        List<String> patternGroups = FormatUtil.parse(datePattern, (byte) 1, settings.getLocalizedPatternChars());
        json.pair("g", FormatUtil.generatePattern(patternGroups, (byte) 1, (byte) 2, localizationContext.getUserConfig()));

        datePattern = settings.getLongDateTimePattern();
        patternGroups = FormatUtil.parse(datePattern, (byte) 1, settings.getLocalizedPatternChars());
        json.pair("F", FormatUtil.generatePattern(patternGroups, (byte) 1, (byte) 2, localizationContext.getUserConfig()));

        //date time for editing pattern
        String pattern = settings.getDateTimePatternForEdit();

        // The edit pattern is parsed with no localized pattern characters, unlike g and F, and is
        // written only when the result is non-null and non-empty.
        List<String> groups = FormatUtil.parse(pattern, (byte) 1, null);
        String kEditPattern = FormatUtil.generatePattern(groups, (byte) 1, (byte) 2, localizationContext.getUserConfig());
        if (kEditPattern != null && !kEditPattern.isEmpty()) {
            json.pair("editDateTime", kEditPattern);
        }
    }

    /**
     * Writes t from the time pattern, using the same parse and generate steps as g.
     */
    private void appendTimePattern(LocalizationSettings settings, JSONBuilder json) {
        //time pattern
        String datePattern = settings.getTimePattern();
        List<String> patternGroups = FormatUtil.parse(datePattern, (byte) 1, settings.getLocalizedPatternChars());
        json.pair("t", FormatUtil.generatePattern(patternGroups, (byte) 1, (byte) 2, localizationContext.getUserConfig()));
    }

    private void appendDatePattern(LocalizationSettings settings, JSONBuilder json) {
        //date pattern
        String datePattern = settings.getDatePattern();
        List<String> patternGroups = FormatUtil.parse(datePattern, (byte) 1, settings.getLocalizedPatternChars());
        // d and D pass null instead of the user to generatePattern, unlike every other pattern
        // written here.
        json.pair("d", FormatUtil.generatePattern(patternGroups, (byte) 1, (byte) 2, null));

        datePattern = settings.getLongDatePattern();
        patternGroups = FormatUtil.parse(datePattern, (byte) 1, settings.getLocalizedPatternChars());
        json.pair("D", FormatUtil.generatePattern(patternGroups, (byte) 1, (byte) 2, null));

        //date pattern for editing
        String pattern = DateUtil.getDatePattern(localizationContext.getUserConfig());

        // editDate starts from DateUtil.getDatePattern for the user, not from settings, is parsed
        // without localized pattern characters, and is skipped when the generated pattern is null
        // or empty.
        List<String> groups = FormatUtil.parse(pattern, (byte) 1, null);
        String kEditPattern = FormatUtil.generatePattern(groups, (byte) 1, (byte) 2, localizationContext.getUserConfig());
        if (kEditPattern != null && !kEditPattern.isEmpty()) {
            json.pair("editDate", kEditPattern);
        }

    }

}
