/*
 * Compiles XSLT stylesheets into reusable Templates and keeps them in a Guava LoadingCache keyed
 * by resource name. The name is located through ResourceUtils and must resolve to a plain file,
 * whose modification time is stored with the compiled template. Once an entry is older than
 * refreshAfterWrite, the next read triggers reload, which recompiles only if the file's timestamp
 * has changed. Compilation uses the TransformerFactory supplied by the caller, and get reports
 * every failure as null rather than throwing.
 */
package org.solvatec.xml.xslt;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.solvatec.xml.utils.ResourceUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XsltTemplateCache {
	private static final Logger LOG = LoggerFactory.getLogger(XsltTemplateCache.class);
	private LoadingCache<String, XsltTemplateCache.CacheEntry> cache;
	private TransformerFactory factory;
	private Class<?> resourceContext;

	/**
	 * Both durations are in seconds: refreshAfterWrite sets the age after which the next read
	 * checks the file, and expireAfterAccess evicts entries not read for that long.
	 */
	public XsltTemplateCache(TransformerFactory factory, Class<?> resourceContext, long refreshAfterWrite, long expireAfterAccess) {
		this.factory = factory;
		this.resourceContext = resourceContext;

		cache = CacheBuilder.newBuilder().refreshAfterWrite(refreshAfterWrite, TimeUnit.SECONDS)
				.expireAfterAccess(expireAfterAccess, TimeUnit.SECONDS)
				.build(new XsltTemplateCacheLoader());
	}

	public XsltTemplateCache(TransformerFactory factory, Class<?> resourceContext) {
		// Defaults are a refresh check after 2 s and eviction after 1800 s (30 minutes) without
		// access.
		this(factory, resourceContext, 2L, 1800L);
	}

	public XsltTemplateCache(TransformerFactory factory) {
		this(factory, XsltTemplateCache.class, 2L, 1800L);
	}

	public Templates get(String resource) {
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();
		try {
			// Guava rejects a null from load with an exception, so a failed load reaches the catch
			// below and this method returns null.
			XsltTemplateCache.CacheEntry entry = cache.get(resource);
			stopwatch.stop();

			if (LOG.isTraceEnabled()) {
				LOG.trace("从缓存中取得模板[" + resource + "]花费时间" + stopwatch.toString() + "。");
			}

			if (entry == null) {
				return null;
			}

			return entry.template;

		} catch (Exception e) {
			LOG.warn("从缓存中取得模板[" + resource + "]时出现错误：", e);
		}
		return null;
	}

	class XsltTemplateCacheLoader extends CacheLoader<String, XsltTemplateCache.CacheEntry> {
		@Override
		public XsltTemplateCache.CacheEntry load(String resource) throws Exception {
			StopWatch stopwatch = new StopWatch();
			stopwatch.start();
			try {
				URL url = ResourceUtils.getResource(resource);
				File file = new File(url.toURI());

				Templates template = createTemplate(file);
				// The file's lastModified is stored so that reload can tell whether the file has
				// changed.
				XsltTemplateCache.CacheEntry entry = new XsltTemplateCache.CacheEntry(resource, template, file.lastModified());
				stopwatch.stop();

				if (LOG.isDebugEnabled()) {
					LOG.debug("从文件中加载模板[" + resource + "]花费时间" + stopwatch.toString() + "。");
				}

				return entry;
			} catch (Exception e) {
				LOG.warn("从文件中加载模板[" + resource + "]时出现错误：", e);
			}

			return null;
		}

		@Override
		public ListenableFuture<XsltTemplateCache.CacheEntry> reload(String resource, XsltTemplateCache.CacheEntry oldValue) throws Exception {
			StopWatch stopwatch = new StopWatch();
			stopwatch.start();
			URL url = ResourceUtils.getResource(resource);
			File file = new File(url.toURI());
			long lastModified = file.lastModified();

			// Equal timestamps keep the already compiled template; for example, a stored 1000 and
			// a file still at 1000 return oldValue at once without recompiling.
			if (oldValue.lastModified == lastModified) {
				ListenableFuture<XsltTemplateCache.CacheEntry> future = Futures.immediateFuture(oldValue);
				stopwatch.stop();

				if (LOG.isTraceEnabled()) {
					LOG.trace("检查出模板[" + resource + "]未更新花费时间" + stopwatch.toString() + "。");
				}

				return future;
			}

			// On a changed timestamp, the default CacheLoader.reload runs load synchronously and
			// wraps the new entry in a completed future; exceptions from resolving the file above
			// propagate to the cache instead of being logged here.
			ListenableFuture<XsltTemplateCache.CacheEntry> future = super.reload(resource, oldValue);
			stopwatch.stop();
			if (LOG.isDebugEnabled()) {
				LOG.debug("检查并读取已修改的模板[" + resource + "]花费时间" + stopwatch.toString() + "。");
			}
			return future;
		}

		/**
		 * Closes the file stream whether or not compilation succeeds. Compilation is serialized,
		 * because the shared TransformerFactory is not thread-safe.
		 */
		protected synchronized Templates createTemplate(File file) throws Exception {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				return factory.newTemplates(new StreamSource(is, file.toURI().toString()));
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * Holds one compiled stylesheet together with the file timestamp it was built from.
	 */
	class CacheEntry {
		String resource;
		long lastModified;
		Templates template;

		public CacheEntry(String resource, Templates template, long lastModified) {
			this.resource = resource;
			this.template = template;
			this.lastModified = lastModified;
		}
	}

	public Class<?> getResourceContext() {
		return resourceContext;
	}

	public void setResourceContext(Class<?> resourceContext) {
		this.resourceContext = resourceContext;
	}

}
