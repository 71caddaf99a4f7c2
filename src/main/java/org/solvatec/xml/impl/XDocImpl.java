/*
 * Wraps a whole DOM document as an XNode rooted at its document element, and adds ways to build,
 * load and save it. A document is created empty with one root element, or parsed from a file, a
 * string or a classpath resource. Every parse goes through a builder whose entity resolver
 * replaces each external entity with empty input, so the parser reads nothing from outside
 * references. Saving runs the shared transformer over the owning document and writes indented
 * output in the requested charset. Parse and write errors are rethrown as RuntimeException.
 */
package org.solvatec.xml.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.solvatec.xml.XDoc;
import org.solvatec.xml.utils.ResourceUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XDocImpl extends XNodeImpl implements XDoc {
	
	public XDocImpl(Document document) {
		super(document.getDocumentElement(), null);
	}
	
	public XDocImpl(String name, String prefix, String uri) {
		// Creates a new document whose root element is in the uri namespace when uri is not blank;
		// the prefix is used only in that case.
		this(createDocument(name, prefix, uri));
	}
	
	public XDocImpl(String name, String uri) {
		this(createDocument(name, null, uri));
	}
	
	public XDocImpl(String name) {
		// A plain root element without a namespace; for example, new XDocImpl("config") starts
		// from a lone <config/> element.
		this(createDocument(name, null, null));
	}
	
	@Override
	public XDoc copy() {
		// Makes a deep clone of the owning document, so the copy shares no nodes with this one and
		// edits to either stay separate.
		Document newDoc = (Document)owner.cloneNode(true);
		return new XDocImpl(newDoc);
	}

	@Override
	public void toXml(OutputStream output, String charset) {
		toStream(output, charset);
	}

	@Override
	public void toXml(File file, String charset) {
		toFile(file, charset);
	}
	
	@Override
	public void toXml(File file) {
		toFile(file, "utf-8");
	}
	
	@Override
	public String toString() {
		return "XDoc[" + name() + "]";
	}
	
	public static XDocImpl from(File file) {
		return from(file, "utf-8");
	}
	
	public static XDocImpl from(File file, String charset) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The charset is set on the InputSource so the parser decodes the file's bytes with
			// it.
			InputSource inputSource=new InputSource(fis);
			inputSource.setEncoding(charset);
			Document document = parseDocument(inputSource);
			return new XDocImpl(document);
		} catch (Exception e) {
			// Checked parse and I/O errors, including a missing file, reach the caller wrapped in
			// a RuntimeException.
			throw new RuntimeException(e);
		} finally {
			// The stream is closed whether or not parsing succeeded; an error while closing is
			// ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static XDocImpl fromXml(String xml) {
		// The input is parsed from characters, so no charset is involved in decoding.
		StringReader stringReader = new StringReader(xml);
		try {
			Document document = parseDocument(new InputSource(stringReader));
			return new XDocImpl(document);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			stringReader.close();
		}
	}

	
	public static XDocImpl fromResource(String url, Class resourceLoader){
		// Validate.notBlank rejects a null, empty or whitespace-only url and notNull rejects a
		// null resourceLoader, both before any lookup.
		Validate.notBlank(url, "被加载的资源url不能为空串。");
		Validate.notNull(resourceLoader, "资源加载类resourceLoader不能为null。");
		InputStream inputStream = null;
		try {
			inputStream = ResourceUtils.stream(url);
			// A null stream means the resource was not found; the catch below wraps this exception
			// again, so callers see it as the cause.
			if (inputStream == null) {
				throw new RuntimeException("在类路径中未读取到指定文件：" + url + "。。。");
			}
			// No charset is given here, so the parser works out the encoding from the bytes and
			// the XML declaration.
			Document document = parseDocument(inputStream);
			return new XDocImpl(document);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public static XDocImpl fromResource(String url){
		return fromResource(url, XDocImpl.class);
	}
	
	private void toFile(File file, String charset) {
		try {
			// toStream closes the new FileOutputStream when it is done.
			this.toStream(new FileOutputStream(file), charset);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void toStream(OutputStream out, String charset) {
		try {
			Transformer trans = TRANS_FACTORY.newTransformer();
			trans.setParameter("indent-number", 4);
			trans.setOutputProperty(OutputKeys.ENCODING, charset);
			// INDENT set to "yes" lets the transformer add line breaks and indentation between
			// elements.
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// Serialises owner, the whole document, not just the subtree under this node.
			trans.transform(new DOMSource(owner), new StreamResult(out));
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The output stream is always closed, including one the caller passed to
			// toXml(OutputStream, String), so it cannot be written to afterwards.
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
	
	private static Document parseDocument(InputStream inputStream) throws Exception{
		DocumentBuilder documentBuilder=newParsingDocumentBuilder();
		return documentBuilder.parse(inputStream);
	}
	
	private static Document parseDocument(InputSource inputSource) throws Exception{
		DocumentBuilder documentBuilder=newParsingDocumentBuilder();
		return documentBuilder.parse(inputSource);
	}
	
	private static DocumentBuilder newParsingDocumentBuilder() throws ParserConfigurationException{
		// Builds a new builder for each parse, since a DocumentBuilder is not guaranteed to be
		// safe to share across threads.
		DocumentBuilder documentBuilder=DOC_BUILDER_FACTORY.newDocumentBuilder();
		// Each external entity the parser asks for, such as a DTD named in a DOCTYPE, resolves to
		// an empty reader, so nothing is fetched and parsing goes on without it.
		documentBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return documentBuilder;
	}
	
	private static Document createDocument(String name, String prefix, String uri){
		try {
			DocumentBuilder documentBuilder=DOC_BUILDER_FACTORY.newDocumentBuilder();
			Document document=documentBuilder.newDocument();
			Element root=null;
			// A blank uri gives a plain element; otherwise name "root", prefix "p" and uri "urn:x"
			// give a root element in urn:x with prefix p.
			if(StringUtils.isBlank(uri)){
				root = document.createElement(name);
			}else{
				root = document.createElementNS(uri, name);
				if (StringUtils.isNotBlank(prefix)) {
					root.setPrefix(prefix);
				}
			}
			document.appendChild(root);
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
