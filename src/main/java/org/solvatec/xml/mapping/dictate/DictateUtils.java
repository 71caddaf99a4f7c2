/*
 * Turns an instruction string such as get(a).text() into Dictate objects, runs them with
 * DictateExecutor, and converts the outcome to a string.
 */
package org.solvatec.xml.mapping.dictate;

import java.util.ArrayList;
import java.util.List;

import org.solvatec.xml.XNode;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class DictateUtils {
	
	private static String[] DICTATE_PREFIXES = new String[] { 
		"get(",
		"gets(",
		"find(",
		"finds(",
		"child(",
		"childs(",
		"value(",
		"values(",
		"text(",
		"texts(",
		"childSimples(",
		"toNode("
	};
	
	/**
	 * 解析指令字符串为指令列表
	 * 
	 * @param expr 指令字符串
	 * @return 指令列表
	 */
	public static List<Dictate> parseDictates(String expr) {
		List<Dictate> dictates = new ArrayList<Dictate>();
		String str = expr;
		String dictatePrefix = null;
		// Each pass takes the earliest known prefix. Its parameter runs up to the next prefix, or
		// for the last step just past the final ')', and everything from the last ')' on is
		// dropped. Trace get(a).text(): get( at 0 leaves a).text(), and the next prefix sits at 3,
		// so param a) becomes a and text() remains. Then text( leaves ), pos becomes 1, the param
		// is empty and nothing remains. Text before the first prefix is ignored, and a null expr
		// yields an empty list.
		while ((dictatePrefix = searchString(str, DICTATE_PREFIXES)) != null) {
			str = StringUtils.substringAfter(str, dictatePrefix);
			int pos = StringUtils.indexOfAny(str, DICTATE_PREFIXES);
			if (pos == -1) {
				pos = StringUtils.lastIndexOf(str, ")") + 1; // 最后一个右括号之后
			}
			String dictateName = StringUtils.removeEnd(dictatePrefix, "(");
			String param = StringUtils.substring(str, 0, pos);
			param = StringUtils.substringBeforeLast(param, ")");
			str = StringUtils.substring(str, pos);
			dictates.add(new Dictate(dictateName, param));
		}	
		return dictates;
	}
	
	/**
	 * 遵循指令链执行上下文节点，返回指令执行结果
	 * 
	 * @param context 待执行指令上下文节点
	 * @param dictates 指令列表
	 * @return 指令执行结果
	 */
	public static Object executeDictates(XNode context, List<Dictate> dictates) {
		return executeDictates(context, dictates, false);
	}
	
	/**
	 * 遵循指令链执行上下文节点，返回指令执行结果
	 * 
	 * @param context 待执行指令上下文节点
	 * @param dictates 指令列表
	 * @param throwException 是否抛出异常
	 * @return 指令执行结果
	 */
	public static Object executeDictates(XNode context, List<Dictate> dictates, boolean throwException) {
		DictateExecutor executor = new DictateExecutor(context, dictates, throwException);
		return executor.execute();
	}
	
	/**
	 * 将{@link DictateExecutor#execute}的执行结果转换为字符串
	 * 
	 * @param result 指令执行结果
	 * @return 字符串
	 */
	public static String resultToString(Object result) {
		if (result instanceof XNode) {
			return ((XNode)result).toXml();
		} else {
			// ObjectUtils.toString gives an empty string for null, so a missing result prints as
			// empty.
			return ObjectUtils.toString(result);
		}
	}
	
	private static String searchString(String str, String ... searchStrs) {
        if (str == null || searchStrs == null) return null;
        // Returns the prefix found at the lowest index, or null when none occurs.
        int minPos = Integer.MAX_VALUE;
        String matchStr = null;
        for (String searchStr : searchStrs) {
        	if (StringUtils.isNotBlank(searchStr)) {
        		int pos = StringUtils.indexOf(str, searchStr);
        		if (pos > -1 && pos < minPos) {
        			minPos = pos;
        			matchStr = searchStr;
        		}
        	}
        }
        return matchStr;
	}
	
}
