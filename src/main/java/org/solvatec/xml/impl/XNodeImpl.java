/*
 * Wraps a W3C DOM Element in a fluent XNode API for navigating, editing, reading attributes,
 * running XPath and serializing to a string. Static factories are configured once in the static
 * block and shared by every instance. Each instance holds its element, the element's owner
 * Document and an XNodeContext. Every wrapper derived from this one (appended, found or copied)
 * receives the same context object, so a namespace registered through namespace(prefix, uri)
 * applies to later element creation and XPath lookups across that tree. Lookups that find nothing
 * return the shared EMPTY_NODE or an empty list rather than null.
 */
package org.solvatec.xml.impl;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.solvatec.xml.XNode;
import org.solvatec.xml.XNodeContext;
import org.solvatec.xml.XmlUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 标准XNode实现类
 * 
 * <ul>
 * <li>该类默认是命名空间感知的（Namespace aware）。</li>
 * </ul> 
 */
public class XNodeImpl implements XNode {
	
	/**
	 * Shared parser factory; the static block makes it namespace aware and turns off validation,
	 * XInclude, external entities and external DTD loading before any instance is built.
	 */
	protected static DocumentBuilderFactory DOC_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	/**
	 * Both remain null if their creation fails in the static block, because that failure is only
	 * printed.
	 */
	protected static XPathFactory XPATH_FACTORY = null;
	protected static TransformerFactory TRANS_FACTORY = null;
	/**
	 * Shared result for every failed lookup, so callers test isEmpty() instead of checking for
	 * null.
	 */
	protected static final EmptyXNode EMPTY_NODE = new EmptyXNode();
	/**
	 * Returned by values() when the element has no attributes; it is unmodifiable, so callers must
	 * not try to add to it.
	 */
	protected static final Map<String, String> EMPTY_VALUES = Collections.unmodifiableMap(new HashMap<String, String>(0));
	
	protected final static Logger LOG = LoggerFactory.getLogger(XNodeImpl.class);
	
