/*
 * Runs XSLT transformations whose output type is fixed per instance by outputFormat. Each zap call
 * gets a fresh result holder for that type, fetches the compiled stylesheet from the template
 * cache, applies the shared static parameters and then the per-request ones, and returns what the
 * holder collected. Each instance creates one TransformerFactory, installs a ClasspathUriResolver
 * built around the factory's previous resolver, and shares that factory with the cache that
 * compiles stylesheets.
 */
package org.solvatec.xml.xslt;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XsltTransformer<T> {
	private static final Logger LOG = LoggerFactory.getLogger(XsltTransformer.class);
	private final XsltTemplateCache templateCache;
	private Map<String, Object> staticParams;
	private final URIResolver resolver;
	private final Class<T> outputFormat;
	private final TransformerFactory factory;

	public XsltTransformer() {
		// The default output is String, and T must then be String for this cast to hold.
		this((Class<T>) String.class);
	}

	public XsltTransformer(Class<T> outputFormat) {
		this(outputFormat, XsltTransformer.class, 2L, 1800L);
	}

	public XsltTransformer(Class<T> outputFormat, Class<?> resourceContext) {
		this(outputFormat, resourceContext, 2L, 1800L);
	}

	public XsltTransformer(Class<T> outputFormat, Class<?> resourceContext, long refreshAfterWrite, long expireAfterAccess) {
		this.outputFormat = outputFormat;
		factory = TransformerFactory.newInstance();
		// The factory's resolver serves xsl:include and xsl:import during compilation; doZap also
		// sets the same resolver on each Transformer for lookups at run time.
		this.resolver = new ClasspathUriResolver(factory.getURIResolver());
		factory.setURIResolver(resolver);
		this.templateCache = new XsltTemplateCache(factory, resourceContext, refreshAfterWrite, expireAfterAccess);
	}

	public XsltTransformer(Class<T> outputFormat, Map<String, Object> staticParams) {
		this(outputFormat);
		// Chains to the one-class constructor, so the resource context and cache durations take
		// their defaults.
		this.staticParams = staticParams;
	}

	public T zap(Source source, XsltTransfomerProfile profile) {
		ResultHolder<T> resultHolder = ResultHolderFactory.create(outputFormat);
		// createResult must run before getResult, because it creates the buffer or tree that the
		// holder returns.
		Result result = resultHolder.createResult();
		doZap(source, result, profile);
		return resultHolder.getResult();
	}

	private void doZap(Source source, Result result, XsltTransfomerProfile profile) {

		try {
			// A template that failed to load arrives here as null and stops with its resource named.
			Templates template = getTemplate(profile.getResource());
			Validate.notNull(template, "XSLT样式表[%s]加载失败。", profile.getResource());
			Transformer transformer = template.newTransformer();
			transformer.setURIResolver(resolver);
			// Static parameters go first so that per-request values with the same name replace
			// them; for example, static lang=en and profile lang=zh leave lang=zh.
			setXsltParameters(transformer, staticParams);
			setXsltParameters(transformer, profile.getParameters());
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new RuntimeException("XSLT processing failed", e);
		}
	}

	protected void setXsltParameters(Transformer transformer, Map<String, Object> param) {
		if (param == null) {
			return;
		}

		for (Map.Entry<?, ?> entry : param.entrySet()) {
			LOG.debug("对TransFormer添加参数: " + entry.getKey().toString());
			transformer.setParameter(entry.getKey().toString(), entry.getValue());
		}
	}

	protected Templates getTemplate(String resource) {
		return this.templateCache.get(resource);
	}

	protected TransformerFactory getFactory() {
		return this.factory;
	}

	public Map<String, Object> getStaticParams() {
		return staticParams;
	}

	public void setStaticParams(Map<String, Object> staticParams) {
		this.staticParams = staticParams;
	}

	public Class<?> getResourceContext() {
		return templateCache.getResourceContext();
	}

	public void setResourceContext(Class<?> resourceContext) {
		templateCache.setResourceContext(resourceContext);
	}
}
