package com.rb.util.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.rb.util.web.HtmlUtil;

/**
 * Static helpers to read XML through org.w3c.dom and to write XML into a StringBuilder.
 */
public class XmlUtil {

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * Parses an XML text and gives its root element; null for null or empty text.
	 */
	public static Element parse(String xml) throws Exception {
		if (xml == null || xml.trim().length() == 0)
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
	}

	/**
	 * First child element with the given tag name, or null.
	 */
	public static Element getChildElement(Element parent, String name) {
		if (parent == null)
			return null;
		NodeList list = parent.getChildNodes();
		for (int k = 0; k < list.getLength(); k++) {
			Node node = list.item(k);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
				return (Element) node;
		}
		return null;
	}

	/**
	 * Child elements with the given tag name, never null.
	 */
	public static List<Element> getChildernAsList(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent == null)
			return result;
		NodeList list = parent.getChildNodes();
		for (int k = 0; k < list.getLength(); k++) {
			Node node = list.item(k);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
				result.add((Element) node);
		}
		return result;
	}

	public static Element[] getChildrenAsArray(Element parent, String name) {
		List<Element> list = getChildernAsList(parent, name);
		return list.toArray(new Element[list.size()]);
	}

	/**
	 * Text of the first child element with the given name, null when there is none.
	 */
	public static String getChildValue(Element parent, String name) {
		Element child = getChildElement(parent, name);
		return child == null ? null : getStrElementValue(child);
	}

	public static int getIntChildValue(Element parent, String name) {
		return toInt(getChildValue(parent, name));
	}

	public static String getStrElementValue(Element element) {
		return element == null ? null : element.getTextContent();
	}

	/**
	 * Value of the attribute, null when it is absent.
	 */
	public static String getAttribute(Element element, String name) {
		if (element == null || !element.hasAttribute(name))
			return null;
		return element.getAttribute(name);
	}

	/**
	 * Value of the attribute as an int; -1 when it is absent or not a number, so the caller's
	 * default applies.
	 */
	public static int getIntAttribute(Element element, String name) {
		return toInt(getAttribute(element, name));
	}

	public static boolean getBoolAttribute(Element element, String name) {
		return getBoolAttribute(element, name, false);
	}

	public static boolean getBoolAttribute(Element element, String name, boolean defaultValue) {
		String value = getAttribute(element, name);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		value = value.trim();
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static int toInt(String value) {
		if (value == null)
			return -1;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Starts a document with the XML declaration and the root tag: closed with '>' when
	 * closeRoot is set, else left open so that attributes can follow.
	 */
	public static StringBuilder getRootNodeSBld(String root, boolean closeRoot) {
		StringBuilder buff = new StringBuilder(XML_HEADER);
		buff.append('<').append(root);
		if (closeRoot)
			buff.append(">\n");
		return buff;
	}

	public static void appendAttribute(StringBuilder buff, String name, String value) {
		buff.append(' ').append(name).append("=\"").append(value == null ? "" : HtmlUtil.forHtml(value)).append('"');
	}

	public static void appendAttribute(StringBuilder buff, String name, boolean value) {
		appendAttribute(buff, name, String.valueOf(value));
	}

	public static void appendAttribute(StringBuilder buff, String name, int value) {
		appendAttribute(buff, name, String.valueOf(value));
	}

	public static void appendAttribute(StringBuilder buff, String name, long value) {
		appendAttribute(buff, name, String.valueOf(value));
	}

	/**
	 * Writes &lt;name&gt;value&lt;/name&gt; with the value escaped; nothing for a null value.
	 */
	public static void appendElement(StringBuilder buff, String name, String value) {
		if (value == null)
			return;
		buff.append('<').append(name).append('>').append(HtmlUtil.forHtml(value)).append("</").append(name).append(">\n");
	}

	public static void appendIntElement(StringBuilder buff, String name, int value) {
		appendElement(buff, name, String.valueOf(value));
	}

	public static void appendLongElement(StringBuilder buff, String name, long value) {
		appendElement(buff, name, String.valueOf(value));
	}

	/**
	 * Writes the properties as child elements of an element with the given name.
	 */
	public static void appendPropsElement(StringBuilder buff, String name, Properties props) {
		buff.append('<').append(name).append(">\n");
		if (props != null) {
			for (Map.Entry<Object, Object> entry : props.entrySet())
				appendElement(buff, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		buff.append("</").append(name).append(">\n");
	}
}
