/*
 * Walks a tree of Mapping definitions over an XML document and builds a result that is either a
 * LinkedHashMap or a bean created from a class name. mapToObjectInternal creates the outer target
 * and narrows the document to the root mapping's node. It then passes each nested mapping to
 * createProperty, which picks a group, dynamic, map, list, simple or bean handler from the
 * mapping's type string; these handlers call createProperty again for their own nested mappings.
 * Each handler runs the mapping's dictates against a context node and writes the value with
 * Map.put or a bean property setter. Most property failures are added to the shared result through
 * prientError instead of being thrown, so mapping goes on. The fields result and ignoreType are
 * reset at the start of each mapping call and read by all the helpers.
 */
package org.solvatec.xml.mapping;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jodd.bean.BeanCopy;
import jodd.bean.BeanUtil;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.XNode;
import org.solvatec.xml.mapping.dictate.Dictate;
import org.solvatec.xml.mapping.dictate.DictateUtils;
import org.solvatec.xml.utils.ExDateUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML到各式对象的映射过程是一样的，所以统一在此处实现
 */
public abstract class AbstractXmlMapper<R> implements XmlMapper<R> {
    /**
     * Shared with subclasses; property errors are logged here at debug level only, besides being
     * collected in the result.
     */
    protected static Logger LOG = LoggerFactory.getLogger(AbstractXmlMapper.class);

    /**
     * 映射配置加载器，用来加载Mapping，抽象加载是为了缓存，提高映射效率
     */
    private MappingLoader mappingLoader;

    /**
     * 部分情况下，属性值统一定义为String类型，此时需要执行默认转换动作（Integer、Long、Date等）
     */
    protected boolean ignoreType;
    
    /**
     * 映射解析结果。
     */
    MappingResult<R> result;
    
    /**
     * Reads mappings through a CachedMappingLoader that uses its default classpath resource loader
     * and default cache timings.
     */
    public AbstractXmlMapper() {
        this.mappingLoader=new CachedMappingLoader();
    }

    /**
     * A blank path, a missing path or a path that is not a directory is rejected before a cached
     * loader reading mapping files from that directory is built.
     */
    public AbstractXmlMapper(String directory) {
        Validate.notBlank(directory, "directory不能为空。");
        File file = new File(directory);
        Validate.isTrue(file.exists(), "目录[" + directory + "]不存在。");//$NON-NLS-1$ //$NON-NLS-2$
        Validate.isTrue(file.isDirectory(), "路径[" + directory + "]不存在。");//$NON-NLS-1$ //$NON-NLS-2$
        this.mappingLoader = new CachedMappingLoader(new CachedMappingLoader.DirectoryResourceLoader(directory));
    }
    
    /**
     * The loader is used as given; a null one is rejected by Validate.notNull with a
     * NullPointerException.
     */
    public AbstractXmlMapper(MappingLoader mappingLoader) {
        Validate.notNull(mappingLoader);
        this.mappingLoader=mappingLoader;
    }
    
    /**
     * A null resourceLoader here still gives a working loader, because the CachedMappingLoader
     * constructor keeps its classpath default when the argument is null.
     */
    public AbstractXmlMapper(ResourceLoader resourceLoader) {
        this.mappingLoader=new CachedMappingLoader(resourceLoader);
    }
    
    @Override
    public MappingResult<R> mapToObject(XDoc doc,Mapping mapping) {
        // Type conversion is on: string values of Boolean, Integer, Long and Date mappings are
        // converted in getSimpleProperty.
        return mapToObjectInternal(doc, mapping,false);
    }
    
    @Override
    public MappingLoader getMappingLoader() {
        return mappingLoader;
    }
    
    public void setMappingLoader(MappingLoader mappingLoader) {
        Validate.notNull(mappingLoader);
        this.mappingLoader = mappingLoader;
    }

