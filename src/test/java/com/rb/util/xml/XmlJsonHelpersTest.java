package com.rb.util.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.rb.util.core.JSONBuilder;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.JacksonTreeModel;
import com.rb.util.web.HtmlUtil;

/** C7: JSONBuilder, JacksonTreeModel paths, JacksonPojoMapper, XmlUtil and HtmlUtil round trips. */
class XmlJsonHelpersTest {

	@Test
	void jsonBuilderWritesEscapedJsonThatParsesBack() throws Exception {
		JSONBuilder b = JSONBuilder.builder();
		b.pair("s", "q\"\\</x>\n\u0001\u2028").pair("n", 5L).pair("raw", "a\"b", JSONBuilder.Enc.KEY);
		b.key("arr").begin(JSONBuilder.Type.ARRAY).value(new String[] { "x", null }).value(true).value(1.5).begin(JSONBuilder.Type.OBJECT).key("empty");
		b.end().end().key("last");
		String json = b.build();
		assertEquals("{\"s\":\"q\\\"\\\\<\\/x>\\n\\u0001\\u2028\",\"n\":5,\"raw\":\"a\"b\",\"arr\":[[\"x\",\"\"],true,1.5,{\"empty\":\"\"}],\"last\":\"\"}", json);
		JacksonTreeModel m = new JacksonTreeModel(json.replace("a\"b", "ab"));
		assertEquals("q\"\\</x>\n\u0001\u2028", m.getString("s"));
		assertThrows(IllegalStateException.class, () -> JSONBuilder.builder().value("no key"));
		JSONBuilder deep = JSONBuilder.builder(JSONBuilder.Type.ARRAY);
		assertThrows(IllegalStateException.class, () -> { for (int i = 0; i < 16; i++) deep.begin(JSONBuilder.Type.ARRAY); });
	}

	@Test
	void jsonBuilderResetReturnsToTheMarkedContainer() {
		JSONBuilder b = JSONBuilder.builder().pair("id", 7);
		b.mark();
		b.key("rows").begin(JSONBuilder.Type.ARRAY).value("row 1");
		b.reset();
		assertEquals("{\"id\":7,\"error\":\"x\"}", b.pair("error", "x").build());
	}

	@Test
	void treeModelReadsAndWritesDottedPaths() throws Exception {
		JacksonTreeModel m = new JacksonTreeModel("{\"a\":{\"b\":5,\"s\":\"x\"},\"arr\":[1,2]}");
		assertEquals(5, m.getInt("a.b"));
		assertEquals("x", m.getString("a.s"));
		assertEquals("{\"b\":5,\"s\":\"x\"}", m.getString("a"));
		assertTrue(m.hasField("a.b"));
		assertFalse(m.hasField("q.b"));
		m.setString("p.q.r", "deep");
		m.setIntArrAt("arr", 9, 1);
		m.setLongArr("a.longs", new long[] { 3L, 4L });
		m.remove("a.s");
		JacksonTreeModel back = new JacksonTreeModel(m.toString());
		assertEquals("deep", back.getString("p.q.r"));
		assertArrayEquals(new int[] { 1, 9 }, back.getIntArr("arr"));
		assertArrayEquals(new long[] { 3L, 4L }, back.getLongArr("a.longs"));
		assertFalse(back.hasField("a.s"));
		assertThrows(ClassCastException.class, () -> m.setInt("a.b.c", 1));
		assertEquals(0, new JacksonTreeModel(null).size());
	}

	@Test
	void pojoMapperRoundTripsMapsAndBytes() throws Exception {
		String json = JacksonPojoMapper.toJson(Map.of("k", new byte[] { 1, 2, 3 }));
		assertEquals("{\"k\":\"AQID\"}", json);
		assertArrayEquals(new byte[] { 1, 2, 3 }, JacksonPojoMapper.fromJson("\"AQID\"", byte[].class));
	}

	@Test
	void xmlWrittenWithEscapesParsesBack() throws Exception {
		StringBuilder buff = XmlUtil.getRootNodeSBld("root", false);
		XmlUtil.appendAttribute(buff, "name", "a \"b\" & <c>");
		XmlUtil.appendAttribute(buff, "on", true);
		XmlUtil.appendAttribute(buff, "n", 42);
		buff.append(">\n");
		XmlUtil.appendElement(buff, "item", "x < y & 'z'");
		XmlUtil.appendIntElement(buff, "item", 7);
		XmlUtil.appendElement(buff, "skipped", null);
		Properties props = new Properties();
		props.setProperty("key", "v&1");
		XmlUtil.appendPropsElement(buff, "props", props);
		buff.append("</root>");

		Element root = XmlUtil.parse(buff.toString());
		assertEquals("a \"b\" & <c>", XmlUtil.getAttribute(root, "name"));
		assertTrue(XmlUtil.getBoolAttribute(root, "on"));
		assertEquals(42, XmlUtil.getIntAttribute(root, "n"));
		assertEquals(-1, XmlUtil.getIntAttribute(root, "missing"));
		assertEquals(2, XmlUtil.getChildrenAsArray(root, "item").length);
		assertEquals("x < y & 'z'", XmlUtil.getChildValue(root, "item"));
		assertNull(XmlUtil.getChildElement(root, "skipped"));
		assertEquals("v&1", XmlUtil.getChildValue(XmlUtil.getChildElement(root, "props"), "key"));
		assertNull(XmlUtil.parse("  "));
		// entity expansion is refused
		assertThrows(Exception.class, () -> XmlUtil.parse("<!DOCTYPE r [<!ENTITY e \"x\">]><r>&e;</r>"));
	}

	@Test
	void htmlEscapesRoundTrip() {
		String text = "<a href='x'>\"Tom\" & Jerry</a>";
		assertEquals("&lt;a href=&#39;x&#39;&gt;&#34;Tom&#34; &amp; Jerry&lt;/a&gt;", HtmlUtil.forHtml(text));
		assertEquals(text, HtmlUtil.forHtmlDecode(HtmlUtil.forHtml(text)));
		assertEquals("a+b%26c%3D%C3%A9", HtmlUtil.urlEncode("a b&c=\u00e9"));
		assertEquals("\\\"x\\\"\\n\\u003C/script\\u003E\\u0001", HtmlUtil.jsEncode("\"x\"\n</script>\u0001"));
		assertNull(HtmlUtil.jsEncode(null));
	}
}
