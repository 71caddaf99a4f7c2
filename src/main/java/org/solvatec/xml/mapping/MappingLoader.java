/*
 * Gets mappings either parsed from an XDoc or looked up by resource name, and exposes the
 * ResourceLoader it uses.
 */
package org.solvatec.xml.mapping;

import org.solvatec.xml.XDoc;

public interface MappingLoader {

    public Mapping getMapping(XDoc mappingDoc, String mappingName);

    public Mapping getMapping(XDoc mappingDoc);

    public Mapping getMapping(String resource);

    public Mapping getMapping(String resource, String mappingName);

    public ResourceLoader getResourceLoader();

}
