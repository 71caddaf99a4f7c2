/*
 * Holds parallel arrays of accepted root element names, XSD profiles and Schematron profiles,
 * where index i of each profile array belongs to rootElements[i]. CombinedValidator finds the
 * message root in rootElements and uses that index in the other two arrays; a null or short
 * profile array, or a null entry, skips that check.
 */
package org.solvatec.xml.validator.combined;

import java.util.Arrays;

import org.solvatec.xml.validator.schematron.SchematronProfile;
import org.solvatec.xml.validator.xsd.XsdProfile;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * xml校验配置
 * 
 * 此类包含校验所需的所有配置，
 * 包括xsd配置，schematron配置  
 *
 */
public class CombinedProfile {
	
	private String[] rootElements;
	
	private XsdProfile[] xsdProfiles;
	
	private SchematronProfile[] schematronProfiles;

	public CombinedProfile(String[] rootElements, XsdProfile[] xsdProfiles, SchematronProfile[] schematronProfiles) {
		// Validate.notEmpty throws for a null or zero-length array; the profile arrays are not
		// checked and their references are stored as given.
		Validate.notEmpty(rootElements);
		this.rootElements = rootElements;
		this.xsdProfiles = xsdProfiles;
		this.schematronProfiles = schematronProfiles;
	}
	
	public CombinedProfile(String rootElement, XsdProfile xsd, SchematronProfile schematron) {
		Validate.notBlank(rootElement);
		// With a null xsd or schematron, ArrayUtils.toArray gives a one-element array holding
		// null, so index 0 exists but the validator skips it.
		this.rootElements = ArrayUtils.toArray(rootElement);
		this.xsdProfiles = ArrayUtils.toArray(xsd);
		this.schematronProfiles = ArrayUtils.toArray(schematron);
	}
	
	public CombinedProfile(String root, XsdProfile xsd) {
		this(root, xsd, null);
	}
	
	public CombinedProfile(String root) {
		this(root, null, null);
	}

	public String[] getRootElements() {
		return rootElements;
	}

	public XsdProfile[] getXsdProfiles() {
		return xsdProfiles;
	}

	public SchematronProfile[] getSchematronProfiles() {
		return schematronProfiles;
	}

	@Override
	public String toString() {
		return "CombinedProfile [rootElements=" + Arrays.toString(rootElements) + ", xsdProfiles="
				+ Arrays.toString(xsdProfiles) + ", schematronProfiles=" + Arrays.toString(schematronProfiles) + "]";
	}
	
}
