/*
 * Turns a JSON text value into a Date using the yyyy-MM-dd HH:mm:ss pattern from getDateFormat,
 * and Account's date fields use it. Each call to getDateFromString builds a new SimpleDateFormat
 * in the JVM default time zone, so no formatter is shared between threads.
 */
package com.rb.util.progress.cs;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JsonDateDeSerializer extends JsonDeserializer<Date>{

    @Override
    public Date deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext)
                    throws IOException, JsonProcessingException {
            String date = jsonparser.getText();
            try {
                    return getDateFromString(date);
                    } catch (ParseException e) {
                            // A value outside the pattern, such as 05/03/2014, yields null instead
                            // of an error.
                            return null;
                    }
    }


	public static Date getDateFromString(String date) throws ParseException {
		// The format is lenient by default, so 2014-13-01 00:00:00 rolls over into January 2015
		// instead of failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat());
            return dateFormat.parse(date);
	}

    protected static String getDateFormat() {
	    return "yyyy-MM-dd HH:mm:ss";
    }

}
