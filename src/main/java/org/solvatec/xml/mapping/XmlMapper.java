package org.solvatec.xml.mapping;

import org.solvatec.xml.XDoc;

/**
 * 领域XML对规则XML进行映射，未考虑命名空间的映射。
 * 
 * 规则模型关键信息：
 * 	映射类型
 * 	对象属性
 * 	表达式：优先用属性取值，并转换为相应类型
 * 	对象类型：复杂类型
 * 	嵌套映射：类型引用，指向外部
 * 	设定类型单值、多值
 * 
 * 注意：
 * 	映射类型与层次关系匹配
 * 
 *
 * @param <R>
 */
public  interface XmlMapper<R> {
	
	/**
	 * XmlMapperUtils takes the loader from here to resolve a Mapping before calling mapToObject.
	 */
	public MappingLoader getMappingLoader();
	
	/**
	 * XDoc转化为Object。
	 * 
	 * @param doc
	 * @param mapping
	 * @return
	 */
	public MappingResult<R> mapToObject(XDoc doc, Mapping mapping);
	
}
