/*
 * Collects transformation output as a DOM tree; getResult returns the DOMResult made by the latest
 * createResult call, or null before any.
 */
package org.solvatec.xml.xslt;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;

public class DOMResultHolder extends ResultHolder<DOMResult> {

	private DOMResult result;

	@Override
	public DOMResult getResult() {

		return result;
	}

	@Override
	Result createResult() {
		result = new DOMResult();
		return getResult();
	}

}
