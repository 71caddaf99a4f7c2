/*
 * Exercises the XNode and XDoc API. It builds and edits namespaced documents, reads resources and
 * files, and queries by name and by XPath. It also checks the empty results of misses, how bad
 * XPath is handled, writing to files and streams, and generating Java code that rebuilds a node.
 */
package org.solvatec.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvatec.xml.impl.XNodeImpl;
import org.w3c.dom.Node;

public class XNodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildAndEdit() {
		XDoc doc = XmlUtils.createXDoc("order", "urn:shop");
		// The expected output shows this binding adds no xmlns to the root; each element or
		// attribute in urn:ext carries its own declaration.
		doc.namespace("ext", "urn:ext");
		// Int, long and Boolean values are written as their text, and the serializer lists
		// attributes in name order, as the expected string shows.
		XNode item = doc.append("item").attr("sku", "A1").attr("qty", 2).attr("price", 30L).attr("gift", (Object) Boolean.TRUE);
		item.attr("code", "urn:ext", "X9");
		item.text("苹果");
		doc.append("note").text("plain");
		// appendIf reuses the existing note, so the output keeps a single element whose text is
		// replaced by kept.
		doc.appendIf("note").text("kept");
		doc.insert("first", item);
		doc.append("tmp", "urn:ext");
		doc.append("gone");
		doc.remove("gone");
		// The copy brings item's attributes and text along; only the copy's sku changes to A2, and
		// the original stays A1.
		doc.append(item.copy()).attr("sku", "A2");
		doc.child("note").name("memo");
		assertEquals("<order xmlns=\"urn:shop\"><first/>"
				+ "<item xmlns:ext=\"urn:ext\" ext:code=\"X9\" gift=\"true\" price=\"30\" qty=\"2\" sku=\"A1\">苹果</item>"
				+ "<memo>kept</memo><ext:tmp xmlns:ext=\"urn:ext\"/>"
				+ "<item xmlns:ext=\"urn:ext\" ext:code=\"X9\" gift=\"true\" price=\"30\" qty=\"2\" sku=\"A2\">苹果</item></order>", doc.toXml());

		XDoc prefixed = XmlUtils.createXDoc("doc", "h", "urn:h");
		prefixed.append("c").text("x");
		assertEquals("<h:doc xmlns:h=\"urn:h\"><c>x</c></h:doc>", prefixed.toXml());

