/*
 * Wraps a mutable Jackson tree parsed from a JSON string and addresses its fields by dotted paths
 * such as "a.b.c". Reads go through getJsonNode, which walks every segment but the last and then
 * looks up the last one. Writes go through setJsonNode or setObject, which create any missing
 * intermediate objects along the way. Typed reads use JsonNode conversions; for enums, dates,
 * objects and arrays they instead serialize the subtree to text and bind it with the shared static
 * ObjectMapper. Setters, clear and getFieldNames() cast the root to ObjectNode, so they need the
 * root to be a JSON object.
 */
package com.rb.util.core;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class JacksonTreeModel {

	private final JsonNode mainNode;
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

	/**
	 * Input that CommonUtil.isNull reports as null yields an empty object; any other text is
	 * parsed and throws on malformed JSON.
	 */
	public JacksonTreeModel(String jsonAsString) throws JsonProcessingException, IOException
	{
		if(!CommonUtil.isNull(jsonAsString))
			mainNode = mapper.readTree(jsonAsString);
		else
			mainNode = nodeFactory.objectNode();
	}

	/**
	 * Returns false as soon as an intermediate segment is missing: for "a.b.c" it checks a, then b
	 * inside it, then c.
	 */
	public boolean hasField(String fieldName)
	{
		JsonNode jNode = mainNode;
		if(fieldName.contains(".")) {
			String[] splits = fieldName.split("\\.");
			for(int i = 0; i < splits.length-1; ++i)
			{
				jNode = jNode.get(splits[i]);
				if(jNode == null)
					return false;
			}
			fieldName = splits[splits.length-1];
		}
		return (jNode.get(fieldName) != null);
	}

	public int size()
	{
		return mainNode.size();
	}

	public void clear()
	{
		((ObjectNode)mainNode).removeAll();
	}

	/**
	 * Number of elements or entries in the node at the path, as given by JsonNode.size.
	 */
	public int size(String fieldName)
	{
		return getJsonNode(fieldName).size();
	}

	public String getContent(String fieldName)
	{
		return getJsonNode(fieldName).toString();
	}

	@Override
	public String toString()
	{
		return mainNode.toString();
	}

	public boolean isNull(String fieldName)
	{
		return getJsonNode(fieldName).isNull();
	}

	public boolean isBoolean(String fieldName)
	{
		return getJsonNode(fieldName).isBoolean();
	}

	public  boolean isInt(String fieldName) {
		return getJsonNode(fieldName).isInt();
	}

	public  boolean isLong(String fieldName) {
		return getJsonNode(fieldName).isLong();
	}

	public boolean getBool(String fieldName)
	{
		return getJsonNode(fieldName).asBoolean();
	}

	public boolean getBool(String fieldName, boolean defaultValue)
	{
		return getJsonNode(fieldName).asBoolean(defaultValue);
	}

	public  int getInt(String fieldName) {
		return getJsonNode(fieldName).asInt();
	}

	/**
	 * Every intermediate segment must exist, since the walk does not check for null. The result is
	 * null when only the last segment is missing.
	 */
	public JsonNode getJsonNode(String fieldName)
	{
		JsonNode jNode = mainNode;
		if(fieldName.contains(".")) {
			String[] splits = fieldName.split("\\.");
			for(int i = 0; i < splits.length-1; ++i)
				jNode = jNode.get(splits[i]);
			fieldName = splits[splits.length-1];
		}
		return jNode.get(fieldName);
	}

	public  int getInt(String fieldName, int defaultValue) {
		return getJsonNode(fieldName).asInt(defaultValue);
	}

	public long getLong(String fieldName) {
		return getJsonNode(fieldName).asLong();
	}

	public long getLong(String fieldName, long defaultValue) {
		return getJsonNode(fieldName).asLong(defaultValue);
	}

	public double getDouble(String fieldName) {
		return getJsonNode(fieldName).asDouble();
	}

	public double getDouble(String fieldName, double defaultValue) {
		return getJsonNode(fieldName).asDouble(defaultValue);
	}

	/**
	 * Text nodes give their raw text and any other node its JSON form: a text node "x" yields x
	 * without quotes, a number 5 yields "5", and an object yields its full JSON.
	 */
	public String getString(String fieldName) {
		JsonNode node = getJsonNode(fieldName);
		if(node instanceof TextNode)
			return node.asText();
		return node.toString();
	}

	public BigDecimal getDecimal(String fieldName) {
		return getJsonNode(fieldName).getDecimalValue();
	}

	public byte[] getBinary(String fieldName) throws IOException {
		return getJsonNode(fieldName).getBinaryValue();
	}

	public BigInteger getBigInteger(String fieldName) {
		return getJsonNode(fieldName).getBigIntegerValue();
	}

	/**
	 * Serializes the node back to JSON text and binds it with the shared mapper, so the enum
	 * constant is matched from the JSON string form.
	 */
	public <T extends Enum<?>> T getEnum(String fieldName, Class<T> eNum) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, eNum);

	}

	public Date getDate(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, Date.class);
	}

	/**
	 * Binds with no target type, so the result takes the mapper's default Java shape for the JSON
	 * (map, list, string, number or boolean).
	 */
	public Object getObject(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, Object.class);
	}

	public boolean[] getBoolArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, boolean[].class);
	}

	public int[] getIntArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, int[].class);
	}

	public long[] getLongArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, long[].class);
	}

	public double[] getDoubleArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, double[].class);
	}

	public String[] getStringArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, String[].class);
	}

	public Object[] getObjectArr(String fieldName) throws JsonParseException, JsonMappingException, IOException {
		String jsonText = getJsonNode(fieldName).toString();
		return mapper.readValue(jsonText, Object[].class);
	}

	public void setBool(String fieldName, boolean value)
	{
		setJsonNode(fieldName, nodeFactory.booleanNode(value));
	}

	/**
	 * When CommonUtil.isNull reports the value as null, null is passed to textNode instead of the
	 * string.
	 */
	public void setString(String fieldName, String value) {
		setJsonNode(fieldName, nodeFactory.textNode(CommonUtil.isNull(value)?null:value));
	}

	public void setEnum(String fieldName, Enum<?> value) {
		setJsonNode(fieldName, nodeFactory.textNode(value.name()));
	}

	public void setInt(String fieldName, int value) {
		setJsonNode(fieldName, nodeFactory.numberNode(value));
	}

	public void setDouble(String fieldName, double value) {
		setJsonNode(fieldName, nodeFactory.numberNode(value));
	}

	public void setLong(String fieldName, long value) {
		setJsonNode(fieldName, nodeFactory.numberNode(value));
	}

	public void setBigInteger(String fieldName, BigInteger value) {
		setJsonNode(fieldName, nodeFactory.numberNode(value));
	}

	public void setBinary(String fieldName, byte[] value) {
		setJsonNode(fieldName, nodeFactory.binaryNode(value));
	}

	/**
	 * Walks the path the same way setJsonNode does, but stores the object as a POJO node that the
	 * mapper serializes when the tree is written out; an existing intermediate that is not an
	 * object fails the ObjectNode cast.
	 */
	public void setObject(String fieldName, Object object) {
		ObjectNode oNode = (ObjectNode) mainNode;
		if(fieldName.contains(".")) {
			String[] splits = fieldName.split("\\.");

			for(int i = 0; i < splits.length-1; ++i)	{
				if(!oNode.has(splits[i]))
					oNode = oNode.putObject(splits[i]);
				else
					oNode = (ObjectNode) oNode.get(splits[i]);
			}

			fieldName = splits[splits.length-1];
		}
		oNode.putPOJO(fieldName, object);
	}

	public void setBoolArr(String fieldName, boolean[] value) {
		ArrayNode arrn = nodeFactory.arrayNode();
		for(boolean each : value)
			arrn.add(each);
		setJsonNode(fieldName, arrn);
	}

	public void setIntArr(String fieldName, int[] value) {
		ArrayNode arrn = nodeFactory.arrayNode();
		for(int each : value)
			arrn.add(each);
		setJsonNode(fieldName, arrn);
	}

	public void setLongArr(String fieldName, long[] value) {
		ArrayNode arrn = nodeFactory.arrayNode();
		for(long each : value)
			arrn.add(each);
		setJsonNode(fieldName, arrn);
	}

	public void setDoubleArr(String fieldName, double[] value) {
		ArrayNode arrn = nodeFactory.arrayNode();
		for(double each : value)
			arrn.add(each);
		setJsonNode(fieldName, arrn);
	}


	/**
	 * Creates an empty object for each missing intermediate segment, then puts node under the last
	 * segment, replacing any previous value: "a.b" on {} gives {"a":{"b":node}}.
	 */
	private void setJsonNode(String fieldName, JsonNode node)
	{
		ObjectNode oNode = (ObjectNode) mainNode;
		if(fieldName.contains(".")) {
			String[] splits = fieldName.split("\\.");

			for(int i = 0; i < splits.length-1; ++i)	{
				if(!oNode.has(splits[i]))
					oNode = oNode.putObject(splits[i]);
				else
					oNode = (ObjectNode) oNode.get(splits[i]);
			}

			fieldName = splits[splits.length-1];
		}
		oNode.put(fieldName, node);
	}

	/**
	 * Parses the text with a fresh mapper and stores the result at the path; malformed JSON throws
	 * before anything changes.
	 */
	public void setJson(String fieldName, String json) throws IOException, JsonProcessingException
	{
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.readTree(json);
		setJsonNode(fieldName, node);
	}

	public void setStringArr(String fieldName, String[] value) {
		ArrayNode arrn = nodeFactory.arrayNode();
		for(String each : value)
			arrn.add(each);
		setJsonNode(fieldName, arrn);
	}

	/**
	 * Sets the element at index in an array that must already exist at the path; nothing is
	 * created.
	 */
	public void setBoolArr(String fieldName, boolean value, int index) {
		ArrayNode arrn = (ArrayNode) getJsonNode(fieldName);
		arrn.set(index, nodeFactory.booleanNode(value));
	}

	public void setIntArrAt(String fieldName, int value, int index) {
		ArrayNode arrn = (ArrayNode) getJsonNode(fieldName);
		arrn.set(index, nodeFactory.numberNode(value));
	}

	public void setDoubleArr(String fieldName, double value, int index) {
		ArrayNode arrn = (ArrayNode) getJsonNode(fieldName);
		arrn.set(index, nodeFactory.numberNode(value));
	}

	public void setLongArr(String fieldName, long value, int index) {
		ArrayNode arrn = (ArrayNode) getJsonNode(fieldName);
		arrn.set(index, nodeFactory.numberNode(value));
	}

	public void setStringArr(String fieldName, String value, int index) {
		ArrayNode arrn = (ArrayNode) getJsonNode(fieldName);
		arrn.set(index, nodeFactory.textNode(value));
	}

	/**
	 * Walks existing objects only, creating nothing, then removes the last segment from its
	 * parent.
	 */
	public void remove(String fieldName)
	{
		ObjectNode oNode = (ObjectNode) mainNode;
		if(fieldName.contains(".")) {
			String[] splits = fieldName.split("\\.");
			for(int i = 0; i < splits.length-1; ++i)
				oNode = (ObjectNode) oNode.get(splits[i]);
			fieldName = splits[splits.length-1];
		}
		oNode.remove(fieldName);
	}

	/**
	 * Empties an object or array in place; any other kind of node is left unchanged.
	 */
	public void removeAll(String fieldName)
	{
		JsonNode fieldNode = getJsonNode(fieldName);
		if(fieldNode.isObject())
			((ObjectNode)fieldNode).removeAll();
		else if(fieldNode.isArray())
			((ArrayNode)fieldNode).removeAll();
	}

	public Iterator<String> getFieldNames()
	{
		return ((ObjectNode)mainNode).getFieldNames();
	}

	/**
	 * Returns null for a node that is neither an object nor an array.
	 */
	public Iterator<String> getFieldNames(String fieldName)
	{
		JsonNode fieldNode = getJsonNode(fieldName);
		if(fieldNode.isObject())
			return ((ObjectNode)fieldNode).getFieldNames();
		else if(fieldNode.isArray())
			return ((ArrayNode)fieldNode).getFieldNames();
		return null;
	}

	/**
	 * Returns the live root, so changes made through it appear in this model.
	 */
	public JsonNode getRootNode()
	{
		return mainNode;
	}
}
