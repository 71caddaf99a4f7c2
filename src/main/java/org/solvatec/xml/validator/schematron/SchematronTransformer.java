/*
 * Turns a Schematron rule file into a compiled XSLT template and applies it as an XsltTransformer
 * subclass. createTemplate reads the rule resource and pipes it through four stylesheets in turn.
 * Each step's string output is wrapped as the next step's input, and the last output is compiled
 * with the parent's factory. getTemplate caches the result per resource path, so the pipeline runs
 * once per rule file.
 */
package org.solvatec.xml.validator.schematron;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.solvatec.xml.utils.ResourceUtils;
import org.solvatec.xml.xslt.StringSource;
import org.solvatec.xml.xslt.XsltTransfomerProfile;
import org.solvatec.xml.xslt.XsltTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schematron格式转换器
 * 
 */
public class SchematronTransformer<T> extends XsltTransformer<T> {

	private static final Logger LOG = LoggerFactory.getLogger(SchematronTransformer.class);
	
	/**
	 * Templates are compiled once per resource path and then reused, so a rule file changed later
	 * is not reread. getTemplate is synchronized, since one transformer is shared between threads.
	 */
	private Map<String, Templates> templateCache = new HashMap<>();
	
	private final XsltTransformer<String> xsltTransformer = new XsltTransformer<>();
	
	@SuppressWarnings("unchecked")
	public SchematronTransformer() {
		// The unchecked cast holds only when T is String, so this constructor gives String output.
		super((Class<T>) String.class);
	}
	
	public SchematronTransformer(Class<T> outputFormat, Map<String, Object> staticParams) {
		super(outputFormat, staticParams);
	}

	protected Templates createTemplate(String resource) {
		try {
			LOG.debug("创建Schematron规则样式。");
			
			Source schematron = source(resource);
			
			LOG.debug("步骤1：");
			// Order matters: includes are resolved before abstract patterns are expanded, and only
			// the expanded schema is compiled into the SVRL stylesheet.
			Source source = step(xsltTransformer, schematron, "/schematron/iso_dsdl_include.xsl", null);
			
			LOG.debug("步骤2：");
			source = step(xsltTransformer, source, "/schematron/addid.xsl", null);
			source = step(xsltTransformer, source, "/schematron/iso_abstract_expand.xsl", null);
			
			LOG.debug("步骤3：");
			source = step(xsltTransformer, source, "/schematron/iso_svrl_for_xslt2.xsl", null);
			
			Templates template = getFactory().newTemplates(source);
			LOG.debug("Schematron规则样式创建完毕。");
			
			return template;
		} catch (Exception e) {
			// A failure in reading, transforming or compiling surfaces as an
			// IllegalArgumentException naming the resource.
			throw new IllegalArgumentException("Schematron规则文件[" + resource + "]无效");
		}
	}

	@Override
	protected synchronized Templates getTemplate(String resource) {
		// createTemplate either returns a template or throws, so a failed resource is not cached
		// and is rebuilt on the next call.
		if (templateCache.containsKey(resource)) {
			return templateCache.get(resource);
		}
		Templates template = createTemplate(resource);
		templateCache.put(resource, template);
		return template;
	}
	
	private static Source step(XsltTransformer<String> t, Source input, String xslResource, Map<String, Object> params) {
		// Each stylesheet gets a fresh profile, and zap's String result is rewrapped so it can
		// feed the next step or newTemplates.
		String s = t.zap(input, new XsltTransfomerProfile(xslResource, params));

		return new StringSource(s);
	}
	
	private Source source(String resource) throws Exception {
		InputStream inputStream = ResourceUtils.stream(resource);
		try {
			// The rule file is read whole and its stream closed. The resource path becomes the
			// system id of the first step's input.
			return new StreamSource(new ByteArrayInputStream(IOUtils.toByteArray(inputStream)), resource);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
}
