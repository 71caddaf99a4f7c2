/*
 * Checks a Source against the XSD named by an XsdProfile. The schema is compiled once per resource
 * string and kept in a concurrent map, and each validate call builds a fresh javax Validator from
 * it. A schema that cannot be compiled surfaces as IllegalArgumentException; a document that fails
 * validation surfaces as ValidationException.
 */
package org.solvatec.xml.validator.xsd;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.solvatec.xml.utils.ResourceUtils;
import org.solvatec.xml.validator.ValidationException;
import org.solvatec.xml.validator.Validator;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XSD校验器
 */
public class XsdValidator implements Validator<Source, XsdProfile> {

	private static final Logger LOG = LoggerFactory.getLogger(XsdValidator.class);

	/**
	 * 每个资源路径只编译一次XSD，之后重复使用。
	 */
	private final Map<String, Schema> schemaCache = new ConcurrentHashMap<>();

	@Override
	public void validate(Source message, XsdProfile profile) {
		Schema schema = getSchema(profile.getResource());
		try {
			// A new Validator is made per call because javax Validator instances are not
			// thread-safe, while a compiled Schema may be shared.
			schema.newValidator().validate(message);
		} catch (Exception e) {
			throw new ValidationException("XSD校验错误：\r\n" + ExceptionUtils.getMessage(e), e);
		}
	}

	protected Schema getSchema(String resource) {
		// If createSchema throws, computeIfAbsent records nothing, so a later call with the same
		// path tries to compile again.
		return schemaCache.computeIfAbsent(resource, this::createSchema);
	}

	/**
	 * 从资源的URL编译XSD，使其旁边相对引用的xs:include/xs:import得以解析。
	 */
	protected Schema createSchema(String resource) {
		try {
			LOG.debug("编译XSD规则文件[{}]。", resource);
			// A path that cannot be found ends in the catch below, so a missing schema is reported
			// as IllegalArgumentException rather than ValidationException.
			URL url = ResourceUtils.getResource(resource);
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.setResourceResolver(new LSResourceResolverImpl());
			return factory.newSchema(url);
		} catch (Exception e) {
			throw new IllegalArgumentException("XSD规则文件[" + resource + "]无效", e);
		}
	}

}
