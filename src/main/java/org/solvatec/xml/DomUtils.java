/*
 * Keeps one shared, namespace-aware JAXP setup, built once in the static block. It uses that setup
 * to parse XML text into a DOMSource of the root element, to wrap a DOMSource's node as an XNode,
 * and to serialize a DOM node or source back to text. Errors are logged rather than thrown:
 * parsing then returns null and serializing returns an empty string.
 */
package org.solvatec.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.solvatec.xml.impl.XDocImpl;
import org.solvatec.xml.impl.XNodeImpl;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Dom对象操作工具类。
 */
public class DomUtils {

    private static final Logger LOG = LoggerFactory.getLogger(DomUtils.class);

    /**
     * 文档构造器工厂
     */
    protected static DocumentBuilderFactory DOC_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();

    /**
     * W3C DOM文档构造器
     */
    protected static DocumentBuilder DOC_BUILDER = null;

    /**
     * XPath工厂
     */
    protected static XPathFactory XPATH_FACTORY = null;

    /**
     * 转换器工厂
     */
    protected static TransformerFactory TRANS_FACTORY = null;

    /**
     * DomUtils初始化。
     */
    static {
        // If anything here throws, DOC_BUILDER, XPATH_FACTORY or TRANS_FACTORY stay null and the
        // error is only logged; a later fromXml then returns null, because synchronizing on the
        // null builder throws and its catch logs it.
        try {
            // Namespace awareness makes parsed elements carry namespace URIs and local names.
            DOC_BUILDER_FACTORY.setNamespaceAware(true);
            DOC_BUILDER_FACTORY.setValidating(false);
            // A parser that does not support one of these features throws
            // ParserConfigurationException; the inner catch logs it and setup continues, so the
            // builder is still created without that setting.
            try {
                // 禁止加载外部实体及外部DTD
                DOC_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
                DOC_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DOC_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                LOG.warn("禁用XML外部实体时出现错误：", e);
            }
            // The builder is created only after the features are set, since factory settings apply
            // to builders made afterwards.
            DOC_BUILDER = DOC_BUILDER_FACTORY.newDocumentBuilder();
            XPATH_FACTORY = XPathFactory.newInstance();
            TRANS_FACTORY = TransformerFactory.newInstance();
        } catch (Exception e) {
            LOG.warn("初始化XML环境时出现错误：", e);
        }
    }

    /**
     * 根据给定的XML文本创建W3C规范的DOM源。
     *
     * @param xml 给定的XML文本。
     * @return 创建的DOM源。
     */
    public static DOMSource fromXml(String xml) {
        // Null or whitespace-only text throws from Validate instead of returning null.
        Validate.notBlank(xml, "传入的XML不能为空");
        StringReader stringReader = new StringReader(xml);
        try {
            Document document = parseDocument(new InputSource(stringReader));
            Element element = document.getDocumentElement();
            // Only the root element is wrapped, not the Document, so toXNode on this source yields
            // an XNodeImpl rather than an XDocImpl.
            return new DOMSource(element);
        } catch (Exception e) {
            LOG.warn("解析XML时出现错误：", e);
        } finally {
            stringReader.close();
        }
        // Reached only when parsing threw.
        return null;
    }

    /**
     * 根据给定的DOM源创建XNode节点。
     *
     * @param domSource 给定的DOM源。
     * @return 创建的XNode节点。
     */
    public static XNode toXNode(DOMSource domSource) {
        Validate.notNull(domSource, "传入的domSource不能为null");
        Node node = domSource.getNode();
        // Element is tested before Document; any other node kind, such as a text node, is logged
        // and gives null.
        if (node instanceof Element) {
            return new XNodeImpl((Element) node, null);
        } else if (node instanceof Document) {
            return new XDocImpl((Document) node);
        } else {
            LOG.warn("不支持的node节点：{}。", node);
            return null;
        }
    }

    /**
     * 根据给定的DOM节点创建XML文本。
     *
     * @param node 给定的DOM节点。
     * @return 创建的XML文本。
     */
    public static String toXml(org.w3c.dom.Node node, String charset) {
        return toXml(new DOMSource(node), charset);
    }

    /**
     * 根据给定的DOM源创建XML文本。
     *
     * @param domSource 给定的DOM源。
     * @return 创建的XML文本。
     */
    public static String toXml(DOMSource domSource) {
        return toXml(domSource, "UTF-8");
    }

    /**
     * 根据给定的DOM源创建XML文本。
     *
     * @param domSource 给定的DOM源。
     * @param charset   给定的XML文本字符集。
     * @return 创建的XML文本。
     */
    public static String toXml(DOMSource domSource, String charset) {
        Validate.notNull(domSource, "传入的domSource不能为null。");
        Validate.notBlank(charset, "传入的字符集不能为空。");
        try {
            // A new Transformer is made per call, because Transformer instances are not meant to
            // be shared between threads; only the factory is reused.
            Transformer trans = TRANS_FACTORY.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            // The charset becomes the ENCODING output property, but the result is still collected
            // as characters in a StringWriter.
            trans.setOutputProperty(OutputKeys.ENCODING, charset);
            // With the declaration omitted, the output starts directly at the element, for example
            // "<a/>".
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.transform(domSource, result);
            return sw.toString();
        } catch (Exception e) {
            LOG.warn("生成XML时出现错误：", e);
            // On any error the result is the empty string, not null.
            return "";
        }
    }

    /**
     * 根据给定的输入源进行XML文档解析并创建文档对象。
     *
     * @param inputSource 给定的输入源。
     * @return 创建的文档对象。
     * @throws SAXException 当解析时出现错误时。
     * @throws IOException  当IO操作出现异常时。
     */
    private static Document parseDocument(InputSource inputSource) throws SAXException, IOException {
        Document document;
        // A DocumentBuilder is not thread-safe, so every parse through the single shared builder
        // is serialized on it, and concurrent fromXml calls wait here.
        synchronized (DOC_BUILDER) {
            document = DOC_BUILDER.parse(inputSource);
        }
        return document;
    }

}
