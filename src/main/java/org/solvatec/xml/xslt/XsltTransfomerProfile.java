/*
 * Describes one transformation request: the stylesheet resource to look up in the template cache,
 * plus optional run-time parameters.
 */
package org.solvatec.xml.xslt;

import java.util.Map;

public class XsltTransfomerProfile {
	/**
	 * XSL模板的资源地址。
	 */
	private String resource;

	/**
	 * XSL模板运行时参数表。
	 */
	private Map<String, Object> parameters;

	/**
	 * Parameters stay null here, and XsltTransformer skips a null map when setting values.
	 */
	public XsltTransfomerProfile(String resource) {
		super();
		this.resource = resource;
	}

	public XsltTransfomerProfile(String resource, Map<String, Object> parameters) {
		super();
		this.resource = resource;
		this.parameters = parameters;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String xsltResource) {
		this.resource = xsltResource;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		// Only the resource appears in the text; the parameters are left out.
		return "XsltTransfomerProfile [resource=" + resource + "]";
	}
}
