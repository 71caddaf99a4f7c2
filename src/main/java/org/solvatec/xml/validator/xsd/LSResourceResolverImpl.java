/*
 * Resolves schema references by opening systemId through ResourceUtils and wrapping the stream as
 * an LSInput; the type, namespace, public id and base URI are not consulted.
 */
package org.solvatec.xml.validator.xsd;

import java.io.InputStream;

import org.solvatec.xml.utils.ResourceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class LSResourceResolverImpl implements LSResourceResolver {
	private static final Logger LOG = LoggerFactory.getLogger(LSResourceResolverImpl.class);

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {

		try {
			InputStream inputStream = ResourceUtils.stream(systemId);
			return new LSInputImpl(inputStream);
		} catch (Exception e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("引用的外部文件" + systemId + "未找到，将使用默认的加载方式。 ");
			}
			return null;
		}
	}
}
