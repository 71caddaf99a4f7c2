/*
 * Resolves namespace prefixes and URIs for a node tree. It checks a local one-to-one table first,
 * then the declarations in scope at the root element through DOM lookup. The table starts with the
 * reserved xml and xmlns bindings plus the empty prefix bound to the empty URI. A null prefix
 * counts as the empty prefix when adding and when looking up.
 */
package org.solvatec.xml.impl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Iterator;

import org.solvatec.xml.XNodeContext;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

class XNodeContextImpl implements XNodeContext {
	
	/**
	 * A BiMap keeps prefix to URI one-to-one; adding a URI already bound to a different prefix
	 * replaces that binding.
	 */
	private final BiMap<String, String> namespaces = HashBiMap.create();
	private Element element = null;

	public XNodeContextImpl(XNodeImpl root) {
		this.element = root.element;
		// The reserved bindings go in before the root's own binding, which can then override the
		// empty-prefix entry; for example, an unprefixed root in urn:a turns "" to "" into "" to
		// urn:a.
		resetNamespaces();
		String prefix  = element.getPrefix();
		String namespaceURI = element.getNamespaceURI();
		if (StringUtils.isNotBlank(namespaceURI)) {
			this.addNamespaceURI(prefix, namespaceURI);
		}
	}

	@Override
	public void addNamespaceURI(String prefix, String namespaceURI) {
		prefix = StringUtils.defaultString(prefix);
		namespaces.forcePut(prefix, namespaceURI);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		prefix = StringUtils.defaultString(prefix);
		if (namespaces.containsKey(prefix)) {
			return namespaces.get(prefix);
		}
		// The DOM lookup is used only for prefixes missing from the table.
		return element.lookupNamespaceURI(prefix);
	}

	@Override
	public String getPrefix(String namespaceURI) {
		String prefix = namespaces.inverse().get(namespaceURI);
		// A blank result, including the "" bound to "", falls back to the DOM lookup, and a null
		// from that lookup becomes the empty string.
		if (StringUtils.isBlank(prefix)) {
			prefix = element.lookupPrefix(namespaceURI);
		}
		return StringUtils.defaultString(prefix);
	}

	@Override
	public Iterator getPrefixes(String namespaceURI) {
		return null;
	}

	@Override
	public void resetNamespaces() {
		namespaces.clear();
		namespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		namespaces.put("xmlns", "http://www.w3.org/2000/xmlns/");
		namespaces.put("", "");
	}

	@Override
	public String toString() {
		return "XNodeContext [namespaces=" + namespaces + "]";
	}

}