    protected MappingResult<R> mapToObjectInternal(XDoc doc, Mapping mapping, boolean ignorePropertyType) {
        // Both fields are set before anything else because every create and get method below reads
        // them, and prientError adds to this result.
        this.result = new MappingResult<R>();
        this.ignoreType = ignorePropertyType;
        // 生成最外层对象
        if (isMap(mapping.getType())) {
            Map<String,Object> mapTarget = new LinkedHashMap<String,Object>();
            // The unchecked casts to R hold only if the subclass's R fits what is built: a
            // LinkedHashMap for a Map mapping, otherwise an instance of the class named by the
            // type.
            result.setResult((R)mapTarget);
        }else{
			String className = mapping.getType();
			Object target = createBeanTarget(className);
	        result.setResult((R)target);
        }
        // Unlike the nested handlers, this lookup is not wrapped in a catch, so a root expression
        // that does not yield a single node throws IllegalArgumentException out of the mapping
        // call.
        XNode context = findNode(doc, mapping.getDictates());//开始时，Mapping的上下文，就是XML自身
        List<Mapping> nestMappings = mapping.getNestMappings();
        if (nestMappings != null && nestMappings.size() > 0) {
            for (Mapping nestMapping : nestMappings) {
                createProperty(result.getResult(), context, nestMapping);
            }
        }
        return result;
    }

    /**
     * 获取一个节点，此方法执行多个操作，是为了方便继承
     * @param context
     * @param dictates
     * @return
     */
    protected XNode findNode(XNode context, List<Dictate> dictates) {
        // An empty context is returned as is without running dictates, so an absent node travels
        // down as an empty node, which getElementAsMap and getElementAsBean then turn into null.
        if (!context.isEmpty()) {
            Object o = DictateUtils.executeDictates(context, dictates, true);
            if (o instanceof XNode) {
                return (XNode) o;
            } else {
                throw new IllegalArgumentException("期望返回一个节点，却取得了[" + o + "]。");
            }
        } else {
            return context;
        }
    }

    /**
     * 获取多个节点，此方法执行多个操作，是为了方便继承
     * @param context
     * @param dictates
     * @return
     */
    protected List<XNode> findNodes(XNode context, List<Dictate> dictates) {
        // A single node result is wrapped in a one-element list so callers can iterate. An empty
        // context gives null instead of an empty list, and callers treat null as no elements.
        if (!context.isEmpty()) {
            Object o = DictateUtils.executeDictates(context, dictates, true);
            if (o instanceof List) {
                return (List<XNode>) o;
            } else if (o instanceof XNode) {
                List<XNode> nodes = new ArrayList<XNode>(1);
                nodes.add((XNode) o);
                return nodes;
            } else {
                throw new IllegalArgumentException("期望返回多个节点，却取得了[" + o + "]。");
            }
        } else {
            return null;
        }
    }

    protected Object findValue(XNode context, List<Dictate> dictates) {
    	// Unlike findNode, neither the context's emptiness nor the result type is checked. The
    	// result may be a String, an XNode or another object, and getSimpleProperty sorts it out.
    	return DictateUtils.executeDictates(context, dictates, true);
    }

    /**
     * 创建对象属性，如果属性中定义类型中未定义集合或简单类型，则其类型为一个类的名字，所以要以此为上下文创建子属性。
     * @param parent
     * @param context
     * @param mapping
     */
    protected void createProperty(Object parent, XNode context, Mapping mapping) {
        // The order of the checks matters. MappingGroup, DynamicMapping and Map are exact names.
        // isList matches any type starting with List, such as List[Integer]. A null or blank type
        // counts as String through isString, and any other name is taken as a class name for
        // createBeanProperty.
        String type = mapping.getType();
        if (this.isMappingGroup(type)) {
            this.createMappingGroupProperties(parent, context, mapping);
        }else if(this.isDynamicMapping(type)){
            this.createDynamicProperties(parent,context,mapping);
        }else if (this.isMap(type)) {
            this.createMapProperty(parent, context, mapping);
        } else if (this.isList(type)) {
            this.createListProperty(parent, context, mapping);
        } else if (isSimple(type)) {
            this.createSimpleProperty(parent, context, mapping);
        } else {
            createBeanProperty(parent, context, mapping, type, false);
        }
    }

