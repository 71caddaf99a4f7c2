/*
 * Maps XML into nested LinkedHashMaps. Class-named properties are built as Map properties, and
 * mapToObjectIgnorPropertyType runs with ignoreType on, so string values stay strings.
 */
package org.solvatec.xml.mapping;

import java.util.Map;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XNode;

/**
 * 将XML对象映射为Map对象，Map对象中的属性也都是Map对象。
 */
public class MapXmlMapper extends AbstractXmlMapper<Map<String,Object>>{

    public MapXmlMapper() {
        super();
    }

    public MapXmlMapper(String directory) {
        super(directory);
    }

    public MapXmlMapper(ResourceLoader resourceLoader) {
        super(resourceLoader);
    }

    public MapXmlMapper(MappingLoader mappingLoader) {
        super(mappingLoader);
    }
    
    public MappingResult<Map<String, Object>> mapToObjectIgnorPropertyType(XDoc doc,Mapping mapping) {
        return mapToObjectInternal(doc, mapping,true);
    }
    
    @Override
    protected void createBeanProperty(Object parent, XNode context, Mapping mapping, String className, boolean isElementMode) {
        // className is ignored; the property becomes a LinkedHashMap filled from the nested
        // mappings.
        this.createMapProperty(parent, context, mapping);
    }
    
}
