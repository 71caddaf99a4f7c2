/*
 * Renders the patient template with a Map bound as p and checks how the x: directives and
 * expressions shape the output. It then renders a template given as an absolute file path.
 */
package org.solvatec.xml.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class XmlTemplateUtilsTest {

	@Test
	public void rendersClasspathTemplate() {
		Map<String, Object> p = new HashMap<>();
		// The id text joins extension and root with @, and the template splits it into the root
		// and extension attributes.
		p.put("id", "E001@2.16.156");
		p.put("name", "韩梅梅");
		p.put("time", "2024-01-02 03:04:05");
		p.put("drugs", Arrays.asList("阿司匹林", "青霉素"));
		p.put("vip", true);
		p.put("age", 30);
		p.put("gender", "F");
		p.put("city", "北京");
		// p中没有allergy：x:if="${p.allergy.code}"的路径为null，元素被隐藏而不是报错
		String xml = XmlTemplateUtils.process("templates/patient.xml", Collections.<String, Object>singletonMap("p", p));

		assertTrue(xml, xml.contains("<id root=\"2.16.156\" extension=\"E001\">"));
		assertTrue(xml, xml.contains("<name>韩梅梅</name>"));
		assertTrue(xml, xml.contains("<remark>plain text, kept as is</remark>"));
		// 计算结果为空的属性被去掉，普通属性保留
		assertTrue(xml, xml.contains("<tel type=\"home\">"));
		// The time text is rendered in the 14-digit form, year through seconds with no separators.
		assertTrue(xml, xml.contains("<time value=\"20240102030405\">"));
		// The drugs list repeats the drug element once per entry, keeping the template's line
		// break and indentation between the copies.
		assertTrue(xml, xml.contains("<drug>阿司匹林</drug>\n    <drug>青霉素</drug>"));
		assertTrue(xml, xml.contains("<vip>yes</vip>"));
		// With age 30 the minor branch is dropped and the adult branch is rendered.
		assertFalse(xml, xml.contains("minor"));
		assertFalse(xml, xml.contains("allergy"));
		assertTrue(xml, xml.contains("<adult>yes</adult>"));
		assertTrue(xml, xml.contains("<gender><female>F</female></gender>"));
		assertTrue(xml, xml.contains("<address><city>北京</city></address>"));
		assertFalse(xml, xml.contains("x:"));
	}

	@Test
	public void rendersTemplateFromFilePath() throws Exception {
		// 类路径中找不到绝对文件路径，由文件解析器读取
		File file = new File(XmlTemplateUtilsTest.class.getResource("/templates/note.xml").toURI());
		String xml = XmlTemplateUtils.process(file.getAbsolutePath(), Collections.<String, Object>singletonMap("to", "李雷"));
		assertEquals("<note><to>李雷</to></note>", xml.trim());
	}
}
