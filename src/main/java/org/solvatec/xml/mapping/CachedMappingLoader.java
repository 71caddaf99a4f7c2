/*
 * Loads Mapping definitions by resource name and caches the parsed results under a key made of the
 * resource and the mapping name joined by MappingParser.SEP. The inherited cache is given two
 * hooks: createCachedElement, which splits a key back into resource and name and parses it, and
 * isModified, which asks the ResourceLoader whether the resource is newer than a given time.
 * Mappings parsed straight from an XDoc skip the cache. Resources are read from the classpath
 * relative to this class unless a directory loader or another loader is supplied.
 */
package org.solvatec.xml.mapping;

import java.io.File;

import org.solvatec.xml.AbstractCache;
import org.solvatec.xml.XDoc;
import org.solvatec.xml.XmlUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 为了提高Mapping使用效率，使用缓存的Mapping加载器
 */
public class CachedMappingLoader extends AbstractCache<Mapping> implements MappingLoader {

    /**
     * Both timings are in seconds: refresh after 10, and expiry after 30 × 60 = 1800, which is
     * half an hour.
     */
    private static long DEFAULT_CACHE_REFRESH=10;//单位为秒
    private static long DEFAULT_CACHE_EXPIRED=30*60;//半小时过期，单位为秒

    /**
     * 资源加载工作类
     */
    private ResourceLoader resourceLoader = new ClasspathResourceLoader(CachedMappingLoader.class);

    public CachedMappingLoader() {
        // The expiry comes before the refresh in the argument order, matching the three-argument
        // constructor.
        this(null, DEFAULT_CACHE_EXPIRED, DEFAULT_CACHE_REFRESH);
    }

    public CachedMappingLoader(ResourceLoader resourceLoader) {
        this(resourceLoader, DEFAULT_CACHE_EXPIRED, DEFAULT_CACHE_REFRESH);
    }

    public CachedMappingLoader(ResourceLoader resourceLoader, long expireAfterAccess, long refreshAfterWrite) {
        super(expireAfterAccess, refreshAfterWrite);
        // The field initializer has already set the classpath loader before this check runs, so a
        // null argument keeps that default.
        if (resourceLoader != null) {
            this.resourceLoader = resourceLoader;
        }
    }
    
    @Override
    public Mapping getMapping(String resource, String mappingName) {
        // The key is resource + SEP + name. The one-argument form below uses resource + SEP with
        // an empty name, which createCachedElement sees as blank and parses through the nameless
        // parseMapping.
        String key = resource + MappingParser.SEP + mappingName;
        return get(key);
    }

    @Override
    public Mapping getMapping(String resource) {
        String key = resource + MappingParser.SEP;
        return get(key);
    }

    @Override
    public Mapping getMapping(XDoc mappingDoc, String mappingName) {
        // Parsed on every call and not cached, since there is no resource name to build a key
        // from.
        return MappingParser.parseMapping(mappingDoc, mappingName, resourceLoader);
    }

    @Override
    public Mapping getMapping(XDoc mappingDoc) {
        return MappingParser.parseMapping(mappingDoc, resourceLoader);
    }

    @Override
    public ResourceLoader getResourceLoader() {
        return this.resourceLoader;
    }

    @Override
    protected Mapping createCachedElement(String key) {
        String resource = MappingParser.getResource(key);
        String mappingName = MappingParser.getMappingName(key);
        if (StringUtils.isNotBlank(mappingName)) {
            return MappingParser.parseMapping(resource, mappingName, resourceLoader);
        } else {
            return MappingParser.parseMapping(resource, this.resourceLoader);
        }
    }

    @Override
    protected boolean isModified(String key, long lastModified) {
        // Only the resource part of the key is checked, so all mapping names from one file count
        // as modified together.
        Validate.notNull(resourceLoader);
        String resource = MappingParser.getResource(key);
        return resourceLoader.isModified(resource, lastModified);
    }
    
    /**
     * Resolves resource names as paths under a fixed directory and reads them as UTF-8 XML; a
     * missing file makes both load and isModified throw RuntimeException.
     */
    static class DirectoryResourceLoader implements ResourceLoader{
        
        private String resourceDir;
        private File dir;
        
        public DirectoryResourceLoader(String resourceDir){
            Validate.notBlank(resourceDir,"资源目录不能为空。");
            this.resourceDir=resourceDir;
            this.dir = FileUtils.getFile(resourceDir);
            Validate.isTrue(dir.exists(), "资源目录[" + resourceDir + "]不存在。");//$NON-NLS-1$ //$NON-NLS-2$
        }
        
        @Override
        public XDoc load(String resource) {
            File file=getFileFromDirectory(resource);
            return XmlUtils.from(file,"UTF-8");
        }

        @Override
        public boolean isModified(String resource, long lastModified) {
            File file=getFileFromDirectory(resource);
            // FileUtils.isFileNewer compares the file's last-modified time with the given time in
            // milliseconds.
            return FileUtils.isFileNewer(file,lastModified);
        }

        private File getFileFromDirectory(String resource){
            Validate.notBlank(resource,"resource不能为空。");
            File file=FileUtils.getFile(dir,resource);
            if(file==null || !file.exists()){
                throw new RuntimeException("资源文件["+resource+"]在目录["+this.dir+"]中不存在。");//$NON-NLS-2$
            }
            return file;
        }
        
    }
    
    /**
     * 表示从类所在的路径读取，classpath
     *
     */
    public static class ClasspathResourceLoader implements ResourceLoader {

        private Class<?> resourceContext;

        public ClasspathResourceLoader(Class<?> resourceContext) {
            Validate.notNull(resourceContext);
            this.resourceContext = resourceContext;
        }

        @Override
        public XDoc load(String resource) {
            return XmlUtils.fromResource(resource, this.resourceContext);
        }

        @Override
        public boolean isModified(String resource, long lastModified) {
            // Always false, so classpath resources never count as changed in the cache's change
            // check.
            return false;
        }

    }
    
}
