/*
 * Builds Mapping trees from mapping XML documents. A mapping element is located by its name
 * attribute and turned into a Mapping in one of two ways: it copies a referenced mapping (ref), or
 * it copies an inherited mapping (inherit) and then applies the element's own attributes and child
 * mapping elements. The target of a ref or inherit is parsed recursively, loaded through the
 * ResourceLoader when the key names another resource and taken from the same document otherwise.
 * Nothing is cached, so a shared target is parsed again on each use.
 */
package org.solvatec.xml.mapping;

import java.util.ArrayList;
import java.util.List;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XNode;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public abstract class MappingParser {

	/**
	 * Separates the resource from the mapping name in ref and inherit keys, as in resource::name.
	 */
	public static final String SEP = "::";

	
	public static Mapping parseMapping(String resource, String mappingName, ResourceLoader resourceLoader){
		XDoc mappingDoc = resourceLoader.load(resource);
		
		return parseMapping(mappingDoc, mappingName, resourceLoader);
	}
	
	public static Mapping parseMapping(String resource,ResourceLoader resourceLoader){
		XDoc mappingDoc = resourceLoader.load(resource);
		
		return parseMapping(mappingDoc, resourceLoader);
	}
	
	/**
	 * 根结点mapping节点必须设置name属性。
	 * 成功解析映射节点。
	 * 
	 * @param mappingDoc
	 * @return
	 */
	public static Mapping parseMapping(XDoc mappingDoc, ResourceLoader resourceLoader){
		
		Validate.notNull(mappingDoc);
		
		// The root's name attribute only chooses which element to parse; that element is then
		// found again by name through XPath.
		XNode node = mappingDoc.get("mapping");
		String mappingName = node.value("name");
		Validate.notBlank(mappingName, "根mapping必须设置name属性。");
		
		return parseMapping(mappingDoc, mappingName, resourceLoader);
	}
	
	/**
	 * 解析指定mapping名称节点。
	 * 成功解析映射节点。
	 * 
	 * @param mappingDoc
	 * @param mappingName
	 * @return
	 */
	public static Mapping parseMapping(XDoc mappingDoc, String mappingName, ResourceLoader resourceLoader){
		
		Validate.notNull(mappingDoc);
		
		// An empty node means no element carries this name, which is reported as a
		// RuntimeException naming it.
		XNode node = findMappingNode(mappingDoc, mappingName);
		if(!node.isEmpty()){
			return parseMapping(mappingDoc,node,resourceLoader);
		}
		else{
			throw new RuntimeException("名称为[" + mappingName + "]的mapping节点不存在。");
		}
	}
	
	/**
	 * 解析mapping节点。
	 * 根据ref属性,inherit属性确定节点类型，并成功解析节点。
	 * 
	 * @param mappingDoc
	 * @param mappingNode
	 * @return
	 */
	private static Mapping parseMapping(XDoc mappingDoc, XNode mappingNode, ResourceLoader resourceLoader) {
		
		String ref = mappingNode.value("ref");
		
		Mapping mapping = null;
		// A ref takes precedence: when ref is set, this node's inherit, name, expr and type
		// attributes and its child mapping elements are all ignored.
		if(StringUtils.isBlank(ref)){
			String inherit = mappingNode.value("inherit");
			if(StringUtils.isNotBlank(inherit)){
				// For example, inherit="base.xml::order" loads base.xml and parses its order
				// mapping, while inherit="order" parses order from this same document.
				String inheritMappingResource = getResource(inherit);
				String inheritMappingName = getMappingName(inherit);
				XDoc inheritMappingDoc = null;
				if(StringUtils.isNotBlank(inheritMappingResource)){
					inheritMappingDoc = resourceLoader.load(inheritMappingResource);
				}
				else{
					inheritMappingDoc = mappingDoc;
				}
				
				mapping = createInheritMapping(mappingDoc, inheritMappingDoc, inheritMappingName, resourceLoader);
			}
			else{
				mapping = new Mapping();
			}

			// These setters run after the inherited copy, so type, property and expr are set from
			// this node's attributes over the inherited values.
			mapping.setInherit(inherit);
			mapping.setName(mappingNode.value("name"));
			mapping.setProperty(mappingNode.value("property"));
			mapping.setExpr(mappingNode.value("expr"));
			mapping.setType(mappingNode.value("type"));
			

			// Children are parsed against this document, so their keys without a resource part
			// resolve here even when this node inherits from another file. Own children are
			// appended after any copied ones, which sit in a fresh list and so leave the inherited
			// source unchanged.
			List<XNode> nestMappingNodes = mappingNode.childs("mapping");
			List<Mapping> nestMappings = parseMappings(mappingDoc, nestMappingNodes, resourceLoader);
			if(nestMappings != null && nestMappings.size() >0){
				List<Mapping> existNestMappings = mapping.getNestMappings();
				if(existNestMappings != null){
					existNestMappings.addAll(nestMappings);
				}
				else{
					mapping.setNestMappings(nestMappings);
				}
			}
		}
		else{
			String refMappingResource = getResource(ref);
			String refMappingName = getMappingName(ref);
			XDoc refMappingDoc = null;
			if(StringUtils.isNotBlank(refMappingResource)){
				refMappingDoc = resourceLoader.load(refMappingResource);
			}
			else{
				refMappingDoc = mappingDoc;
			}
			
			// The copy does not set a name, and none is set here.
			mapping = createRefMapping(mappingDoc, refMappingDoc, refMappingName, resourceLoader);
			mapping.setProperty(mappingNode.value("property"));// property属性依据当前结点设置，其余属性取自引用映射。
		}
		
		return mapping;
	}

	/**
	 * 依次解析子mapping。
	 * 
	 * @param mappingDoc
	 * @param mappingNodes
	 * @return
	 */
	private static List<Mapping> parseMappings(XDoc mappingDoc, List<XNode> mappingNodes, ResourceLoader resourceLoader) {
		
		// Returns null rather than an empty list when there are no child nodes, and the caller
		// checks for that before merging.
		if(mappingNodes != null && mappingNodes.size() >0){
			List<Mapping> mappings = new ArrayList<>(mappingNodes.size());
			for(XNode mappingNode : mappingNodes){
				Mapping mapping = parseMapping(mappingDoc, mappingNode, resourceLoader);
				if(mapping != null){
					mappings.add(mapping);
				}
			}
			
			return mappings;
		}
		else{
			return null;
		}
	}

	/**
	 * 新建继承mapping。
	 * 
	 * @param mappingDoc
	 * @param inheritMappingDoc
	 * @param inheritMappingName
	 * @return
	 */
	protected static Mapping createInheritMapping(XDoc mappingDoc, XDoc inheritMappingDoc, String inheritMappingName, ResourceLoader resourceLoader) {
		//递归创建
		Mapping inheritMapping = parseMapping(inheritMappingDoc, inheritMappingName, resourceLoader);
		Validate.notNull(inheritMapping);
		
		Mapping mapping = new Mapping();
		cloneMapping(mapping,inheritMapping);

		return mapping;
	}

	/**
	 * 新建引用mapping。
	 * 
	 * @param mappingDoc
	 * @param refMappingDoc
	 * @param refMappingName
	 * @return
	 */
	protected static Mapping createRefMapping(XDoc mappingDoc, XDoc refMappingDoc, String refMappingName, ResourceLoader resourceLoader) {
		//递归创建
		Mapping sourceMapping = parseMapping(refMappingDoc, refMappingName, resourceLoader);
		Mapping targetMapping = new Mapping();
		cloneMapping(targetMapping, sourceMapping);
		
		return targetMapping;
	}

	/**
	 * 从源映射深拷贝相关属性，注意不包括名称属性。
	 * 
	 * @param targetMapping
	 * @param sourceMapping
	 */
	static void cloneMapping(Mapping targetMapping, Mapping sourceMapping){
		// Copies type, property and expr and deep-copies the nested tree; name and inherit are not
		// copied at any level, so nested copies carry no name from their source.
		targetMapping.setType(sourceMapping.getType());
		targetMapping.setProperty(sourceMapping.getProperty());
		targetMapping.setExpr(sourceMapping.getExpr());
		cloneNestMapping(targetMapping, sourceMapping.getNestMappings());
	}
	
	/**
	 * 根据名称查找映射节点。
	 * 本方法不考虑多个同名映射情形。
	 * 
	 * @param mappingDoc
	 * @param mappingName
	 * @return
	 */
	static XNode findMappingNode(XDoc mappingDoc, String mappingName){
		
		//匹配任意命名空间前缀，名称中的单引号按XPath字符串字面量规则转义
		String xpath = "//*:mapping[@name='"+ StringUtils.replace(mappingName, "'", "''") +"']";
		XNode node = mappingDoc.find(xpath);
		
		return node;
	}
	
	/**
	 * 从源映射深拷贝嵌套相关属性，注意不包括名称属性。
	 * 
	 * @param targetMapping
	 * @param sourceNestMappings
	 */
	static void cloneNestMapping(Mapping targetMapping,List<Mapping> sourceNestMappings){
		// A null source list leaves the target's nested mappings untouched; otherwise each nested
		// mapping is copied recursively through cloneMapping into a new list.
		if(sourceNestMappings == null){
			return;
		}
		List<Mapping> targetNestMappings = new ArrayList<Mapping>();
		for(Mapping sourceNestMapping: sourceNestMappings){
			Mapping targetNestMapping = new Mapping();
			cloneMapping(targetNestMapping,sourceNestMapping);
			targetNestMappings.add(targetNestMapping);
		}
		
		targetMapping.setNestMappings(targetNestMappings);
	}
	
	static String getResource(String key){
		// Splits at the first separator: "a.xml::b::c" gives resource "a.xml" and name "b::c",
		// "::x" gives a blank resource, which callers treat as the current document, and a key
		// without a separator has a null resource.
		if(StringUtils.contains(key, SEP)){
			return StringUtils.substringBefore(key, SEP);		
		}
		else{
			return null;
		}
	}
	
	static String getMappingName(String key){
		if(StringUtils.contains(key, SEP)){
			return StringUtils.substringAfter(key, SEP);
		}
		else{
			return key;
		}
	}
}
