/*
 * Builds CombinedProfile instances from bare file names by prefixing each with an XSD directory or
 * a Schematron directory. Each non-blank name becomes its own XsdProfile or SchematronProfile. A
 * blank or missing name yields no profile, so the validator skips that check.
 */
package org.solvatec.xml.validator.combined;

import org.solvatec.xml.validator.schematron.SchematronProfile;
import org.solvatec.xml.validator.xsd.XsdProfile;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 配置工厂
 * 通过传入规则文件名生成配置实例
 */
public class CombinedProfileFactory {
	
	private static final String DEFAULT_XSD_DIR = "/schema/multicacheschemas/";

	private static final String DEFAULT_SCHEMATRON_DIR = "/schematron/";
	
	private String xsdDir;
	
	private String schematronDir;
	
	public CombinedProfileFactory() {
		this(DEFAULT_XSD_DIR, DEFAULT_SCHEMATRON_DIR);
	}
	
	/**
	 * Directories are joined to file names by plain concatenation, so a directory given here needs
	 * its trailing slash, as the defaults have.
	 */
	public CombinedProfileFactory(String xsdDir, String schematronDir) {
		this.xsdDir = xsdDir;
		this.schematronDir = schematronDir;
	}
	
	/**
	 * 通过root元素名，xsd规则文件名，schematron文件名生产本配置
	 * @param rootElements
	 * 		根元素名
	 * @param xsdFileNames
	 * 		xsd文件名
	 * @param schematronFileNames
	 * 		schematron文件名
	 * @return
	 * 		配置实例
	 */
	public CombinedProfile createProfile(String[] rootElements, String[] xsdFileNames, String[] schematronFileNames) {
		Validate.notEmpty(rootElements);
		
		XsdProfile[] xsdProfiles = null;
		SchematronProfile[] schematronProfiles = null;
		// Both result arrays are sized to rootElements, not to the name arrays, so they stay
		// index-aligned with the roots: with default directories, roots {"A","B"} and xsdFileNames
		// {"a.xsd"} give [XsdProfile("/schema/multicacheschemas/a.xsd"), null].
		xsdProfiles = new XsdProfile[rootElements.length];
		
		for (int i=0; i<rootElements.length; i++) {
			// Names beyond rootElements.length are ignored, and a null array, a short array or a
			// blank name leaves the slot null.
			if (xsdFileNames != null && xsdFileNames.length > i && StringUtils.isNotBlank(xsdFileNames[i])) {
				String xsdFileName = xsdDir + xsdFileNames[i];
				xsdProfiles[i] = new XsdProfile(xsdFileName);
			}
		}
		
		schematronProfiles = new SchematronProfile[rootElements.length];
		
		for (int i=0; i<rootElements.length; i++) {
			if (schematronFileNames != null && schematronFileNames.length > i && StringUtils.isNotBlank(schematronFileNames[i])) {
				String schematronFileName = schematronDir + schematronFileNames[i];
				schematronProfiles[i] = new SchematronProfile(schematronFileName);
			}
		}
		
		return new CombinedProfile(rootElements, xsdProfiles, schematronProfiles);
	}

	/**
	 * 通过root元素名，xsd规则文件名，schematron文件名生产本配置
	 * @param rootElement
	 * 		根元素名
	 * @param xsdFileName
	 * 		xsd文件名
	 * @param schematronFileName
	 * 		schematron文件名
	 * @return
	 * 		配置实例
	 */
	public CombinedProfile createProfile(String rootElement, String xsdFileName, String schematronFileName) {
		Validate.notBlank(rootElement);
		
		XsdProfile xsdProfile = null;
		SchematronProfile schematronProfile = null;
		// A null or blank name leaves the profile null, which CombinedProfile then wraps as a
		// one-element array holding null.
		if (StringUtils.isNotBlank(xsdFileName)) {
			xsdFileName = xsdDir + xsdFileName;
			xsdProfile = new XsdProfile(xsdFileName);
		}

		if (StringUtils.isNotBlank(schematronFileName)) {
			schematronFileName = schematronDir + schematronFileName;
			schematronProfile = new SchematronProfile(schematronFileName);
		}
		
		return new CombinedProfile(rootElement, xsdProfile, schematronProfile);
	}
	
}
