/*
 * Collects transformation output in a StringWriter and returns the writer itself, whose toString
 * gives the text.
 */
package org.solvatec.xml.xslt;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

class WriterResultHolder extends ResultHolder<Writer> {

	private Writer writer;

	@Override
	public Writer getResult() {
		return writer;
	}

	@Override
	Result createResult() {
		writer = new StringWriter();
		return new StreamResult(writer);
	}
}
