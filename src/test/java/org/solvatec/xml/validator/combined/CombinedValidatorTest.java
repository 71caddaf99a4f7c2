/*
 * Validates orders with a profile that pairs the root element order with order.xsd and order.sch.
 * It checks which check's message is reported in each failing case, and that a missing entry skips
 * its check.
 */
package org.solvatec.xml.validator.combined;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.solvatec.xml.validator.ValidationException;

public class CombinedValidatorTest {

	private final CombinedValidator validator = new CombinedValidator();
	private final CombinedProfile profile = new CombinedProfileFactory("/xsd/", "/schematron/").createProfile("order", "order.xsd", "order.sch");

	/**
	 * Returns the ValidationException message, or fails the test when validation passes; the final
	 * return is never reached because fail throws.
	 */
	private static String errorOf(CombinedValidator validator, String xml, CombinedProfile profile) {
		try {
			validator.validate(xml, profile);
		} catch (ValidationException e) {
			return e.getMessage();
		}
		fail("应校验失败：" + xml);
		return null;
	}

	@Test
	public void xsdThenSchematronByRootElement() {
		// An XML declaration and a comment before the root do not stop the root element from being
		// found.
		validator.validate("<?xml version=\"1.0\"?>\n<!-- 订单 -->\n<order id=\"1\"><item>a</item></order>", profile);
		// 两者都不满足时只报告XSD错误
		String xsdError = errorOf(validator, "<order><item/></order>", profile);
		assertTrue(xsdError, xsdError.startsWith("XSD校验错误") && !xsdError.contains("条目不能为空"));
		String schError = errorOf(validator, "<order id=\"1\"><item/></order>", profile);
		assertTrue(schError, schError.startsWith("Schematron校验错误") && schError.contains("条目不能为空"));
		// A root element the profile does not list is rejected with its name in quotes.
		String rootError = errorOf(validator, "<invoice/>", profile);
		assertTrue(rootError, rootError.contains("'invoice'"));
	}

	@Test
	public void nullProfileSkipsThatCheck() {
		// 第二个根元素没有XSD，只做Schematron校验
		CombinedProfile partial = new CombinedProfileFactory("/xsd/", "/schematron/").createProfile(new String[] { "x", "order" },
				new String[] { "order.xsd" }, new String[] { null, "order.sch" });
		String error = errorOf(validator, "<order><item>a</item></order>", partial);
		assertTrue(error, error.startsWith("Schematron校验错误") && error.contains("订单必须有编号"));
	}
}
