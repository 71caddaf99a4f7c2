package org.solvatec.xml;

import java.io.File;

import javax.xml.transform.Source;

import org.solvatec.xml.impl.XDocImpl;
import org.solvatec.xml.impl.XNodeImpl;
import org.solvatec.xml.utils.ResourceUtils;
import org.solvatec.xml.xslt.StringSource;
import org.solvatec.xml.xslt.XsltTransfomerProfile;
import org.solvatec.xml.xslt.XsltTransformer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML工具类。
 */
public class XmlUtils {

    /**
     * One transformer instance is shared by every xslt call in the process.
     */
    private static final XsltTransformer<String> XSLT_TRANS = new XsltTransformer<String>();

    public static XDoc createXDoc(Document document) {
        return new XDocImpl(document);
    }

    public static XDoc createXDoc(String rootName) {
        return new XDocImpl(rootName);
    }

    public static XDoc createXDoc(String rootName, String namespaceURI) {
        return new XDocImpl(rootName, namespaceURI);
    }

    public static XDoc createXDoc(String rootName, String prefix, String namespaceURI) {
        return new XDocImpl(rootName, prefix, namespaceURI);
    }

    /**
     * Built the same way DomUtils.toXNode wraps an element.
     */
    public static XNode createXNode(Element element) {
        return new XNodeImpl(element, null);
    }

    /**
     * 根据给定的文件创建XML文档对象。
     *
     * @param file 给定的文件。
     * @return 创建的XML文档对象。如果给定的XML文档没有正确设置解析器环境，则可能返回空值。
     */
    public static XDoc from(File file) {
        return XDocImpl.from(file);
    }

    /**
     * 根据给定的url从类资源路径或默认类路径中创建XML文档对象。
     *
     * @param url 给定的文档路径。
     * @return 创建的XML文档对象。如果给定的XML文档没有正确设置解析器环境，则可能返回空值。
     */
    public static XDoc fromResource(String url) {
        return XDocImpl.fromResource(url);
    }

    /**
     * 根据给定的url从类资源路径或指定resourceLoader的类路径中创建XML文档对象。
     *
     * @param url            给定的文档路径。
     * @param resourceLoader 给定的类资源辅助类。如果未指定该值，则采用默认的类加载器进行查找。
     * @return 创建的XML文档对象。如果给定的XML文档没有正确设置解析器环境，则可能返回空值。
     */
    public static XDoc fromResource(String url, Class resourceLoader) {
        return XDocImpl.fromResource(url, resourceLoader);
    }

    /**
     * 根据给定的文件创建XML文档对象。
     *
     * @param file    给定的文件。
     * @param charset 给定的字符集。
     * @return 创建的XML文档对象。如果给定的XML文档没有正确设置解析器环境，则可能返回空值。
     */
    public static XDoc from(File file, String charset) {
        return XDocImpl.from(file, charset);
    }

    /**
     * 根据给定的XML文本创建对象。
     *
     * @param text 给定的XML文本。
     * @return 创建的XML文档对象。如果给定的XML文档没有正确设置解析器环境，则可能返回空值。
     */
    public static XDoc fromXml(String text) {
        return XDocImpl.fromXml(text);
    }

    /**
     * 读取给定资源的文本内容。
     *
     * @param resource       给定的资源路径。
     * @param resourceLoader 类路径资源加载类（当前未使用）。
     * @return 资源的文本内容；读取出错时返回null。
     */
    public static String content(String resource, Class<?> resourceLoader) {
        try {
            return ResourceUtils.content(resource);
        } catch (Exception e) {
            // Read errors go to standard error rather than the logger, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取给定资源的文本内容。
     *
     * @param resource 给定的资源路径。
     * @return 资源的文本内容；读取出错时返回null。
     */
    public static String content(String resource) {
        return content(resource, XmlUtils.class);
    }

    /**
     * 根据给定资源的文本内容创建源。
     *
     * @param resource       给定的资源路径。
     * @param resourceLoader 类路径资源加载类。
     * @return 代表资源文本的源。
     */
    public static Source source(String resource, Class<?> resourceLoader) {
        // A read failure is not reported here. A null content is passed on to StringSource.
        String content = content(resource, resourceLoader);
        return new StringSource(content);
    }

    /**
     * 根据给定资源的文本内容创建源。
     *
     * @param resource 给定的资源路径。
     * @return 代表资源文本的源。
     */
    public static Source source(String resource) {
        // Defaults the loader class to XmlUtils.
        return source(resource, XmlUtils.class);
    }

    /**
     * 根据XSLT样式化文件，对给定的XML文本进行转换。
     *
     * @param xml           原始XML文本。
     * @param xsltResource 已存在的样式化文件路径。
     * @return 指定XSLT文件处理后的内容。
     */
    public static String xslt(String xml, String xsltResource) {
        StringSource source = new StringSource(xml);
        // A new profile is built from xsltResource on every call, and the result is whatever zap
        // returns for it.
        return XSLT_TRANS.zap(source, new XsltTransfomerProfile(xsltResource));
    }
}