    /**
     * Subclasses decide how a property whose type is a class name is built; createProperty always
     * passes isElementMode as false.
     */
    protected abstract void createBeanProperty(Object parent, XNode context, Mapping mapping, String className, boolean isElementMode);

    /**
     * 由于Mapping经常是非框状结构(nest mapping是一个链表)，所以节点有时并不代表成一级属性。
     * 为了不影响原来的Mapping连接结构，需要在Mapping中标记一个转换属性，以便将多个子节点组成一个属性对象。
     * 这样的属性对象建议使用Map。
     * @param parent
     * @param context
     * @param mappingGroupMapping
     */
    protected void createMappingGroupProperties(Object parent, XNode context, Mapping mappingGroupMapping) {
        try {
            // If the dictates fail, the error is recorded and the incoming shared context is used
            // unchanged.
            context = findNode(context, mappingGroupMapping.getDictates());
        } catch (Exception e) {
            prientError(mappingGroupMapping, e);
        }
        // Group members are first built into a temporary map and then merged into the parent. A
        // group therefore adds several properties at the parent's own level instead of one nested
        // property, and nothing is merged when there are no nested mappings.
        if (context != null && context.isEmpty() == false) {
            LinkedHashMap<String, Object> target = createMapTarget();
            List<Mapping> nestMappings = mappingGroupMapping.getNestMappings();
            if (nestMappings != null) {
                for (Mapping nestMapping : nestMappings) {
                    this.createProperty(target, context, nestMapping);
                }
                // A Map parent receives every entry, null values included. A bean parent gets the
                // entries copied by property name with nulls skipped, so its fields keep their old
                // values where the group produced null.
                if(parent instanceof Map){
                    ((Map)parent).putAll(target);
                }else{
                    BeanCopy.beans(target, parent).ignoreNulls(true).copy();
                }
            }
        }
    }
    
    /**
     * Mapping经常是非框状结构(nest mapping是一个链表)，所以节点有时并不代表成一级属性。
     * 有时这一系列节点的内容可能是动态的，这此情况下需要将本次(以及之后的)节点组织成一级属性对象。
     * 此方法是为了处理此种情况而定义的。
     * 此方法的处理结果一般为一个Map，个别情况下也可能返回POJO。
     * @param parent 父对象
     * @param context 缓存节点上下文。此context有可能与mapping对应的节点不一致。
     * @param dynamicMapping
     */
    protected void createDynamicProperties(Object parent, XNode context, Mapping dynamicMapping) {
        try {
            // The value comes from this mapping's dictates run against the shared context without
            // narrowing it first. A Map value is merged into a Map parent; anything else is
            // bean-copied, nulls included. Any failure, including one during the copy, is recorded
            // instead of thrown.
            Object value = this.getSimpleProperty(context, dynamicMapping);
            if(parent instanceof Map && value instanceof Map){
                ((Map)parent).putAll((Map)value);
            }else{
                BeanCopy.beans(value, parent).copy();
            }
        } catch (Exception e) {
            prientError(dynamicMapping, e);
        }
    }
    
    /**
     * 创建一般对象的属性
     * @param parent
     * @param context 共享上下文，此上下文有可能与mapping对应的节点不一致。
     * @param mapPropertyMapping
     */
    protected void createMapProperty(Object parent, XNode context, Mapping mapPropertyMapping) {
        try {
            // A failed lookup is recorded and leaves the shared context in place, so the map is
            // then built from the parent's node.
            context = findNode(context, mapPropertyMapping.getDictates());
        } catch (Exception e) {
            prientError(mapPropertyMapping, e);
        }
        // The property is always written, with null when the node is empty, and replaces any
        // earlier value under the same key. The silent bean setter drops setter errors instead of
        // throwing them.
        if (parent instanceof Map) {
            ((Map) parent).put(mapPropertyMapping.getProperty(), this.getElementAsMap(context, mapPropertyMapping));
        } else {
            BeanUtil.silent.setProperty(parent, mapPropertyMapping.getProperty(),this.getElementAsMap(context, mapPropertyMapping));
        }
    }