	static {
		// Any failure here is only printed, so class loading still completes.
		try {
			DOC_BUILDER_FACTORY.setNamespaceAware(true);
			DOC_BUILDER_FACTORY.setValidating(false);
			DOC_BUILDER_FACTORY.setXIncludeAware(false);
			
			// The inner try keeps a parser that rejects one of these features from also blocking
			// creation of the XPath and transformer factories.
			try {
				DOC_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
				DOC_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DOC_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			XPATH_FACTORY = XPathFactory.newInstance();
			
			TRANS_FACTORY = TransformerFactory.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When true, XPath compile errors and parse failures in toNode(String) are rethrown; otherwise
	 * they are logged and an empty result is returned. It defaults to false and is not copied to
	 * the wrappers this node creates.
	 */
	private boolean throwException;
	
	protected XNodeContext nodeContext;
	protected Document owner;
	protected Element element = null;
	
	/**
	 * A null context creates a fresh XNodeContextImpl bound to this node, so a root gets its own
	 * namespace registry while derived wrappers reuse their parent's.
	 */
	public XNodeImpl(Element element, XNodeContext nodeContext) {
		Validate.notNull(element);
		this.element = element;
		owner = element.getOwnerDocument();
		if(nodeContext != null) {
			this.nodeContext = nodeContext;
		} else {
			this.nodeContext = new XNodeContextImpl(this);
		}
	}
	
	/**
	 * 节点名称
	 */
	@Override
	public String name() {
		return element.getTagName();
	}
	
	/**
	 * 重命名节点
	 * 
	 * @param name 新的节点名
	 */
	@Override
	public XNode name(String name) {
		// The element keeps its current namespace URI; only the qualified name changes.
		String uri = element.getNamespaceURI();
		owner.renameNode(element, uri, name);
		return this;
	}
	
	/**
	 * 复制该节点
	 */
	@Override
	public XNode copy() {
		// Deep clone in the same owner document but with no parent; it shares this node's context
		// until it is appended or inserted somewhere.
		Element newElement = (Element) element.cloneNode(true);
		return new XNodeImpl(newElement, nodeContext);
	}
	
	/**
	 * 节点是否是空的
	 */
	@Override
	public boolean isEmpty() {
		// A wrapper always holds a real element, so this is false; the not-found case is
		// represented by EMPTY_NODE.
		return false;
	}
    
	/**
	 * 添加子元素到末尾
	 * @param name 新的子元素名
	 * @return 返回新创建的子元素节点
	 */
	@Override
	public XNode append(String name) {
		// Uses the URI registered for prefix "" in the context, so unprefixed names land in
		// whatever default namespace was set through namespace("", uri).
		return append(name, defaultNamespace());
	}
    
	/**
	 * 添加子元素到末尾（支持命名空间）
	 * @param name 新的子元素名
	 * @param namespaceURI 命名空间URI
	 * @return 返回新创建的子元素节点
	 */
	@Override
	public XNode append(String name, String namespaceURI) {
		// createElement applies the prefix registered for the URI, and appendChild first adopts
		// the element if it belongs to another document.
		Element child = createElement(name, namespaceURI);
		appendChild(child);
		return new XNodeImpl(child, nodeContext);
	}
    
	/**
	 * 添加子节点到末尾
	 * 
	 * @param child 新增加的子节点
	 * @return 返回新增加的子节点
	 */
	@Override
	public XNode append(XNode child) {
		// Any XNode that is not an XNodeImpl is returned unchanged and nothing is appended.
		if(child instanceof XNodeImpl) {
			XNodeImpl node = (XNodeImpl)child;
			appendChild(node.element);
		}
		return child;
	}
	
	/**
	 * 如果没有name子节点，则追加一个，否则直接返回name子节点
	 * @param name 子节点名
	 */
	@Override
	public XNode appendIf(String name) {
		return appendIf(name, defaultNamespace());
	}
	
	/**
	 * 如果没有name子节点，则追加一个，否则直接返回name子节点
	 * @param name 子节点名
	 * @param namespaceURI 子节点对应的命名空间URI
	 */
	@Override
	public XNode appendIf(String name, String namespaceURI) {
		// Only direct children are checked, so a deeper descendant with the same name does not
		// stop a new child from being appended.
		XNode child = child(name, namespaceURI);
		if(child.isEmpty()) {
			return append(name, namespaceURI);
		} else 
			return child;
	}
    
	/**
	 * 在指定的子节点前插入<code>name</code>子节点
	 * 
	 * @param name 新增加的节点名
	 * @param child 参考子节点
	 */
	@Override
	public XNode insert(String name, XNode child) {
		// The new element goes into the reference child's parent, which need not be this node. The
		// reference must therefore have a parent.
		if(child instanceof XNodeImpl) {
			XNodeImpl refChild = (XNodeImpl)child;
			
			Element newElement = createElement(name);
			newElement = insertChildBefore(newElement, refChild.element);
			
			return new XNodeImpl(newElement, nodeContext);
		} else
			throw new IllegalArgumentException("传入的child类型必须是StdXNode：" + child);
	}
	
	/**
	 * 在指定的子节点前插入<code>name, namespaceURI</code>子节点
	 * 
	 * @param name 新增加的节点名
	 * @param namespaceURI <code>name</code>对应的命名空间URI
	 * @param child 参考子节点
	 */
	@Override
	public XNode insert(String name, String namespaceURI, XNode child) {
		// Same as the overload above, but with an explicit namespace URI instead of the default
		// namespace.
		if(child instanceof XNodeImpl) {
			XNodeImpl refChild = (XNodeImpl)child;
			
			Element newElement = createElement(name, namespaceURI);
			newElement = insertChildBefore(newElement, refChild.element);
			
			return new XNodeImpl(newElement, nodeContext);
		} else
			throw new IllegalArgumentException("传入的child类型必须是StdXNode：" + child);
	}
	
	/**
	 * 在指定的子节点前插入子节点
	 * 
	 * @param newNode 要插入的新节点
	 * @param child 参考子节点
	 */
	@Override
	public XNode insert(XNode newNode, XNode child) {
		if(child instanceof XNodeImpl && newNode instanceof XNodeImpl) {
			XNodeImpl refChild = (XNodeImpl)child;
			XNodeImpl newChild = (XNodeImpl)newNode;
			
			// For an element from another document, adoptChild also appends it here; the
			// insertBefore below then moves it in front of the reference. The wrapper's field is
			// updated to the adopted node. Unlike the name-based overloads, this returns this node
			// rather than the inserted one.
			newChild.element = adoptChild(newChild.element);
			
			insertChildBefore(newChild.element, refChild.element);
		}
		return this;
	}
    
	/**
	 * 获取指定name的第一个子元素
	 * @param name 子元素名称，不带命名空间前缀
	 */
	@Override
	public XNode child(String name) {
		// Matches local name only, in any namespace; the first match in document order wins.
		Element child = firstChild(element, name);
		if(child != null) {
			return new XNodeImpl(child, nodeContext);
		} else
			return EMPTY_NODE;
	}
    
	/**
	 * 获取指定name和命名空间URI的第一个子元素
	 * @param name 子元素名称，不带命名空间前缀
	 * @param uri 命名空间URI
	 */
	@Override
	public XNode child(String name, String uri) {
		// A child without a namespace is compared as "", so pass "" (not null) to find such
		// children.
		Element child = firstChild(element, name, uri);
		if(child != null) {
			return new XNodeImpl(child, nodeContext);
		} else
			return EMPTY_NODE;
	}
	
	/**
	 * 获取所有子节点
	 * 
	 */
	@Override
	public List<XNode> childs() {
		// Takes every child node, but toNodes keeps only elements, so text, comments and
		// whitespace are dropped.
		NodeList nodeList = element.getChildNodes();
		return toNodes(nodeList);
	}
	
	/**
	 * 根据节点名获取所有子节点
	 * 
	 * @param name 子节点名
	 */
	@Override
	public List<XNode> childs(String name) {
		List<Element> childs = getChilds(element, name);
		return toNodes(childs);
	}
	
	/**
	 * 获取所有指定命名空间和节点名的子节点
	 * 
	 * @param name 子节点名
	 * @param uri 命名空间
	 */
	@Override
	public List<XNode> childs(String name, String uri) {
		List<Element> childs = getChilds(element, name, uri);
		return toNodes(childs);
	}
	
	/**
	 * 获取所有简单子节点（下级节点数不超过一个）
	 * 
	 */
	@Override
	public List<XNode> childSimples() {
		// Counts child nodes of any type, so empty elements qualify. For example, <a/> is included
		// here, but the named overload below excludes it because that one needs exactly one
		// non-element child.
		List<Element> childs = getChildSimples(element);
		return toNodes(childs);
	}
	
	/**
	 * 获取指定name的简单子节点（只有唯一一个文本字节点）
	 * 
	 */
	@Override
	public List<XNode> childSimples(String name) {
		List<Element> childs = getChildSimples(element, name);
		return toNodes(childs);
	}
	
	/**
	 * 删除第一个name子节点
	 * 
	 * @param name 要删除的子节点名
	 */
	@Override
	public XNode remove(String name) {
		// The removed element is returned wrapped, so the caller can reinsert it elsewhere.
		Element child = firstChild(element, name);
		if(child != null) {
			removeChild(child);
		} else
			return EMPTY_NODE;
		return new XNodeImpl(child, nodeContext);
	}
    
	/**
	 * 删除第一个指定name和uri的子元素
	 * @param name 子元素名称
	 * @param uri 命名空间URI
	 */
	@Override
	public XNode remove(String name, String uri) {
		Element child = firstChild(element, name, uri);
		if(child != null) {
			removeChild(child);
		} else
			return EMPTY_NODE;
		return new XNodeImpl(child, nodeContext);
	}
	
	/**
	 * 删除子节点
	 * 
	 * @param child 要删除的子节点
	 */
	@Override
	public XNode remove(XNode child) {
		// Detaches the element from whatever parent it has, not only from this node, and returns
		// this node.
		if(child instanceof XNodeImpl) {
			removeChild(child.element());
		}
		return this;
	}
	
	/**
	 * 设置文本节点
	 * @param text 文本内容
	 */
	@Override
	public XNode text(String text) {
		// Replaces existing text and CDATA children; element children stay.
		setText(element, text, false);
		return this;
	}
	
	/**
	 * 设置文本节点
	 * @param text 文本内容
	 */
	@Override
	public XNode text(String text, boolean useCDATA) {
		setText(element, text, useCDATA);
		return this;
	}
	
	/**
	 * 获取text文本内容。 
	 */
	@Override
	public String text() {
		// Concatenates the node values of direct children only. Elements contribute nothing, but
		// comment text does: <a>x<!--c-->y</a> gives "xcy".
		return getText(element);
	}
	
	/**
	 * 设置属性值。
	 * @param name 属性名
	 * @param value 属性值
	 */
	@Override
	public XNode attr(String name, String value) {
		// Blank values are ignored, so attr("k", "") neither sets nor clears the attribute.
		setAttrValue(name, null, value);
		return this;
	}
	
	/**
	 * 设置属性值
	 * 
	 * @param name 属性名
	 * @param value 属性值
	 */
	@Override
	public XNode attr(String name, long value) {
		setAttrValue(name, null, String.valueOf(value));
		return this;
	}
	
	/**
	 * 设置属性值
	 * 
	 * @param name 属性名
	 * @param value 属性值
	 */
	@Override
	public XNode attr(String name, int value) {
		setAttrValue(name, null, String.valueOf(value));
		return this;
	}
	
	/**
	 * 设置属性值
	 * 
	 * @param name 属性名
	 * @param value 属性值
	 */
	@Override
	public XNode attr(String name, Object value) {
		// Null is skipped here, and a value whose toString() is blank is skipped in setAttrValue.
		if(value != null)
			setAttrValue(name, null, value.toString());
		return this;
	}
	
	/**
	 * 设置属性值
	 * @param name 属性名，不带命名空间前缀
	 * @param namespaceURI 命名空间URI，不带命名空间传入空对象
	 * @param value 属性值，为空时不设置
	 */
	@Override
	public XNode attr(String name, String namespaceURI, Object value) {
		if(value != null)
			setAttrValue(name, namespaceURI, value.toString());
		return this;
	}
	
	/**
	 * 获取属性值
	 */
	@Override
	public String value(String name) {
		return getAttrValue(name);
	}
	
	@Override
	public int valueAsInt(String name) {
		// A missing attribute reads as "", which NumberUtils turns into the default: "12" gives
		// 12, while "" or "abc" gives 0.
		return toInt(getAttrValue(name), 0);
	}
	
	@Override
	public long valueAsLong(String name) {
		return toLong(getAttrValue(name), 0);
	}
	
	@Override
	public boolean valueAsBoolean(String name) {
		// BooleanUtils accepts forms such as true/false, yes/no and on/off. Anything else,
		// including a missing attribute, yields the default.
		return toBoolean(getAttrValue(name), false);
	}
	
	@Override
	public int valueAsInt(String name, int defaultValue) {
		return toInt(getAttrValue(name), defaultValue);
	}
	
	@Override
	public long valueAsLong(String name, long defaultValue) {
		return toLong(getAttrValue(name), defaultValue);
	}
	
	@Override
	public boolean valueAsBoolean(String name, boolean defaultValue) {
		return toBoolean(getAttrValue(name), defaultValue);
	}
	
	/**
	 * 获取属性值
	 * @param name 属性名，不带命名空间前缀
	 * @param namespaceURI 命名空间URI
	 */
	@Override
	public String value(String name, String namespaceURI) {
		return getAttrValue(name, namespaceURI);
	}
	
	@Override
	public Map<String, String> values() {
		// Keys are local names, so attributes sharing a local name in different namespaces keep
		// only the last one read. The map returned here is a fresh, modifiable HashMap.
		NamedNodeMap namedNodeMap = element.getAttributes();
		if(namedNodeMap != null && namedNodeMap.getLength() > 0) {
			HashMap<String, String> values = new HashMap<String, String>(namedNodeMap.getLength());
			
			for(int i = 0; i < namedNodeMap.getLength(); i++) {
				Node node = namedNodeMap.item(i);
				values.put(node.getLocalName(), node.getNodeValue());
			}
			return values;
		}
		
		return EMPTY_VALUES;
	}
	
	/**
	 * 当前节点的命名空间
	 */
	@Override
	public String namespace() {
		// An element with no namespace reports "" rather than null.
		return StringUtils.defaultString(element.getNamespaceURI());
	}
	
	/**
	 * 增加/更改命名空间
	 * 
	 * @param prefix 命名空间前缀
	 * @param namespaceURI 对应的命名空间URI
	 */
	@Override
	public XNode namespace(String prefix, String namespaceURI) {
		// A blank prefix moves the element itself into the namespace, making it the default. A
		// real prefix is only registered, and the element stays unchanged. Either way, the mapping
		// goes into the shared context, which later element creation and XPath use.
		if(StringUtils.isBlank(prefix)) {
			String name = element.getTagName();
			owner.renameNode(element, namespaceURI, name);
		} 
		
		nodeContext.addNamespaceURI(prefix, namespaceURI);
		return this;
	}
	
	/** 获取命名空间上下文对象 */
	@Override
	public XNodeContext context() {
		return nodeContext;
	}
	
	/**
	 * 获取底层实现类
	 */
	@Override
	public Element element() {
		return element;
	}
	
	/**
	 * 根据节点名获取第一个后代节点
	 * 
	 * @param name 节点名
	 */
	@Override
	public XNode get(String name) {
		// A first child with the requested name would also be the first descendant in document
		// order, so this shortcut gives the same result as the search below while skipping the
		// traversal. A leading text node has a null local name and falls through to the search.
		Node firstChild = element.getFirstChild();
		if(firstChild != null && StringUtils.equals(name, firstChild.getLocalName())) {
			return toNode(firstChild);
		} else {
			NodeList nodeList = element.getElementsByTagNameNS("*", name);
			if(nodeList != null && nodeList.getLength() > 0) {
				Node node = nodeList.item(0);
				return toNode(node);
			} else {
				return EMPTY_NODE;
			}
		}
	}
	
	/**
	 * 获取所有指定节点名的后代节点（任意命名空间）
	 * 
	 * @param name 节点名
	 * @return XNode集合
	 */
	@Override
	public List<XNode> gets(String name) {
		// Searches descendants at any depth in document order, excluding this element, with a
		// wildcard namespace.
		NodeList nodeList = element.getElementsByTagNameNS("*", name);
		return toNodes(nodeList);
	}
	
	/**
	 * 使用XPath表达式
	 * @param xpath 
	 * @return 如果表达式中包含属性查询，则无法对结果节点进行二次子节点查询
	 * 
	 * @see #namespace(String, String)
	 */
	@Override
	public XNode find(String xpath) {
		// Evaluated with this element as context node, and prefixes resolve through the shared
		// context. A match that is an attribute or text node becomes EMPTY_NODE, and a failed
		// expression gives null, which also ends as EMPTY_NODE.
		NodeList nodeList = findNodes(element, xpath);
		if(nodeList != null && nodeList.getLength() > 0) {
			return toNode(nodeList.item(0));
		} else
			return EMPTY_NODE;
	}
	
	/**
	 * 使用XPath表达式
	 * @param xpath 
	 * @return 如果表达式中包含属性查询，则无法对结果节点进行二次子节点查询
	 * 
	 * @see #namespace(String, String)
	 */
	@Override
	public List<XNode> finds(String xpath) {
		// Non-element matches such as attributes are filtered out, so the list can be shorter than
		// the XPath result.
		NodeList nodeList = findNodes(element, xpath);
		return toNodes(nodeList);
	}
	
	/**
	 * 以utf-8字符集输出xml
	 */
	@Override
	public String toXml() {
		return toXml(element, "utf-8");
	}
	
	/**
	 * 以指定字符集输出xml
	 */
	@Override
	public String toXml(String charset) {
		return toXml(element, charset);
	}
	
	@Override
	public String toString() {
		return "XNode[" + name() + "]";
	}
	
	public boolean isThrowException() {
		return throwException;
	}
	
	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}
	
	/**
	 * Builds the full list of matches and takes index 0.
	 */
	private Element firstChild(Element parent, String name) {
		if(parent != null) {
			List<Element> childs = getChilds(parent, name);
			if(childs != null && childs.size() > 0) {
				return childs.get(0);
			}
		}
		
		return null;
	}
	
	private Element firstChild(Element parent, String name, String uri) {
		if(parent != null) {
			List<Element> childs = getChilds(parent, name, uri);
			if(childs != null && childs.size() > 0) {
				return childs.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * A new Transformer is created per call. The charset only sets the encoding property; the XML
	 * declaration is omitted from the text. Failures are printed and rethrown unchecked.
	 */
	private String toXml(Node node, String charset) {
		try {
			Transformer trans = TRANS_FACTORY.newTransformer();
            
			DOMSource source = new DOMSource(node);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			
			trans.setOutputProperty(OutputKeys.ENCODING, charset);
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.transform(source, result);
			
			return sw.toString();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Null or empty input returns the shared EMPTY_NODE_LIST. Otherwise entries that are not
	 * elements are skipped, so the result may be a shorter, or even empty, new ArrayList.
	 */
	private List<XNode> toNodes(List<Element> elements) {
		if(elements != null && elements.size() > 0) {
			List<XNode> nodes = new ArrayList<XNode>(elements.size());
			for (int i = 0; i < elements.size(); i++) {
				Node node = elements.get(i);
				if(node instanceof Element){
					Element e = (Element)node;
					nodes.add(new XNodeImpl(e, nodeContext));
				}
			}
			return nodes;
		} else {
			return EmptyXNode.EMPTY_NODE_LIST;
		}
	}
	
	/**
	 * Same as the list overload; for example, a NodeList of only whitespace text nodes yields an
	 * empty ArrayList, not EMPTY_NODE_LIST.
	 */
	private List<XNode> toNodes(NodeList nodeList) {
		if(nodeList != null && nodeList.getLength() > 0) {
			List<XNode> nodes = new ArrayList<XNode>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if(node instanceof Element){
					Element e = (Element)node;
					nodes.add(new XNodeImpl(e, nodeContext));
				}
			}
			return nodes;
		} else {
			return EmptyXNode.EMPTY_NODE_LIST;
		}
	}
	
	private XNode toNode(Node node) {
		if(node instanceof Element) {
			return new XNodeImpl((Element)node, nodeContext);
		} else
			return EMPTY_NODE;
	}
	
	/**
	 * Throws if name is null or empty, and does nothing if value is blank. With a namespace, the
	 * attribute gets the prefix the context maps to that URI.
	 */
	private void setAttrValue(String name, String namespaceURI, String value) {
		Validate.notEmpty(name);
		if(StringUtils.isNotBlank(value)) {
			if(StringUtils.isNotBlank(namespaceURI)) {
				String prefix = nodeContext.getPrefix(namespaceURI);
                
				Attr attr = owner.createAttributeNS(namespaceURI, name);
				attr.setPrefix(prefix);
				attr.setValue(value);
				element.setAttributeNode(attr);
				
			} else 
				element.setAttribute(name, value);
		}
	}
	
	private  String getAttrValue(String name) {
		// DOM returns "" for a missing attribute; the null check keeps the "" contract for
		// implementations that return null.
		String v = element.getAttribute(name);
		if(v != null)
			return v;
		else 
			return "";
	}
	
	private  String getAttrValue(String name, String uri) {
		String v = element.getAttributeNS(uri, name);
		if(v != null)
			return v;
		else 
			return "";
	}
	
	/**
	 * A new XPath object is created and the expression compiled on every call. Expressions that do
	 * not yield a node-set, such as count(), raise XPathExpressionException under NODESET
	 * evaluation and take the error branch.
	 */
	private NodeList findNodes(Object item, String xpathExpr) {
		try {
			XPath xpath = XPATH_FACTORY.newXPath();
			xpath.setNamespaceContext(nodeContext);
			
			XPathExpression compiledExpr = xpath.compile(xpathExpr);
			Object nodes = compiledExpr.evaluate(item, XPathConstants.NODESET);
			if(!(nodes instanceof NodeList)) {
				return null;
			} 
				
			return (NodeList)nodes;
		} catch (XPathExpressionException e) {
			if(throwException) {
				throw new RuntimeException(e);
			} else {
				LOG.warn("执行xpath表达式[{}]时出现错误：{}。", xpathExpr, e);
			}
		}
		return null;
	}
	
	/**
	 * Inserts into the reference's own parent, so a reference without a parent cannot be used.
	 */
	private Element insertChildBefore(Element newChild, Element refChild) {
		Node parentNode = refChild.getParentNode();
		parentNode.insertBefore(newChild, refChild);
		return newChild;
	}
	
	private void setText(Element element, String text, boolean useCDATA) {
		if(element.hasChildNodes()) {
			NodeList nodeList = element.getChildNodes();
			// 倒序遍历，删除节点时不影响未遍历的下标
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node node = nodeList.item(i);
				// Only text and CDATA are removed; elements and comments stay. The new text is
				// appended last, so <a>x<b/></a> with text("y") becomes <a><b/>y</a>.
				if(Node.CDATA_SECTION_NODE == node.getNodeType() || Node.TEXT_NODE == node.getNodeType()) {
					element.removeChild(node);
				}
			}
		}
		
		if(useCDATA) {
			element.appendChild(owner.createCDATASection(text));
		} else 
			element.appendChild(owner.createTextNode(text));
	}
	
	private String getText(Element element) {
		if(element.hasChildNodes()) {
			StringBuilder sb = new StringBuilder();
			
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String value = node.getNodeValue();
				if(value != null) {
					sb.append(value);
				}
			}
			
			return sb.toString();
		} else 
			return "";
	}
	
	private Element createElement(String name) {
		return createElement(name, defaultNamespace());
	}
	
	private Element createElement(String name, String namespaceURI) {
		Validate.notEmpty(name);
		
		// The prefix comes from the context mapping for this URI; a blank prefix leaves the
		// element unprefixed.
		String prefix = nodeContext.getPrefix(namespaceURI);
		Element newChild = owner.createElementNS(namespaceURI, name);
		if(StringUtils.isNotBlank(prefix)) {
			newChild.setPrefix(prefix);
		}
		
		return newChild;
	}
	
	/**
	 * Compares local names only, so children in any namespace match.
	 */
	private List<Element> getChilds(Element parent, String name) {
		List<Element> childs = new ArrayList<Element>();
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				if(StringUtils.equals(name, child.getLocalName())) {
					childs.add(child);
				}
			}
		}
		
		return childs;
	}
	
	private List<Element> getChilds(Element parent, String name, String uri) {
		List<Element> childs = new ArrayList<Element>();
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				// A null child namespace becomes "" so it can be compared with a caller-supplied
				// "".
				String namespaceURI = StringUtils.defaultString(child.getNamespaceURI());
				if(StringUtils.equals(name, child.getLocalName()) && StringUtils.equals(uri, namespaceURI)) {
					childs.add(child);
				}
			}
		}
		
		return childs;
	}
	
