/*
 * Runs the greet stylesheet through XsltTransformer with each supported output type. It checks how
 * static and per-profile parameters combine, and that an edited stylesheet is picked up without
 * building a new transformer.
 */
package org.solvatec.xml.xslt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.dom.DOMResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.solvatec.xml.XmlUtils;
import org.w3c.dom.Document;

public class XsltTransformerTest {

	private static final String PERSON = "<person><name>李雷</name></person>";
	private static final String GREETED = "<greet>你好，李雷。</greet>";
	private static final XsltTransfomerProfile GREET = new XsltTransfomerProfile("/xslt/greet.xsl");

	@Test
	public void everyOutputForm() throws Exception {
		assertEquals(GREETED, XmlUtils.xslt(PERSON, "/xslt/greet.xsl"));
		// The class given to the constructor picks the result form: an InputStream, an
		// OutputStream backed by ByteArrayOutputStream, a Writer whose toString is the text, or a
		// DOMResult holding a Document.
		InputStream in = new XsltTransformer<>(InputStream.class).zap(new StringSource(PERSON), GREET);
		assertEquals(GREETED, IOUtils.toString(in, "UTF-8"));
		OutputStream out = new XsltTransformer<>(OutputStream.class).zap(new StringSource(PERSON), GREET);
		assertEquals(GREETED, ((ByteArrayOutputStream) out).toString("UTF-8"));
		Writer writer = new XsltTransformer<>(Writer.class).zap(new StringSource(PERSON), GREET);
		assertEquals(GREETED, writer.toString());
		DOMResult dom = new XsltTransformer<>(DOMResult.class).zap(new StringSource(PERSON), GREET);
		assertEquals("你好，李雷。", ((Document) dom.getNode()).getDocumentElement().getTextContent());
	}

	@Test
	public void profileParametersOverrideStaticOnes() {
		Map<String, Object> staticParams = new HashMap<>();
		staticParams.put("greeting", "您好");
		staticParams.put("mark", "！");
		XsltTransformer<String> transformer = new XsltTransformer<>(String.class, staticParams);
		Map<String, Object> profileParams = Collections.<String, Object>singletonMap("mark", "？");
		// The profile's mark ？ replaces the static ！, while greeting still comes from the static
		// map.
		assertEquals("<greet>您好，李雷？</greet>", transformer.zap(new StringSource(PERSON), new XsltTransfomerProfile("/xslt/greet.xsl", profileParams)));
	}

	@Test
	public void editedStylesheetIsUsedAfterRefresh() throws Exception {
		File greet = new File(XsltTransformerTest.class.getResource("/xslt/greet.xsl").toURI());
		// The copy is written beside greet.xsl in the build output, so it is found as
		// /xslt/edited.xsl.
		File edited = new File(greet.getParentFile(), "edited.xsl");
		FileUtils.copyFile(greet, edited);
		try {
			XsltTransformer<String> transformer = new XsltTransformer<>(String.class, XsltTransformerTest.class, 1L, 1800L);
			XsltTransfomerProfile profile = new XsltTransfomerProfile("/xslt/edited.xsl");
			assertEquals(GREETED, transformer.zap(new StringSource(PERSON), profile));
			FileUtils.writeStringToFile(edited, FileUtils.readFileToString(greet, "UTF-8").replace("'你好'", "'早上好'"), "UTF-8");
			// The edit gets a distinctly later modification time, and the wait of just over a
			// second comes before the next transform, which must use the edited text.
			edited.setLastModified(greet.lastModified() + 10000L);
			Thread.sleep(1100L);
			assertEquals("<greet>早上好，李雷。</greet>", transformer.zap(new StringSource(PERSON), profile));
		} finally {
			// The copy is deleted even when an assertion fails, so it does not stay in the output
			// directory.
			edited.delete();
		}
	}
}
