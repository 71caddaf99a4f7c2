/*
 * Makes the href absolute against the base first, then looks the result up as a resource. A hit is
 * returned as an already opened stream. Any error while resolving, looking up or opening becomes a
 * TransformerException naming the href as written. Only a blank or unfound name reaches the
 * delegate.
 */
package org.solvatec.xml.xslt;

import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.solvatec.xml.utils.ResourceUtils;

/**
 * 类路径URI解析器。
 * <br>href（相对base解析后）为类路径资源时，从类路径读取，并以资源的URL作为系统标识；
 * 否则交给被包装的解析器，没有时返回null，由XSLT处理器自行解析。
 */
public class ClasspathUriResolver implements URIResolver {

	/**
	 * 被包装的解析器，可以为null。
	 */
	private final URIResolver resolver;

	public ClasspathUriResolver(URIResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		try {
			String resource = href;
			if (StringUtils.isNotBlank(base)) {
				resource = ResourceUtils.toURI(base).resolve(ResourceUtils.toURI(href)).toString();
			}
			URL url = StringUtils.isBlank(resource) ? null : ResourceUtils.getResource(resource);
			if (url != null) {
				// Using the URL text as system id gives includes inside the loaded file a base,
				// which they bring back here when they are resolved in turn.
				return new StreamSource(url.openStream(), url.toExternalForm());
			}
		} catch (Exception e) {
			throw new TransformerException("解析URI[" + href + "]时出现错误：", e);
		}
		return resolver != null ? resolver.resolve(href, base) : null;
	}

}
