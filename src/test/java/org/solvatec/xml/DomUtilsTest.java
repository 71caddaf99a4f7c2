/*
 * Checks that the DOM helpers round-trip a small document, and that resource lookups accept
 * several path forms for the same file.
 */
package org.solvatec.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.solvatec.xml.utils.ResourceUtils;
import org.w3c.dom.Element;

public class DomUtilsTest {

	@Test
	public void domHelpers() {
		DOMSource source = DomUtils.fromXml("<a x=\"1\"><b>文本</b></a>");
		assertTrue(source.getNode() instanceof Element);
		XNode node = DomUtils.toXNode(source);
		assertEquals("文本", node.child("b").text());
		// Serializing the source gives the markup alone, with no XML declaration.
		assertEquals("<a x=\"1\"><b>文本</b></a>", DomUtils.toXml(source));
		assertEquals("<b>文本</b>", DomUtils.toXml(node.child("b").element(), "UTF-8"));
		// Unclosed markup yields null rather than an exception.
		assertNull(DomUtils.fromXml("<a>"));
	}

	@Test
	public void resourceText() throws Exception {
		String expected = "<note><to>${to}</to></note>\n";
		// The same file is found with and without a leading slash, and with the classpath: prefix.
		assertEquals(expected, ResourceUtils.content("templates/note.xml"));
		assertEquals(expected, ResourceUtils.content("/templates/note.xml"));
		assertEquals(expected, ResourceUtils.content("classpath:/templates/note.xml"));
		try (InputStream in = ResourceUtils.stream("classpath:templates/note.xml")) {
			assertEquals(expected, IOUtils.toString(in, "UTF-8"));
		}
		File file = new File(DomUtilsTest.class.getResource("/templates/note.xml").toURI());
		// A file: URI pointing at the same file reads the same text.
		assertEquals(expected, ResourceUtils.content(file.toURI().toString()));
		// With a null base, getRelativeResource resolves exactly as getResource does.
		assertEquals(ResourceUtils.getResource("templates/note.xml"), ResourceUtils.getRelativeResource(null, "templates/note.xml"));
		assertEquals(expected, XmlUtils.content("templates/note.xml"));
		// XmlUtils.content answers a missing resource with null, whereas ResourceUtils.stream
		// throws FileNotFoundException, as the last test shows.
		assertNull(XmlUtils.content("templates/none.xml"));
		StreamSource source = (StreamSource) XmlUtils.source("templates/note.xml");
		assertEquals(expected, IOUtils.toString(source.getReader()));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingResourceThrows() throws Exception {
		ResourceUtils.stream("templates/none.xml");
	}
}
