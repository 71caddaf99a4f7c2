/*
 * Runs a message through the compiled Schematron stylesheet and reads the SVRL report it returns.
 * Validation fails when the report holds any failed-assert entries; other report entries are
 * ignored.
 */
package org.solvatec.xml.validator.schematron;

import java.util.List;

import javax.xml.transform.Source;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XNode;
import org.solvatec.xml.XmlUtils;
import org.solvatec.xml.validator.ValidationException;
import org.solvatec.xml.validator.Validator;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schematron校验器
 */
public class SchematronValidator implements Validator<Source, SchematronProfile> {

	private static final Logger LOG = LoggerFactory.getLogger(SchematronValidator.class);
	
	private static final String SVRL_NS = "http://purl.oclc.org/dsdl/svrl";
	
	/**
	 * Each validator owns its own transformer and therefore its own template cache.
	 */
	private SchematronTransformer<String> schematronTransformer = new SchematronTransformer<>();

	@Override
	public void validate(Source message, SchematronProfile profile) {
		String s = schematronTransformer.zap(message, profile);
		validateResult(s);
	}
	
	protected void validateResult(String s) {
		LOG.debug("Schematron的验证结果为：\r\n" + s);
		
		XDoc doc = XmlUtils.fromXml(s);
		
		List<XNode> failedAssertNodes = doc.childs("failed-assert", SVRL_NS);

		String exceptions = "";
		String message;
		// Each assertion text is trimmed, with null treated as empty, and ended with CRLF; asserts
		// " A " and "B" give A, CRLF, B, CRLF after the heading.
		for (XNode failedAssertNode : failedAssertNodes) {
			message = StringUtils.defaultString(failedAssertNode.child("text", SVRL_NS).text());
			message = message.trim() + "\r\n";
			exceptions += message;
		}

		if(failedAssertNodes.size() > 0){
			throw new ValidationException("Schematron校验错误：\r\n" + exceptions);
		}
	}

}
