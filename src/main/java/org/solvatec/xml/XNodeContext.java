package org.solvatec.xml;

import javax.xml.namespace.NamespaceContext;

/**
 * Extends the JAXP NamespaceContext, so an instance can be passed to XPath.setNamespaceContext.
 */
public interface XNodeContext extends NamespaceContext {

    /**
     * 添加命名空间管理。
     *
     * @param prefix       命名空间前缀。
     * @param namespaceURI 命名空间。
     */
    void addNamespaceURI(String prefix, String namespaceURI);

    /**
     * 重设置命名空间管理。主要在XML文本重新初始化时使用。
     */
    void resetNamespaces();

}
