/*
 * Holds one node of a mapping tree: a name, an expression whose parsed dictates find values in
 * XML, a target property name, a type string that chooses how the mapper builds the value, and
 * nested child mappings. The setters ignore null or blank input, so a set value cannot be cleared
 * through them, and property starts as an empty string. Dictates are parsed from expr on first use
 * and then reused.
 */
package org.solvatec.xml.mapping;

import java.util.List;

import org.solvatec.xml.mapping.dictate.Dictate;
import org.solvatec.xml.mapping.dictate.DictateUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>Mapping相当于Decorate+Mapping。</p>
 * Mapping里一个节点，表达为一个复杂的json对象<br/>
 */
public class Mapping {
    /**
     * The mappers compare these type names exactly, except List, which is matched as a prefix so
     * that List[Type] can name the element type.
     */
    public static final String TYPE_MAP = "Map";
    public static final String TYPE_LIST = "List";
    public static final String TYPE_BOOLEAN = "Boolean";
    public static final String TYPE_STRING = "String";
    public static final String TYPE_INTEGER = "Integer";
    public static final String TYPE_LONG = "Long";
    public static final String TYPE_DATE = "Date";
    public static final String TYPE_MAPPING_GROUP="MappingGroup";
    public static final String TYPE_DYNAMIC_MAPPING="DynamicMapping";
    
    /**
     * Mapping的名字，用户可以像用程序中的方法名一样通过这个名字引用一个Mapping
     * 某些情况下，多个Mapping的名字也是可以相同的，这样做的话是为了减少Mapping的使用种类。
     */
    private String name;
    
    /**
     * Mapping节点所对应的表达式，可以附带描述，通过后面加注的形式
     */
    private String expr;

    /**
     * 由表达式解析得到的命令，这些命令用于在上下文中创建子属性
     */
    private volatile List<Dictate> dictates;
    
    /**
     * 属性的名称，该属性只有作为Bean属性或Key属性的Mapping有，如果属性为一个List的一个元素中的一个属性，
     * 则该属性中有一个命令为 &#63; 。
     * 如果该属性为属性配置，应为其赋值
     */
    private String property="";

    /**
     * 表示属性的类型，默认为String，其值可以为Map、List、String等或一个完整的类名。<br/>
     * <ul>
     * <li>属性类型为Map时，属性值为Map的一个实例，该Map实例以该节点为基础通过子节点通过child表达式执行复杂的查询，并填充后获得。</li>
     * <li>属性类型为类名时，属性值为一个业务对象，
     * 该对象的实例以该节点为基础通过子节点通过child表达式执行复杂的查询，并填充后获得。</li>
     * <li>属性类型为List时，属性值为一个List List类型的属性有一个Element属性用来标识元素的结构。
     * List类型元素中的结构与属性存,以该节点为基础通过child表达式执行复杂的查询,查到若干节点，每个节点
     * 生相似，实际使用中可以只创建一个ListElement父节点，而不是所有节点，也可以为每个元素都创建一个该父节
     * 点，以方便分段描述。</li>
     * <li>属性类型为String时，属性值以该节点为基础通过child表达式执行复杂的查询，并填充后获得。</li>
     * </ul>
     */
    private String type;
    
    /**
     * Mapping的继承属性，对于一个Mapping，可以使用这个属性将另一个Mapping定义中的所有子属性继承到该Mapping下，
     * 这样能够减少一些Mapping的配置。
     * 继承属性的值配置为类似于表达式的绝对路径方式与相对路径方式，绝对路径就是从Mapping的根属性向后索引，相对
     * 路径是从继承属性所在的Mapping属性向选索引。
     * 继承属性也可以配置为当前元素的引用还可以配置为当前对象的某个属性的引用。
     */
    private String inherit;
    
    /**
     * type=Bean时，可以使用此属性指定该映射对应的类名字。
     */
    private String target;

    /**
     * 子元素Mapping列表
     */
    private List<Mapping> nestMappings;
    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		if(StringUtils.isNotBlank(name)){
			this.name = name;
		}
	}
	
	public String getExpr(){
		return expr;
	}
	
    public void setExpr(String expr) {
        if(StringUtils.isNotBlank(expr)){
            this.expr = expr;
        }
    }

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		if(StringUtils.isNotBlank(property)){
			this.property = property;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		if(StringUtils.isNotBlank(type)){
			this.type = type;
		}
	}

	public String getInherit() {
		return inherit;
	}

	public void setInherit(String inherit) {
		if(StringUtils.isNotBlank(inherit)){
			this.inherit = inherit;
		}
	}

	public List<Mapping> getNestMappings() {
		return nestMappings;
	}

	/**
	 * A null list is ignored, so getNestMappings returns null until a list is set, and the mappers
	 * check for that.
	 */
	public void setNestMappings(List<Mapping> nestMappings) {
		if(nestMappings!=null){
			this.nestMappings = nestMappings;
		}
	}

	public List<Dictate> getDictates() {
        // With double-checked locking on the volatile field, the first caller parses expr and
        // later callers reuse the list; a later setExpr does not reset the parsed dictates.
        if(dictates==null){
            synchronized (this) {
                if(dictates==null){
                    dictates = DictateUtils.parseDictates(expr);
                }
            }
        }
		return dictates;
	}

}
