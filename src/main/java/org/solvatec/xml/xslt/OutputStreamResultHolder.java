/*
 * Collects transformation output in an in-memory byte buffer that is handed back as an
 * OutputStream.
 */
package org.solvatec.xml.xslt;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

class OutputStreamResultHolder extends ResultHolder<OutputStream> {

	private OutputStream os;

	@Override
	public OutputStream getResult() {
		return os;
	}

	@Override
	Result createResult() {
		// Each call makes a fresh buffer, and getResult returns null until this has run.
		os = new ByteArrayOutputStream();
		return new StreamResult(os);
	}
}
