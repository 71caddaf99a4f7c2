/*
 * Holds one XSD resource path; XsdValidator uses that exact string as its schema cache key.
 */
package org.solvatec.xml.validator.xsd;

/**
 * XSD规则文件
 */
public class XsdProfile {

	/**
	 * XSD文件的资源地址。
	 */
	private String resource;

	public XsdProfile(String xsdResource) {
		this.resource = xsdResource;
	}

	public String getResource() {
		return resource;
	}

}
