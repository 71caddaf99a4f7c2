/*
 * Static entry points that map XML to a Map. Each call parses the input and the mapping XML into
 * XDoc objects, obtains a Mapping from the shared default mapper's MappingLoader, and hands both
 * to that mapper. The IgnorPropertyType variants differ only in calling
 * mapToObjectIgnorPropertyType. All static mapping calls share one MapXmlMapper instance, while
 * getMapXmlMapper builds separate ones.
 */
package org.solvatec.xml.mapping;

import java.util.Map;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XmlUtils;
import org.apache.commons.lang3.Validate;

/**
 * 
 * 调用指定解析规则映射XML到对象。
 * 
 * 
 */
public class XmlMapperUtils {
	/**
	 * Created once at class load and used by every static mapping method here, so its
	 * MappingLoader is shared across all callers.
	 */
	private static MapXmlMapper defaultMapXmlMapper= new MapXmlMapper();
	/**
	 * 依据指定解析规则映射XML到Map。
	 * 
	 * @param resource
	 * @param mappingResource
	 * @param mappingName
	 * @return
	 */
	public static MappingResult<Map<String,Object>> mapResourceToMap(String resource, String mappingResource, String mappingName)
	{
	 
			
		XDoc doc = XmlUtils.fromResource(resource);
		// Fails with a NullPointerException whose message names the resource when the input XML
		// cannot be obtained; the mapping is then looked up by resource and name through the
		// loader.
		Validate.notNull(doc, "待解析文件[%s]不存在。", resource);
		
		//默认映射器
		
		
		MappingLoader mappingLoader = defaultMapXmlMapper.getMappingLoader();
		Mapping mapping = mappingLoader.getMapping(mappingResource, mappingName);
		Validate.notNull(mapping, "规则文件["+ mappingResource +"]中规则集["+ mappingName +"]不存在。");
		
		return defaultMapXmlMapper.mapToObject(doc, mapping);
	}
	
	/**
	 * 依据指定解析规则映射XML到Map。
	 * 
	 * 映射模型根结点<mapping name="xxx" />的name请设置。
	 * 
	 * @param xml
	 * @param mappingXml
	 * @return
	 */	
	 
		public static MappingResult<Map<String, Object>> mapXmlToMap(String xml,
		      String mappingXml) {
		
		XDoc doc = XmlUtils.fromXml(xml);
		XDoc mappingDoc = XmlUtils.fromXml(mappingXml);
		
		// The name comes from the root mapping element's name attribute and is not checked for
		// blank here; a lookup that yields no mapping fails at the null check below.
		String mappingName = mappingDoc.child("mapping").value("name");
		
		//默认映射器
		MappingLoader mappingLoader = defaultMapXmlMapper.getMappingLoader();
		Mapping mapping =mappingLoader.getMapping(mappingDoc, mappingName);
		Validate.notNull(mapping, "规则集["+ mappingName +"]不存在。");
		
		return defaultMapXmlMapper.mapToObject(doc,mapping);
	}
	
	/**
	 * 依据指定解析规则映射XML到Map，忽略数据类型。
	 * 
	 * 映射模型根结点<mapping name="xxx" />的name请设置。
	 * @param xml
	 * @param mappingXml
	 * @return
	 */	
	 
		public static MappingResult<Map<String, Object>> mapXmlToMapIgnorPropertyType(String xml,
		      String mappingXml) {
		
		XDoc doc = XmlUtils.fromXml(xml);
		XDoc mappingDoc = XmlUtils.fromXml(mappingXml);
		
		// Same lookup as mapXmlToMap; only the final mapping call differs.
		String mappingName = mappingDoc.child("mapping").value("name");
		
		//默认映射器
		MappingLoader mappingLoader = defaultMapXmlMapper.getMappingLoader();
		Mapping mapping =mappingLoader.getMapping(mappingDoc, mappingName);
		Validate.notNull(mapping, "规则集["+ mappingName +"]不存在。");
		
		return defaultMapXmlMapper.mapToObjectIgnorPropertyType(doc,mapping);
	}

	/**
	 * 依据指定解析规则映射XML到Map。<br>
	 * 
	 * @param xml
	 * @param mappingXml
	 * @param mappingName
	 * @return
	 */	
	public static MappingResult<Map<String, Object>> mapXmlToMap(String xml,
	        String mappingXml, String mappingName) {
		
		XDoc doc = XmlUtils.fromXml(xml);
		XDoc mappingDoc = XmlUtils.fromXml(mappingXml);		
		
		//默认映射器
		MappingLoader mappingLoader = defaultMapXmlMapper.getMappingLoader();
		// Here the caller chooses which named mapping in the rule XML to use, instead of the
		// root's name.
		Mapping mapping =mappingLoader.getMapping(mappingDoc, mappingName);
		Validate.notNull(mapping, "规则集["+ mappingName +"]不存在。");
		
		return defaultMapXmlMapper.mapToObject(doc,mapping);
	}

	/**
	 * 依据指定解析规则映射XML到Map，忽略数据类型。<br>
	 * 
	 * @param xml
	 * @param mappingXml
	 * @param mappingName
	 * @return
	 */	
	public static MappingResult<Map<String, Object>> mapXmlToMapIgnorPropertyType(String xml,
	        String mappingXml, String mappingName) {
		
		XDoc doc = XmlUtils.fromXml(xml);
		XDoc mappingDoc = XmlUtils.fromXml(mappingXml);		
		
		//默认映射器
		MappingLoader mappingLoader = defaultMapXmlMapper.getMappingLoader();
		Mapping mapping =mappingLoader.getMapping(mappingDoc, mappingName);
		Validate.notNull(mapping, "规则集["+ mappingName +"]不存在。");
		
		return defaultMapXmlMapper.mapToObjectIgnorPropertyType(doc,mapping);
	}

	/**
	 * 依据指定解析规则映射。
	 * 
	 * @param doc
	 * @param mapping
	 * @return
	 */
	public static MappingResult<Map<String,Object>> mapXmlToMap(XDoc doc, Mapping mapping){
		
		// No validation: doc and mapping are passed straight to the default mapper.
		return defaultMapXmlMapper.mapToObject(doc,mapping);
	}

	/**
	 * 依据指定解析规则映射。
	 * 
	 * @param doc
	 * @param mapping
	 * @return
	 */
	public static MappingResult<Map<String,Object>> mapXmlToMapIgnorPropertyType(XDoc doc, Mapping mapping){
		
		return defaultMapXmlMapper.mapToObjectIgnorPropertyType(doc,mapping);
	}

	/**
	 * 按资源装载器生成
	 * @param resourceLoader
	 * @return
	 */
	public static MapXmlMapper getMapXmlMapper(ResourceLoader resourceLoader){
		// Returns a new mapper on each call, independent of the shared default one.
		return new MapXmlMapper(resourceLoader);
	}
	
	public static MapXmlMapper getMapXmlMapper(MappingLoader mappingLoader){
		return new MapXmlMapper(mappingLoader);
	}
}
