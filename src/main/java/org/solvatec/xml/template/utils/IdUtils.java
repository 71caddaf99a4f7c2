package org.solvatec.xml.template.utils;

import org.apache.commons.lang3.StringUtils;

public abstract class IdUtils {
	private static final String SEP = "@";
	/**
	 * 构造用@分开的标识符。<br>
	 * 在HL7中，标示符的存在是如下结构：<br>
	 * <pre>
	 * extension@root
	 * </pre>
	 * 在此就直接构造出此结构的唯一标示符
	 * 
	 * @param root
	 *            标示符的根
	 * @param extension
	 *            标识符的标示扩充纸
	 * @return 构造后的Id
	 */
	public static String asString(String root, String extension) {
		// A null part becomes empty: asString(null, "e1") gives "e1@".
		return StringUtils.defaultString(extension) + SEP + StringUtils.defaultString(root);
	}

    /**
     * 返回ID的根
     * @param idAsString
     * @return
     */
    public static String root(String idAsString) {
        return StringUtils.substringAfter(idAsString, SEP);
    }

    /**
     * 返回ID的属性值
     * @param idAsString
     * @return
     */
    public static String extension(String idAsString){
        return  StringUtils.substringBefore(idAsString, SEP);
    }
}
