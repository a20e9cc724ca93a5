package com.rb.util.core;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Maps plain objects to and from JSON with Jackson. byte[] values are written and read as Base64
 * strings, and map keys such as "0" are read back into Integer keys.
 */
public class JacksonPojoMapper
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static <T> T fromJsonWithTypeReference(String json, TypeReference<T> typeRef) throws IOException
	{
		return MAPPER.<T>readValue(json, typeRef);
	}

	public static <T> T fromJson(String json, Class<T> type) throws IOException
	{
		return MAPPER.readValue(json, type);
	}

	public static String toJson(Object value) throws IOException
	{
		return toJson(value, false);
	}

	/**
	 * @param pretty indent the output
	 */
	public static String toJson(Object value, boolean pretty) throws IOException
	{
		if (pretty)
			return MAPPER.writer().withDefaultPrettyPrinter().writeValueAsString(value);
		return MAPPER.writeValueAsString(value);
	}
}