		// The true flag stores the text as a CDATA section; text() still returns the raw
		// characters.
		XNode memo = XmlUtils.createXDoc("memo").text("<b>", true);
		assertEquals(Node.CDATA_SECTION_NODE, memo.element().getFirstChild().getNodeType());
		assertEquals("<b>", memo.text());
	}

	@Test
	public void readAndQuery() throws Exception {
		XDoc doc = XmlUtils.fromResource("xml/patient.xml");
		assertEquals("2.16.156", doc.child("id").value("root"));
		Map<String, String> id = new HashMap<>();
		id.put("root", "2.16.156");
		id.put("extension", "E001");
		assertEquals(id, doc.child("id").values());

		XNode patient = doc.child("patient", "urn:hl7-org:v3");
		assertEquals(30, patient.valueAsInt("age"));
		// 3000000000 exceeds the int range, so it must be read with valueAsLong.
		assertEquals(3000000000L, patient.valueAsLong("weight"));
		assertTrue(patient.valueAsBoolean("vip"));
		assertEquals(5, patient.valueAsInt("none", 5));
		assertEquals(9L, patient.valueAsLong("none", 9L));
		assertTrue(patient.valueAsBoolean("none", true));
		assertEquals("2", patient.value("level", "urn:ext"));
		assertEquals(2, patient.childs("telecom").size());
		assertEquals(2, patient.childs("telecom", "urn:hl7-org:v3").size());
		assertEquals(4, patient.childSimples().size());
		assertEquals(1, patient.childSimples("name").size());

		// get and gets reach name and telecom below patient, not only the direct children of the
		// root.
		assertEquals("韩梅梅", doc.get("name").text());
		assertEquals(2, doc.gets("telecom").size());
		assertEquals("加急", doc.get("memo").text());
		// The expression uses XPath 2.0 syntax: the *: namespace wildcard and the ends-with
		// function.
		assertEquals("tel:2", doc.find("//*:telecom[ends-with(@value, '2')]").value("value"));
		assertEquals(2, doc.finds("//*:telecom").size());
		// A prefix must be bound on the document before an XPath expression can use it.
		doc.namespace("e", "urn:ext");
		assertEquals("加急", doc.find("//e:memo").text());
		// 根元素的默认命名空间可再绑定一个前缀
		doc.namespace("h", "urn:hl7-org:v3");
		assertEquals("韩梅梅", doc.find("//h:name").text());
		assertEquals("李雷", doc.toNode("payload").child("to").text());

		// 未命中时返回共享的空节点或空列表，而不是null
		XNode miss = doc.child("none");
		assertTrue(miss.isEmpty());
		assertSame(miss, doc.get("none"));
		assertSame(miss, doc.find("//e:none"));
		// Chained calls on a miss keep returning empty results, and value gives the empty string
		// rather than null.
		assertEquals("", doc.child("none").child("deeper").value("x"));
		assertTrue(doc.childs("none").isEmpty());
		assertTrue(doc.finds("//e:none").isEmpty());

		assertEquals("韩梅梅", XmlUtils.fromResource("/xml/patient.xml", XNodeTest.class).get("name").text());
		File gbk = tmp.newFile("gbk.xml");
		FileUtils.writeStringToFile(gbk, "<a>中文</a>", "GBK");
		// A GBK file needs its charset passed explicitly; the one-argument form is used below for
		// the UTF-8 file.
		assertEquals("中文", XmlUtils.from(gbk, "GBK").text());
		File utf8 = tmp.newFile("utf8.xml");
		FileUtils.writeStringToFile(utf8, "<a>中文</a>", "UTF-8");
		assertEquals("中文", XmlUtils.from(utf8).text());
	}

	@Test
	public void badXPathIsLoggedUnlessThrowExceptionIsSet() {
		XNodeImpl node = (XNodeImpl) XmlUtils.fromXml("<a><b/></a>");
		// By default an invalid expression gives an empty result. After setThrowException(true),
		// the same call throws a RuntimeException wrapping XPathExpressionException.
		assertTrue(node.find("//[").isEmpty());
		assertTrue(node.finds("//[").isEmpty());
		node.setThrowException(true);
		try {
			node.find("//[");
			fail("应抛出异常");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof javax.xml.xpath.XPathExpressionException);
		}
	}

	@Test
	public void writeOutAndReadBack() throws Exception {
		XDoc doc = XmlUtils.fromXml("<order id=\"1\"><item>苹果</item><item>梨</item></order>");
		File file = tmp.newFile("out.xml");
		doc.toXml(file);
		String written = FileUtils.readFileToString(file, "UTF-8");
		// Writing to a file indents children by three spaces, with newline line breaks.
		assertTrue(written, written.contains("<order id=\"1\">\n   <item>苹果</item>\n   <item>梨</item>\n</order>"));
		assertEquals(doc.toXml(), XmlUtils.from(file).toXml().replaceAll(">\\s+<", "><"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.toXml(out, "GBK");
		String gbk = new String(out.toByteArray(), "GBK");
		assertTrue(gbk, gbk.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>") && gbk.contains("<item>苹果</item>"));
	}

	@Test
	public void generatesCodeThatRebuildsTheNode() {
		String code = new CodeGenerator(XmlUtils.fromXml("<person id=\"7\"><name>Li</name></person>")).generate();
		// Generated variable names carry a number, which the regex replaces with N; each statement
		// ends with \r\n.
		assertEquals("XNode person_N = node.append(\"person\").attr(\"id\",\"7\");\r\nperson_N.append(\"name\").text(\"Li\");\r\n",
				code.replaceAll("person_\\d+", "person_N"));
		// Quotes and backslashes are escaped as in Java literals. An element with no child
		// elements is written as one chained statement, without a variable.
		assertEquals("node.append(\"p\").attr(\"a\",\"x\\\"y\").text(\"1\\\\2\");\r\n",
				new CodeGenerator(XmlUtils.fromXml("<p a='x\"y'>1\\2</p>")).generate());
	}
}
