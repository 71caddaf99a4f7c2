/*
 * Marks a Schematron rule file as an XsltTransfomerProfile, passing the resource path and any
 * parameters to the parent constructor.
 */
package org.solvatec.xml.validator.schematron;

import java.util.Map;

import org.solvatec.xml.xslt.XsltTransfomerProfile;

/**
 * Schematron规则文件
 */
public class SchematronProfile extends XsltTransfomerProfile {

	public SchematronProfile(String schematronResource) {
		super(schematronResource);
	}
	
	public SchematronProfile(String schematronResource, Map<String, Object> parameters) {
		super(schematronResource, parameters);
	}

}