	private List<Element> getChildSimples(Element parent) {
		List<Element> childs = new ArrayList<Element>();
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				// Whitespace counts as a child node: <a>\n  <b/>\n</a> has three children and is
				// excluded.
				if(child.getChildNodes().getLength() <= 1) {
					childs.add(child);
				}
			}
		}
		
		return childs;
	}
	
	private List<Element> getChildSimples(Element parent, String name) {
		List<Element> childs = new ArrayList<Element>();
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element child = (Element)node;
				// Exactly one child, and it must not be an element; for example, a single text or
				// CDATA node.
				if(StringUtils.equals(name, child.getLocalName()) && child.getChildNodes().getLength() == 1 && !(child.getChildNodes().item(0) instanceof Element)) {
					childs.add(child);
				}
			}
		}
		
		return childs;
	}
	
	private Element adoptChild(Element child) {
		// An element from the same document is returned as-is. Otherwise adoptNode moves it into
		// this document and it is appended here, so callers that then insert it are actually
		// moving it.
		if(element.getOwnerDocument().isSameNode(child.getOwnerDocument())) { // 相同的doc
			return child;
		} else {
			child = (Element)element.getOwnerDocument().adoptNode(child);
			element.appendChild(child);
			return child;
		}
	}
	
	private Element appendChild(Element newChild) {
		newChild = adoptChild(newChild);
		
		element.appendChild(newChild);
		return newChild;
	}
	
	private Element removeChild(Element child) {
		// An already detached element is left as it is and still returned.
		Node parent =child.getParentNode();
		if(parent != null && parent!= child) {
			parent.removeChild(child);
		}
		return child;
	}
	
	private int toInt(String text, int defaultValue) {
		return NumberUtils.toInt(text, defaultValue);
	}
	
	private long toLong(String text, long defaultValue) {
		return NumberUtils.toLong(text, defaultValue);
	}
	
	private boolean toBoolean(String text, boolean defaultValue) {
		// toBooleanObject gives null for unrecognised text, including null and "", which selects
		// the default.
		Boolean b = BooleanUtils.toBooleanObject(text);
		if(b != null)
			return b;
		else 
			return defaultValue;
	}
	
	private String defaultNamespace() {
		// The default namespace is whatever URI the shared context maps to the empty prefix.
		return nodeContext.getNamespaceURI("");
	}

	@Override
	public XNode toNode(String name) {
		// Takes the first descendant with this name and parses its direct text as a separate XML
		// document through XmlUtils. For example, an element holding escaped markup like
		// &lt;x/&gt; yields a node for <x/>. Blank text returns EMPTY_NODE without parsing.
		XNode xNode = get(name);
		
		String text = xNode.text();
		if(StringUtils.isNotBlank(text)) {
			try {
				return XmlUtils.fromXml(text);
			} catch (RuntimeException e) {
				// With throwException off, the error message is logged, the full text only at
				// debug level, and EMPTY_NODE is returned.
				if(throwException) {
					throw e;
				} else {
					LOG.warn("将节点[{}]内容转成XML节点时出现错误：{}。", name, ExceptionUtils.getMessage(e));
					if(LOG.isDebugEnabled()) {
						LOG.debug("****************** 节点内容为 ******************\r\n{}\r\n****************** 节点内容结束 ******************\r\n", text);
					}
					return EMPTY_NODE;
				}
			}
		} else {
			return EMPTY_NODE;
		}
	}
}
