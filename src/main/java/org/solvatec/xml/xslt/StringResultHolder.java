/*
 * Collects transformation output as text in a StringWriter and returns it as one String.
 */
package org.solvatec.xml.xslt;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

class StringResultHolder extends ResultHolder<String> {

	private Writer writer;

	@Override
	public String getResult() {
		// Must follow createResult, which sets writer.
		return writer.toString();
	}

	@Override
	Result createResult() {
		writer = new StringWriter();
		return new StreamResult(writer);
	}

}
