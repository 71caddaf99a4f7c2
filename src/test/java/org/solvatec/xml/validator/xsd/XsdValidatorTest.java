/*
 * Validates orders against order.xsd, whose id type comes from a schema file beside it. A valid
 * order passes, while a missing id and a non-numeric id each fail with a message naming the cause.
 * An unknown schema path fails while the schema is being compiled.
 */
package org.solvatec.xml.validator.xsd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.solvatec.xml.validator.ValidationException;
import org.solvatec.xml.xslt.StringSource;

public class XsdValidatorTest {

	private final XsdValidator validator = new XsdValidator();

	@Test
	public void validatesAgainstSchemaWithIncludeBesideIt() {
		XsdProfile profile = new XsdProfile("/xsd/order.xsd");
		validator.validate(new StringSource("<order id=\"7\"><item>a</item></order>"), profile);
		try {
			validator.validate(new StringSource("<order><item>a</item></order>"), profile);
			fail("缺少必填属性应校验失败");
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("XSD校验错误") && e.getMessage().contains("'id'"));
		}
		try {
			// orderId来自旁边的common.xsd，只允许数字
			validator.validate(new StringSource("<order id=\"x\"><item>a</item></order>"), profile);
			fail("属性类型不符应校验失败");
		} catch (ValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[0-9]+"));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingSchemaResourceThrows() {
		// The missing schema fails during compilation, so the exception is
		// IllegalArgumentException rather than ValidationException.
		validator.validate(new StringSource("<order/>"), new XsdProfile("/xsd/none.xsd"));
	}
}
