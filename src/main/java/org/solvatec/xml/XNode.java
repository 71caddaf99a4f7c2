/*
 * Declares a node API that wraps a W3C DOM element, with chainable setters: name, append, insert,
 * remove, text, attr and namespace return an XNode, so calls like append(name).attr(k, v).text(t)
 * can be strung together. Nodes are looked up by child name, by name plus namespace URI, or by
 * XPath, and can be serialized or unwrapped to their Element.
 */
package org.solvatec.xml;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 自定义节点接口。自定义节点是对xml文档加入了更为高效操作方式封装的一种节点，其对原w3c dom document进行一一映射。
 */
public interface XNode {
    /////////////基础信息处理////////////////////
    String name();

    /**
     * Setter overload of name(); it returns an XNode so it can be chained.
     */
    XNode name(String name);

    XNode copy();

    /////////////子节点管理处理////////////////////

    /**
     * 判断当前节点是否为空节点，即没有子节点且文本内容为空。
     *
     * @return 当前节点是否为空节点。
     */
    boolean isEmpty();

    /**
     * 追加一个子节点到当前节点。
     *
     * @param name 子节点名称。
     * @return 追加的子节点。
     */
    XNode append(String name);

    /**
     * 追加一个子节点到当前节点。
     *
     * @param name         子节点名称。
     * @param namespaceURI 子节点的命名空间URI。
     * @return 追加的子节点。
     */
    XNode append(String name, String namespaceURI);

    /**
     * 将给定的节点追加到当前节点。注意，追加的始终是给定节点的新拷贝，而不是真实的给定节点本身。
     *
     * @param node 给定的节点。
     * @return 追加的新子节点。
     */
    XNode append(XNode node);

    /**
     * 如果没有给定名称与命名空间的子节点，则追加一个，否则直接返回该子节点。
     *
     * @param name         节点名称。
     * @param namespaceURI 节点的命名空间URI。
     * @return 新增或已有的子节点。
     */
    XNode appendIf(String name, String namespaceURI);

    /**
     * Name-only form of find-or-append, so calling it twice with the same name gives back the same
     * child instead of adding a second one.
     */
    XNode appendIf(String name);

    /**
     * 在给定的子节点之前插入一个新子节点。
     *
     * @param name  新子节点名称。
     * @param child 参考子节点。
     * @return 插入的新子节点。
     */
    XNode insert(String name, XNode child);

    XNode insert(String name, String namespaceURI, XNode child);

    /**
     * Same placement as the name-based insert, but it takes an existing node instead of a name.
     */
    XNode insert(XNode newNode, XNode child);

    XNode child(String name);

    XNode child(String name, String uri);

    List<XNode> childs();

    List<XNode> childs(String name);

    List<XNode> childs(String name, String uri);

    List<XNode> childSimples();

    List<XNode> childSimples(String name);

    XNode remove(String name);

    XNode remove(String name, String uri);

    XNode remove(XNode node);
    //////////////////////节点值管理处理////////////////////////////

    XNode text(String text);

    XNode text(String text, boolean useCDATA);

    String text();

    //////////////////////节点属性管理处理////////////////////////////
    XNode attr(String name, String value);

    XNode attr(String name, long value);

    XNode attr(String name, int value);

    XNode attr(String name, Object value);

    XNode attr(String name, String namespaceURI, Object value);

    String value(String name);

    int valueAsInt(String name);

    long valueAsLong(String name);

    boolean valueAsBoolean(String name);

    int valueAsInt(String name, int defaultValue);

    long valueAsLong(String name, long defaultValue);

    boolean valueAsBoolean(String name, boolean defaultValue);

    String value(String name, String namespaceURI);

    Map<String, String> values();

    //////////////////////节点名管理////////////////////////////////////
    String namespace();

    XNode namespace(String prefix, String namespaceURI);

    /**
     * XNodeContext extends the javax NamespaceContext, which is the type XPath uses to resolve
     * prefixes, and adds prefix registration and reset.
     */
    XNodeContext context();

    Element element();

    XNode get(String name);

    List<XNode> gets(String name);

    /**
     * find and finds take an XPath expression, whereas get, gets, child and childs take names.
     */
    XNode find(String xpath);

    List<XNode> finds(String xpath);

    String toXml();

    String toXml(String charset);

    XNode toNode(String name);
}
