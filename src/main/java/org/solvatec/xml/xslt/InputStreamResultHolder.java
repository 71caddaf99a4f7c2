/*
 * Buffers transform output in memory for one transform at a time. Each getResult returns a new
 * stream over the same bytes, and calling createResult again discards what was written before.
 */
package org.solvatec.xml.xslt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * 以输入流形式返回转换结果：转换输出先写入内存，再以输入流读出。
 */
class InputStreamResultHolder extends ResultHolder<InputStream> {

	private ByteArrayOutputStream os;

	/**
	 * 返回已写入内容的输入流；须在createResult之后调用。
	 */
	@Override
	public InputStream getResult() {
		return new ByteArrayInputStream(os.toByteArray());
	}

	@Override
	Result createResult() {
		os = new ByteArrayOutputStream();
		return new StreamResult(os);
	}
}
