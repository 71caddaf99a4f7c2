/*
 * Runs a chain of parsed instructions against an XNode, passing each step's result on as the
 * context for the next step. The current context decides which steps are allowed. A single node
 * accepts every Dictate name except texts, and a node list accepts only texts. Any other value,
 * such as a string from text or a map from texts, ends the chain with an exception if another step
 * follows. Each step delegates to one XNode method through a protected hook, so subclasses can
 * change how a single step behaves. The throwException flag is pushed onto the starting node when
 * the executor is built.
 */
package org.solvatec.xml.mapping.dictate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.solvatec.xml.XNode;
import org.solvatec.xml.impl.XNodeImpl;
import org.apache.commons.lang3.StringUtils;

/**
 * 指令执行器，初始的上下文必须为Node，最终执行结果可能是一个简单的对象（如String）或一个Node或一个Node数组
 * 
 * @see org.solvatec.xml.mapping.dictate.Dictate
 *
 */
public class DictateExecutor {
	
	private XNode initContext;
	
	private List<Dictate> dictates;
	
	private boolean throwException;
	
	public DictateExecutor(XNode initContext, List<Dictate> dictates, boolean throwException) {
		this.initContext = initContext;
		this.dictates = dictates;
		this.throwException = throwException;
		// 将异常处理方式设置到初始节点
		XNodeImpl node = (XNodeImpl)initContext;
		node.setThrowException(throwException);
	}

	/**
	 * 执行所有指令
	 * @return 最终执行结果，可能是一个简单的对象（如String）或一个Node或一个Node数组
	 */
	public Object execute() {
		Object context = initContext;
		// A null or empty list skips the loop, so the start node itself is returned.
		if (dictates != null && dictates.size() > 0) {
			for (Dictate dictate : dictates) {
				String dictateName = dictate.getName();
				String dictateParam = dictate.getParam();
				// 单节点指令的执行
				if (isNode(context)) {
					XNode node = (XNode)context;
					if (Dictate.NAME_GET.equals(dictateName)) {
						context = executeGet(node, dictateParam);	
					} else if (Dictate.NAME_CHILD.equals(dictateName)) {
						context = executeChild(node, dictateParam);	
					} else if (Dictate.NAME_FIND.equals(dictateName)) {
						context = executeFind(node, dictateParam);	
					} else if (Dictate.NAME_GETS.equals(dictateName)) {
						context = executeGets(node, dictateParam);	
					} else if (Dictate.NAME_FINDS.equals(dictateName)) {
						context = executeFinds(node, dictateParam);	
					} else if (Dictate.NAME_CHILDS.equals(dictateName)) {
						context = executeChilds(node, dictateParam);	
					} else if (Dictate.NAME_SIMPLE_CHILDS.equals(dictateName)) {
						// 上下文保持不变
					} else if (Dictate.NAME_VALUE.equals(dictateName)) {
						context = executeValue(node, dictateParam);	
					} else if (Dictate.NAME_VALUES.equals(dictateName)) {
						context = executeValues(node);	
					} else if (Dictate.NAME_TEXT.equals(dictateName)) {
						context = executeText(node);	
					} else if (Dictate.NAME_CHILDS_SIMPLE.equals(dictateName)) {
						context = executeChildSimples(node, dictateParam);	
					} else if (Dictate.NAME_TONODE.equals(dictateName)) {
						context = executeToNode(node, dictateParam);	
					} else {
						// Unknown names, and texts on a single node, stop the whole chain here.
						throw new RuntimeException("不支持的单节点指令" + dictate + "。");
					}
				// 多节点指令的执行
				} else if (isNodeList(context)) {
					List<XNode> nodes = (List<XNode>)context;
					if (Dictate.NAME_TEXTS.equals(dictateName)) {
						context = executeTexts(nodes);	
					} else {
						throw new RuntimeException("不支持的多节点指令" + dictate + "。");
					}
				} else {
					// Reached when an earlier step produced a plain value; for [get(a), text(),
					// get(b)] the third step lands here with the text string. A null context
					// throws NullPointerException from toString instead.
					throw new RuntimeException("context无法解析为Node或Node数组【" + context.toString() +"】。");
				}
				
			}
		}
		return context;
	}

	protected Object  executeText(XNode context) {
		return context.text();
	}
	
	protected Object executeTexts(List<XNode> context) {
		// LinkedHashMap keeps list order; when two nodes share a name, the later text replaces the
		// earlier one but the key keeps its first position.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (XNode node : context) {
			result.put(node.name(), node.text());
		}
		return result;
	}
	
	protected Object executeToNode(XNode context, String dictateParam) {
		return context.toNode(dictateParam);
	}

	protected Object executeValues(XNode context) {
		return context.values();
	}
	
	protected Object executeValue(XNode context, String dictateParam) {
		return context.value(dictateParam);
	}
	
	protected Object executeChilds(XNode context, String dictateParam) {
		// Blank means null, empty or whitespace only, so childs() and childs( ) both select the
		// no-argument form.
		if (StringUtils.isBlank(dictateParam) ) {
			return context.childs();
		} else {
			return context.childs(dictateParam);
		}
	}
	
	protected Object executeChildSimples(XNode context, String dictateParam) {
		if (StringUtils.isBlank(dictateParam) ) {
			return context.childSimples();
		} else {
			return context.childSimples(dictateParam);
		}
	}
	
	protected Object executeFinds(XNode context, String dictateParam) {
		return context.finds(dictateParam);
	}
	
	protected Object executeGets(XNode context, String dictateParam) {
		return context.gets(dictateParam);
	}


	protected Object executeFind(XNode context, String dictateParam) {
		return context.find(dictateParam);
	}


	protected Object executeChild(XNode context, String dictateParam) {
		return context.child(dictateParam);
	}

	protected Object executeGet(XNode context, String dictateParam) {
		return context.get(dictateParam);
	}	

	private static boolean isNode(Object context) {
		return context instanceof XNode;
	}
	
	private static boolean isNodeList(Object context) {
		// Only the first element is checked; the rest are assumed to be XNode. An empty list, such
		// as childs or finds matching nothing, counts as a node list.
		if (context instanceof List) {
			List nodes = (List)context;
			if (nodes.size() > 0) {
				Object node = nodes.get(0);
				return (node instanceof XNode);
			}
			return true;
		}
		return false;
	}

}
