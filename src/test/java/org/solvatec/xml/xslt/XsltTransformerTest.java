package org.solvatec.xml.xslt;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class XsltTransformerTest {

	private static final String PERSON = "<person><name>李雷</name></person>";
	private static final XsltTransfomerProfile GREET = new XsltTransfomerProfile("/xslt/greet.xsl");

	@Test
	public void inputStreamOutput() throws Exception {
		XsltTransformer<InputStream> transformer = new XsltTransformer<>(InputStream.class);
		InputStream in = transformer.zap(new StringSource(PERSON), GREET);
		assertEquals("<greet>你好，李雷。</greet>", IOUtils.toString(in, "UTF-8"));
	}
}