    /**
     * 将context节点内的Mapping映射内容映射为Map对象
     * @param context
     * @param mapPropertyMapping
     * @return
     */
    protected Map<String, Object> getElementAsMap(XNode context, Mapping mapPropertyMapping) {
        if (context.isEmpty()) {
            return null;
        }
        // Each nested mapping writes its entries into a new LinkedHashMap, so entry order follows
        // the nested mappings. With no nested mappings the result is an empty map, not null.
        LinkedHashMap<String, Object> target = createMapTarget();
        List<Mapping> nestMappings = mapPropertyMapping.getNestMappings();
        if (nestMappings != null) {
            for (Mapping nestMapping : nestMappings) {
                this.createProperty(target, context, nestMapping);
            }
        }
        return target;
    }

    /**
     * 将context节点内的Mapping映射内容映射为Bean对象
     * @param context
     * @param beanMapping
     * @return
     */
    protected <T> T getElementAsBean(XNode context, Mapping beanMapping,String elementType) {
        if (context.isEmpty()) {
            return null;
        }
        // elementType is the class to create. It can differ from beanMapping's own type, as with
        // the element class taken from a List[...] mapping.
        T target = createBeanTarget(elementType);
        List<Mapping> nestMappings = beanMapping.getNestMappings();
        if (nestMappings != null) {
            for (Mapping nestMapping : nestMappings) {
                createProperty(target, context, nestMapping);
            }
        }
        return target;
    }

    /**
     * 创建一个Map对象
     * @return
     */
    protected LinkedHashMap<String, Object> createMapTarget() {
        // All Map values and group buffers are created here; LinkedHashMap keeps insertion order.
        return new LinkedHashMap<String, Object>();
    }

