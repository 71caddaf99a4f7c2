/*
 * Finds resources by location string and opens or reads them. A "file:" location is used directly
 * as a URL. Any other location is looked up through the default class loader after a leading
 * "classpath:" and up to three leading slashes are removed. stream resolves the URL first and
 * reads it as a file when the URL is a file URL, otherwise through the class loader. content reads
 * that stream as UTF-8 and closes it.
 */
package org.solvatec.xml.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源工具类。
 * <br>用于查找
 * <br>用于处理classpath、file、jar等形式的URL。
 */
public abstract class ResourceUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceUtils.class);
    /**
     * Only urlType uses these codes, and only the file code changes what getResource does.
     */
    private static int URL_TYPE_UNKNOWN = 0;
    private static int URL_TYPE_CLASSPATH = 1;
    private static int URL_TYPE_FILEPATH = 2;
    private static int URL_TYPE_JARPATH = 3;

    private static final String URL_PREFIX_CLASSPATH = "classpath:";
    private static final String URL_PREFIX_FILEPATH = "file:";
    private static final String URL_PREFIX_JARPATH = "jar:";

    /**
     * The location is classified by its literal prefix, so a "file:" prefix is recognised only in
     * lower case.
     */
    private static int urlType(String resourceLocation) {
        if (resourceLocation == null) {
            return URL_TYPE_UNKNOWN;
        }

        if (resourceLocation.startsWith(URL_PREFIX_CLASSPATH)) {
            return URL_TYPE_CLASSPATH;
        }
        if (resourceLocation.startsWith(URL_PREFIX_FILEPATH)) {
            return URL_TYPE_FILEPATH;
        }
        if (resourceLocation.startsWith(URL_PREFIX_JARPATH)) {
            return URL_TYPE_JARPATH;
        }
        return URL_TYPE_UNKNOWN;
    }

    /**
     * 获取相对路径的java资源.<br>
     * jsp、excel等文件
     *
     * @param resourceContext
     *            资源定位的上下文。即：拿哪个类来定位此资源。如果为null，则用默认ClassLoader的类<br>
     *            例如：/dd/ffff/abc.class
     * @param resource
     *            资源名称<br>
     *            例如：/balancescale.xlt
     * @return
     */
    public static URL getRelativeResource(Class resourceContext, String resource) {
        if (resourceContext == null) {
            // Without a context class the name is resolved from the root, as getResource does.
            return getResource(resource);
        }
        // Class.getResource resolves a name without a leading "/" relative to the class's package,
        // and a name with one from the root.
        return resourceContext.getResource(resource);
    }

    /**
     * 获取绝对路径的java资源
     *
     * @param resourceLocation
     *            classpath:xx/xx.xxx
     * @return
     */
    public static URL getResource(String resourceLocation) {
        // ---- file
        if (urlType(resourceLocation) == URL_TYPE_FILEPATH) {
            try {
                // A malformed file URL gives null, which stream reports as FileNotFoundException.
                return new URL(resourceLocation);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        // ---- classpath
        String classPath = StringUtils.removeStart(resourceLocation, URL_PREFIX_CLASSPATH);
        for (int i = 0; i < 3; i++) {
            classPath = StringUtils.removeStart(classPath, "/");
        }
        return getDefaultClassLoader().getResource(classPath);

    }

    private static boolean isFilePath(URL url) {
        Validate.notNull(url, "url不能为null。");
        // Checked on the resolved URL, so a classpath resource that sits in a directory also comes
        // back as a file URL.
        return StringUtils.startsWith(url.toExternalForm(), URL_PREFIX_FILEPATH);
    }

    private static boolean isJarPath(URL url) {
        Validate.notNull(url, "url不能为null。");
        return StringUtils.startsWith(url.toExternalForm(), URL_PREFIX_JARPATH);
    }

    /**
     * 构造资源输入流，此输入流使用完成后应调用{IOUtils.closeQuietly}方法。
     *
     * @param resource
     *            资源名称，可能是classpath、file等。
     * @return
     */
    public static InputStream stream(String resource) throws IOException {
        URL url = getResource(resource);
        if (url != null) {
            // A resource found as a file URL, including a classpath entry in a directory, is
            // opened with FileInputStream. Resources packed in a jar use the class loader stream.
            if (isFilePath(url)) {
                URI uri = null;
                try {
                    uri = url.toURI();
                } catch (URISyntaxException e) {
                    throw new IOException("转换URL时出现错误：", e);
                }
                // The caller owns the stream and must close it.
                return new FileInputStream(new File(uri));
            } else {
                resource = StringUtils.removeStart(resource, URL_PREFIX_CLASSPATH);
                for (int i = 0; i < 3; i++) {
                    resource = StringUtils.removeStart(resource, "/");
                }
                // The name is stripped the same way getResource stripped it, so the stream comes
                // from the entry that was just found.
                return getDefaultClassLoader().getResourceAsStream(resource);
            }
        } else {
            // Names that resolve to no URL are reported as missing, with the original text as the
            // message.
            throw new FileNotFoundException(resource);
        }
    }

    /**
     * 以UTF-8读取资源内容，读取后关闭输入流。
     *
     * @param resource
     *            资源名称，可能是classpath、file等。
     * @return
     */
    public static String content(String resource) throws IOException {
        InputStream is = stream(resource);
        try {
            // The finally block closes the stream even when decoding fails.
            return IOUtils.toString(is, "UTF-8");
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * 转换为URI，空格替换为%20。
     *
     * @param location
     * @return
     * @throws URISyntaxException
     */
    public static URI toURI(String location) throws URISyntaxException {
        // Only spaces are encoded: "a b.xml" becomes "a%20b.xml". Other characters that URIs do
        // not allow still cause URISyntaxException.
        return new URI(StringUtils.replace(location, " ", "%20"));
    }

    /**
     * Return the default ClassLoader to use: typically the thread context
     * ClassLoader, if available; the ClassLoader that loaded the ClassUtils
     * class will be used as fallback.
     *
     * @return the default ClassLoader
     * @see Thread#getContextClassLoader()
     */
    private static ClassLoader getDefaultClassLoader() {
        ClassLoader cl = null;
        try {
            // Any Throwable is caught, so a failure here leaves cl null and the fallback below
            // applies.
            cl = Thread.currentThread().getContextClassLoader();
        } catch (Throwable ex) {
            // Cannot access thread context ClassLoader - falling back below
        }
        if (cl == null) {
            // No thread context class loader -> use class loader of ClassUtils.
            cl = ClassUtils.class.getClassLoader();
        }
        return cl;
    }

}
