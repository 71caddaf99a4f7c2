/*
 * A valid order passes silently. An order breaking two rules yields one ValidationException whose
 * message lists both failed asserts, the missing id and the empty item, so checking goes on after
 * the first failure.
 */
package org.solvatec.xml.validator.schematron;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.solvatec.xml.validator.ValidationException;
import org.solvatec.xml.xslt.StringSource;

public class SchematronValidatorTest {

	@Test
	public void reportsEveryFailedAssertIncludedOnesToo() {
		SchematronValidator validator = new SchematronValidator();
		SchematronProfile profile = new SchematronProfile("/schematron/order.sch");
		validator.validate(new StringSource("<order id=\"1\"><item>a</item></order>"), profile);
		try {
			validator.validate(new StringSource("<order><item/></order>"), profile);
			fail("应校验失败");
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Schematron校验错误"));
			assertTrue(e.getMessage(), e.getMessage().contains("订单必须有编号"));
			assertTrue(e.getMessage(), e.getMessage().contains("条目不能为空"));
		}
	}
}
