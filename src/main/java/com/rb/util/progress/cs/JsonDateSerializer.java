/*
 * Writes each Date as a JSON string in the pattern JsonDateDeSerializer gives, so output and input
 * share one format.
 */
package com.rb.util.progress.cs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a Date in the format that JsonDateDeSerializer reads back.
 */
public class JsonDateSerializer extends JsonSerializer<Date>{

    @Override
    public void serialize(Date date, JsonGenerator gen, SerializerProvider provider)
                    throws IOException, JsonProcessingException {
            // A new SimpleDateFormat on each call, since that class is not thread-safe and one
            // serializer can be shared.
            gen.writeString(new SimpleDateFormat(JsonDateDeSerializer.getDateFormat()).format(date));
    }

}
