/*
 * Holds one step of an instruction chain as a name and a raw parameter string, along with the name
 * constants that DictateExecutor compares against when choosing what each step does.
 */
package org.solvatec.xml.mapping.dictate;

/**
 * 指令节点
 * 
 *
 */
public class Dictate {
	public static final String NAME_GET = "get";
	
	public static final String NAME_GETS = "gets";
	
	public static final String NAME_FIND = "find";
	
	public static final String NAME_FINDS = "finds";
	
	/**
	 * 返回首个子节点
	 */
	public static final String NAME_CHILD = "child";
	
	/**
	 * 返回所有子节点
	 */
	public static final String NAME_CHILDS = "childs";

	/**
	 * DictateExecutor accepts this name on a single node and leaves the context as it was;
	 * DictateUtils has no matching prefix, so parsing never produces it.
	 */
	public static final String NAME_SIMPLE_CHILDS = "simpleChilds";

	public static final String NAME_VALUE = "value";

	/**
	 * 返回节点的值列表
	 */
	public static final String NAME_VALUES = "values";
	
	public static final String NAME_TEXT = "text";

	/**
	 * 返回节点列表中各节点名称与文本的映射
	 */
	public static final String NAME_TEXTS = "texts";

	/**
	 * 返回简单类型子节点列表
	 */
	public static final String NAME_CHILDS_SIMPLE = "childSimples";

	public static final String NAME_TONODE = "toNode";
		
	private String name;
	
	private String param;
	
	public Dictate() {
	}

	public Dictate(String name, String param) {
		this.name = name;
		this.param = param;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
	
	@Override
	public String toString() {
		// Renders as name(param), so name get with param a gives get(a); a null part prints as
		// null.
		return name + "(" + param + ")";
	}
	
}