    /**
     * 根据类名构建对象
     * @param className
     * @return
     */
    protected <T> T createBeanTarget(String className) {
        try {
            // The class needs an accessible no-argument constructor. Any failure, such as an
            // unknown class name, is printed and rethrown as RuntimeException, which travels up
            // until a caller that catches Exception, such as createListProperty, records it.
            return (T) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    protected String getElementType(String type){
        // Takes the text between the first '[' and the next ']', so List[Integer] gives Integer. A
        // plain List has no '[', which gives an empty string, and isString treats that as String,
        // so each matched node becomes a String element.
        String elementType=StringUtils.substringAfter(type, "[");
        elementType = StringUtils.substringBefore(elementType, "]");
        return elementType;
    }

    /**
     * 创建List属性
     * @param parent 父对象，如果该对象是List则直接添加，如果不是则生成属性
     * @param context 共享的上下文
     * @param listPropertyMapping 表示List属性的Mapping，其类型为List，其子Mappings为List的元素
     */
    protected void createListProperty(Object parent, XNode context, Mapping listPropertyMapping) {
        String elementType = this.getElementType(listPropertyMapping.getType());
        try {
        	List<XNode> nodes=this.findNodes(context, listPropertyMapping.getDictates());
	        // When no node matches, nothing is written, so the parent property stays unset instead
	        // of becoming an empty list.
	        if (nodes != null && nodes.size() >0) {
	            List<Object> values = new ArrayList<Object>();
	            for(XNode elementNode:nodes){
	            	// Each matched node becomes the context of one element, and the element is
	            	// built from the list mapping's nested mappings; a simple element from the first.
	            	this.createListPropertyElement(values,context, listPropertyMapping, elementType,elementNode);
	            }
	            if (parent instanceof Map) {
	                ((Map) parent).put(listPropertyMapping.getProperty(), values);
	            } else {
	                BeanUtil.silent.setProperty(parent, listPropertyMapping.getProperty(),values);
	            }
	        }
        }catch (Exception e) {
            // An exception leaving any element drops the whole list and records one error for the
            // list mapping.
            prientError(listPropertyMapping, e);
        }
    }

    /**
     * 添加List元素
     * @param parent 父对象，该父对象的类型应为List或其子类。其元素添加至该父对象内
     * @param context 共享的上下文
     * @param listPropertyMapping 表示List属性的Mapping，其类型为List，其子Mappings为List的元素
     * @param elementType 元素的类型
     * @param elementContext 元素映射用的上下文
     */
    @SuppressWarnings("unchecked")
    protected void createListPropertyElement(List parent, XNode context,Mapping listPropertyMapping, String elementType,XNode elementContext) {
    	Object value = null;
		// For Map and bean elements, the list mapping's own nested mappings describe each
		// element's fields and are run against that element's node.
		if (isMap(elementType)) {
			value = this.getElementAsMap(elementContext, listPropertyMapping);
		}  else if(isMappingGroup(elementType)){
			throw new RuntimeException("List映射的元素不能是MappingGroup");
		} else if (isSimple(elementType)) {
			// A copy of the child mapping takes the element type, e.g. Integer from List[Integer].
			Mapping elementMapping = new Mapping();
			// A list of simple elements needs at least one nested mapping; only the first one is
			// used, and its dictates pick the value inside each element node.
			MappingParser.cloneMapping(elementMapping, listPropertyMapping.getNestMappings().get(0));
			elementMapping.setType(elementType);
            value = this.getSimpleProperty(elementContext, elementMapping);
        } else if (isList(elementType)) {//此方法语义复杂，不建议使用List嵌套List的方法。
        	// For nested lists, each nested mapping of this list is itself a list mapping. The
        	// elements it finds under this node are appended to one flat list, which becomes a
        	// single element here.
        	value = this.getElementasList(elementContext, listPropertyMapping);
		} else {
        	value = this.getElementAsBean(elementContext,listPropertyMapping,elementType);
        }
        // Null values, such as those from empty element nodes, are skipped, so the list can be
        // shorter than the number of matched nodes.
        if (value != null) {
            parent.add(value);
        }
	}

    /**
	 * 创建简单属性
	 * 
	 * @param parent
	 * @param context
	 * @param propertyMapping
	 */
	protected void createSimpleProperty(Object parent,XNode context, Mapping propertyMapping) {
		try {
			// Conversion errors are recorded inside getSimpleProperty and leave the raw string as
			// the value, so the property is still written.
			Object value = this.getSimpleProperty(context, propertyMapping);
			if (parent instanceof Map) {
				((Map) parent).put(propertyMapping.getProperty(), value);
			} else {
				BeanUtil.silent.setProperty(parent, propertyMapping.getProperty(), value);
			}
		} catch (Exception e) {
			prientError(propertyMapping, e);
		}
	}
    
    /**
     * 将元素解析到List中
     * @param context
     * @param listPropertyMapping
     */
    protected List<Object> getElementasList(XNode context, Mapping listPropertyMapping) {
        // Each nested mapping is treated as a list of its own. Its element type comes from its own
        // List[...] type, and its matches under this node become elements appended in order.
        if (context.isEmpty()) {
            return null;
        }else{
            List<Object> datas=new ArrayList<Object>();             
            List<Mapping> nestMappings = listPropertyMapping.getNestMappings();
            if(nestMappings!=null){
            	for(Mapping nestMapping:nestMappings){
        			String elementType = getElementType(nestMapping.getType());
            		List<XNode> nodes=this.findNodes(context, nestMapping.getDictates());
            		if (nodes != null && nodes.size() >0) {
	        			for(XNode elementNode:nodes){
	        				this.createListPropertyElement(datas, context, nestMapping, elementType, elementNode);
	        			}
            		}
            	}
            }
            return datas;
        }
    }

    /**
     * 获取简单类型的属性值
     * @param context
     * @param propertyMapping
     * @return
     */
    protected Object getSimpleProperty(XNode context, Mapping propertyMapping) {
        // Only String values are converted, and only while ignoreType is off. For example, type
        // Integer turns "42" into 42, and Boolean uses BooleanUtils.toBoolean, so "true", "yes" or
        // "on" give true and unrecognized text gives false.
        Object value = this.findValue(context, propertyMapping.getDictates());
        if (value instanceof String) {
            if (!ignoreType) {
                String type = propertyMapping.getType();
                try {
                    if (isBoolean(type)) {
                        value = BooleanUtils.toBoolean(ObjectUtils.toString(value));
                    } else if (isInteger(type)) {
                        value = Integer.parseInt(ObjectUtils.toString(value));
                    } else if (isLong(type)) {
                        value = Long.parseLong(ObjectUtils.toString(value));
                    } else if (isDate(type)) {
                        value = ExDateUtils.parseText(ObjectUtils.toString(value));
                    }
                } catch (Exception e) {
                    // A parse failure, such as "abc" for an Integer, is recorded and the original
                    // string is kept as the value.
                    prientError(propertyMapping, e);
                }
            }
        }else if (value instanceof XNode) {// 如果返回值为节点，默认返回此节点的xml字符串
        	XNode node = (XNode) value;
        	// An empty node is returned as the node itself and is not turned into text.
        	if ( !node.isEmpty()) {
        		value = node.toXml();
        	}
		}  
        return value;
    }

    /**
     * 判断类型是否为简单类型
     * @param type
     * @return
     */
    protected boolean isSimple(String type) {
        // Map, List, group, dynamic and class-name types are not simple; String here also covers
        // null and blank types through isString.
        if (this.isBoolean(type)) {
            return true;
        } else if (this.isInteger(type)) {
            return true;
        } else if (this.isLong(type)) {
            return true;
        } else if (this.isDate(type)) {
            return true;
        } else if (this.isString(type)) {
            return true;
        }

        return false;
    }

    protected boolean isString(String type) {
        if ("String".equals(type)) {//$NON-NLS-1$
            return true;
        }
        // A null or blank type counts as String, which makes String the default for mappings
        // without a type.
        if (StringUtils.isBlank(type)) {
            return true;
        }
        return false;
    }

    /**
     * 将解析属性时出现的错误保存到结果中
     * @param propertyMapping 导致错误的映射
     * @param e 错误
     */
    protected void prientError(Mapping propertyMapping, Exception e) {
        // Needs result to exist, so it only works during a mapping call, after mapToObjectInternal
        // has created the result; the error's middle argument is always null here.
        String property = propertyMapping.getProperty();
        String expr = propertyMapping.getExpr();
        String errorMessage = "在解析属性[" + property + "=>" + expr + "]出现错误：" + ExceptionUtils.getMessage(e);//$NON-NLS-2$
        MappingResult.MappingError error = new MappingResult.MappingError(property, null, errorMessage);
        result.getErrors().add(error);
        LOG.debug(errorMessage, e);
    }

    protected boolean isDate(String type) {
        return Mapping.TYPE_DATE.equals(type);
    }

    protected boolean isLong(String type) {
        return Mapping.TYPE_LONG.equals(type);
    }

    protected boolean isInteger(String type) {
        return Mapping.TYPE_INTEGER.equals(type);
    }

    protected boolean isBoolean(String type) {
        return Mapping.TYPE_BOOLEAN.equals(type);
    }

    protected boolean isList(String type) {
        // A prefix match, so List, List[Type] and any other type name starting with List all count
        // as lists; a null type gives false.
        return StringUtils.startsWith(type, Mapping.TYPE_LIST);
    }

    protected boolean isMap(String type) {
        return Mapping.TYPE_MAP.equals(type);
    }

    protected boolean isMappingGroup(String type){
        return Mapping.TYPE_MAPPING_GROUP.equals(type);
    }
    
    protected boolean isDynamicMapping(String type){
        return Mapping.TYPE_DYNAMIC_MAPPING.equals(type);
    }
    
}
