/*
 * Stands in for a node that does not exist. Methods that would change or navigate the tree return
 * this same object. Value and text reads return an empty string, zero, false or the caller's
 * default, and list and map reads return shared empty collections. A chain of calls on a missing
 * node therefore runs to its end instead of throwing. It holds no state of its own, so the one
 * instance in EMPTY_NODE can serve every caller.
 */
package org.solvatec.xml.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solvatec.xml.XNode;
import org.solvatec.xml.XNodeContext;
import org.w3c.dom.Element;

/**
 * 这是一个单例XNode，当XNode不存在时，可返回本对象，将不引起空指针异常，
 * 简化代码编写。
 * 
 */
final class EmptyXNode implements XNode {
	
	public static final String EMPTY_STR = "";
	/**
	 * values() returns this one shared map to every caller, so any entry put into it would be seen
	 * through every empty node.
	 */
	public static final Map<String, String> EMPTY_MAP = new HashMap<String, String>(0);
	/**
	 * Every list query below returns this same shared instance, which cannot be changed.
	 */
	public static final List<XNode> EMPTY_NODE_LIST = Collections.unmodifiableList(new ArrayList<XNode>(0));
	/**
	 * The class keeps no per-node data, so this single instance is enough; isEmpty() returning
	 * true is what marks it.
	 */
	public static final XNode EMPTY_NODE = new EmptyXNode();

	@Override
	public String name() {
		// Gives the marker text "EMPTY_NODE" from toString() rather than an element name, so check
		// isEmpty() before using the result as a tag.
		return EMPTY_NODE.toString();
	}

	@Override
	public XNode name(String name) {
		return this;
	}

	@Override
	public XNode copy() {
		// There is nothing to duplicate, so the copy is the same instance.
		return this;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public XNode append(String name) {
		// Appending is ignored and this node is returned, so the next call in a chain also lands
		// on the empty node.
		return this;
	}

	@Override
	public XNode append(String name, String uri) {
		return this;
	}

	@Override
	public XNode append(XNode child) {
		return this;
	}

	@Override
	public XNode appendIf(String name) {
		return this;
	}

	@Override
	public XNode appendIf(String name, String namespaceURI) {
		return this;
	}

	@Override
	public XNode insert(String name, XNode child) {
		return this;
	}

	@Override
	public XNode insert(String name, String uri, XNode child) {
		return this;
	}

	@Override
	public XNode insert(XNode newNode, XNode child) {
		return this;
	}

	@Override
	public XNode remove(XNode child) {
		return this;
	}

	@Override
	public XNode remove(String name) {
		return this;
	}

	@Override
	public XNode remove(String name, String uri) {
		return this;
	}

	@Override
	public XNode child(String name) {
		// A missing parent has no children, so a lookup such as a.child("x").child("y") stays on
		// the empty node and needs no null checks.
		return this;
	}

	@Override
	public XNode child(String name, String uri) {
		return this;
	}

	@Override
	public List<XNode> childs() {
		return EMPTY_NODE_LIST;
	}

	@Override
	public List<XNode> childs(String name) {
		return EMPTY_NODE_LIST;
	}

	@Override
	public List<XNode> childs(String name, String uri) {
		return EMPTY_NODE_LIST;
	}

	@Override
	public List<XNode> childSimples() {
		return EMPTY_NODE_LIST;
	}

	@Override
	public List<XNode> childSimples(String name) {
		return EMPTY_NODE_LIST;
	}

	@Override
	public XNode attr(String name, String value) {
		// Each attr overload ignores the write and returns this node.
		return this;
	}

	@Override
	public XNode attr(String name, long value) {
		return this;
	}

	@Override
	public XNode attr(String name, int value) {
		return this;
	}

	@Override
	public XNode attr(String name, Object value) {
		return this;
	}

	@Override
	public XNode attr(String name, String namespaceURI, Object value) {
		return this;
	}

	public String value() {
		return EMPTY_STR;
	}

	@Override
	public String value(String name) {
		return EMPTY_STR;
	}

	public int valueAsInt() {
		// Without a default to fall back on, numeric reads give 0 and boolean reads give false.
		return 0;
	}

	public long valueAsLong() {
		return 0;
	}

	@Override
	public boolean valueAsBoolean(String name) {
		return false;
	}

	public int valueAsInt(int defaultValue) {
		// Overloads that take a default return it unchanged; for example, valueAsInt(5) gives 5,
		// so the caller decides what a missing node means.
		return defaultValue;
	}

	public long valueAsLong(long defaultValue) {
		return defaultValue;
	}

	@Override
	public boolean valueAsBoolean(String name, boolean defaultValue) {
		return defaultValue;
	}

	@Override
	public int valueAsInt(String name) {
		return 0;
	}

	@Override
	public long valueAsLong(String name) {
		return 0;
	}

	@Override
	public int valueAsInt(String name, int defaultValue) {
		return defaultValue;
	}

	@Override
	public long valueAsLong(String name, long defaultValue) {
		return defaultValue;
	}

	@Override
	public String value(String name, String uri) {
		return EMPTY_STR;
	}

	@Override
	public Map<String, String> values() {
		return EMPTY_MAP;
	}

	@Override
	public XNode text(String content) {
		return this;
	}

	@Override
	public XNode text(String text, boolean useCDATA) {
		return this;
	}

	@Override
	public String text() {
		return EMPTY_STR;
	}

	@Override
	public String namespace() {
		return EMPTY_STR;
	}

	@Override
	public XNode namespace(String prefix, String uri) {
		return this;
	}

	@Override
	public XNodeContext context() {
		// Unlike most methods here, context() and element() return null, so a namespace or DOM
		// call made on their result would throw NullPointerException.
		return null;
	}

	@Override
	public Element element() {
		return null;
	}

	@Override
	public XNode get(String name) {
		return this;
	}

	@Override
	public List<XNode> gets(String name) {
		return EMPTY_NODE_LIST;
	}

	@Override
	public XNode find(String xpath) {
		// XPath lookups also stay on the empty node, and finds() gives the empty list.
		return this;
	}

	@Override
	public List<XNode> finds(String xpath) {
		return EMPTY_NODE_LIST;
	}

	@Override
	public String toXml() {
		// Each toXml and toCode overload produces the marker text, not an XML fragment, so the
		// output cannot be parsed back into a document.
		return EMPTY_NODE.toString();
	}

	@Override
	public String toXml(String charset) {
		return EMPTY_NODE.toString();
	}

	public String toCode() {
		return EMPTY_NODE.toString();
	}

	@Override
	public String toString() {
		return "EMPTY_NODE";
	}
	
	@Override
	public XNode toNode(String name) {
		// Returns the shared instance, which for this singleton is the same object as this.
		return EMPTY_NODE;
	}
	
}
