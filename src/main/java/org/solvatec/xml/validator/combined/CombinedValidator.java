/*
 * Validates an XML string by reading its root element name with a regular expression. It then
 * finds that name's index in the profile's root list and runs the XSD and then the Schematron
 * profile at that index. An exception from the XSD step stops the Schematron step. Both inner
 * validators are static, so all instances share them and the Schematron template cache.
 */
package org.solvatec.xml.validator.combined;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Source;

import org.solvatec.xml.validator.ValidationException;
import org.solvatec.xml.validator.Validator;
import org.solvatec.xml.validator.schematron.SchematronProfile;
import org.solvatec.xml.validator.schematron.SchematronValidator;
import org.solvatec.xml.validator.xsd.XsdProfile;
import org.solvatec.xml.validator.xsd.XsdValidator;
import org.solvatec.xml.xslt.StringSource;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * Xsd与Schematron校验器
 */
public class CombinedValidator implements Validator<String, CombinedProfile> {

	/**
	 * Expects an optional XML declaration, any comments and whitespace, then '<', an optional
	 * prefix, and the local name in group 1, ended by whitespace, '>' or '/>'; for <?xml
	 * version="1.0"?><ns:Order a="1"> group 1 is Order.
	 */
	private static final Pattern ROOT_ELEMENT_PATTERN = Pattern
			.compile("(?:<\\?xml.+?\\?>)?(?:\\s*<\\!--.*?-->)*\\s*<(?:[\\w\\.-]+?:)?([\\w\\.-]+)(?:\\s|(?:/?>))", Pattern.DOTALL);

	private static final XsdValidator XSD_VALIDATOR = new XsdValidator();
	
	private static final SchematronValidator SCHEMATRON_VALIDATOR = new SchematronValidator();
	
	@Override
	public void validate(String message, CombinedProfile profile) throws ValidationException {
		Validate.notNull(message, "消息不能为null");
		Validate.notNull(profile, "验证配置不能为null");
		
		String rootName = rootName(message);
		
		int i = ArrayUtils.indexOf(profile.getRootElements(), rootName);
		
		// Only the local name is compared, so the prefix is ignored; a message with no
		// recognizable root gives a null name and ends here unless rootElements holds null.
		if (i < 0) {
			throw new ValidationException("错误的根节点名称'" + rootName + "'，期望值为'" + ArrayUtils.toString(profile.getRootElements()));
		}
		
		XsdProfile[] xsdProfiles = profile.getXsdProfiles();
		
		if (xsdProfiles != null && xsdProfiles.length > i) {
			XsdProfile xsdProfile = xsdProfiles[i];
			if (xsdProfile != null) {
				// source is called once per check, so each validator gets its own StringSource
				// over the message.
				XSD_VALIDATOR.validate(source(message), xsdProfile);
			}
		}
		
		
		SchematronProfile[] schematronProfiles = profile.getSchematronProfiles();
		
		if (schematronProfiles != null && schematronProfiles.length > i) {
			SchematronProfile schematronProfile = schematronProfiles[i];
			if (schematronProfile != null) {
				SCHEMATRON_VALIDATOR.validate(source(message), schematronProfile);
			}
		}
		
	}

	static String rootName(String s) {
		if (s == null) {
			return null;
		}

		Matcher matcher = ROOT_ELEMENT_PATTERN.matcher(s);

		// start() == 0 rejects a match found only after other leading content, such as text before
		// the first tag.
		return (matcher.find() && matcher.start() == 0) ? matcher.group(1) : null;
	}

	static Source source(String s) {
		return new StringSource(s);
	}
	
}
