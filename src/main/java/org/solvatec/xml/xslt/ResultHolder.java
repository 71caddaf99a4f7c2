/*
 * Pairs a JAXP Result with a typed view of the output it collected.
 */
package org.solvatec.xml.xslt;

import javax.xml.transform.Result;

abstract class ResultHolder<T> {

	protected Result result;

	public abstract T getResult();

	abstract Result createResult();
}
