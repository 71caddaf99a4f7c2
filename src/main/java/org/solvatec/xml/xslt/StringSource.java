/*
 * Lets XML held in a String be passed wherever a StreamSource is taken; no system id is set.
 */
package org.solvatec.xml.xslt;

import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

/**
 * 以字符串内容为输入的XML源。
 */
public class StringSource extends StreamSource {

	/**
	 * @param content XML文本；为null时不设置读取器（由转换器报告无输入）。
	 */
	public StringSource(String content) {
		super(content == null ? null : new StringReader(content));
	}

}
