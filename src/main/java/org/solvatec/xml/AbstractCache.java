package org.solvatec.xml;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源缓存辅助类。负责资源缓存的管理工作，包括：
 * <li>缓存元素创建</li>
 * <li>创建指定的缓存实例</li>
 * <li>定制化的资源修改校验</li>
 *
 * @param <E> 缓存元素类型。
 */
public abstract class AbstractCache<E> {

    /**
     * Shared by every subclass, so log lines carry the AbstractCache name rather than the concrete
     * class.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(AbstractCache.class);

    /**
     * google guava的缓存实现。
     */
    protected LoadingCache<String, CacheEntry> cacheInstance = null;

    /**
     * 缓存元素最大保存秒数（在最后一次对给定资源访问之后）。
     */
    protected long expireAfterAccess;

    /**
     * 缓存元素在写入指定秒数之后重新进行加载。
     */
    protected long refreshAfterWrite;

    public AbstractCache(long expireAfterAccess, long refreshAfterWrite) {
        this.expireAfterAccess = expireAfterAccess;
        this.refreshAfterWrite = refreshAfterWrite;
        // createCacheInstance is called from the constructor, so an override runs before any
        // subclass field is set and must not read them.
        cacheInstance = createCacheInstance(expireAfterAccess, refreshAfterWrite);
    }

    /**
     * 根据给定的资源路径返回其代表的缓存对象。
     *
     * @param resource 给定的资源路径。
     * @return 给定资源的缓存对象；当资源加载失败时，返回null。
     */
    public E get(String resource) {
        StopWatch stopwatch = new StopWatch();
        stopwatch.start();
        CacheEntry entry = null;
        try {
            // A miss, or a hit older than refreshAfterWrite seconds, goes through EntryCacheLoader
            // on the calling thread.
            entry = cacheInstance.get(resource);
        } catch (ExecutionException e) {
            LOG.warn("根据资源[" + resource + "]取得缓存对象时出现错误：", e);
        }
        stopwatch.stop();
        if (entry != null) {
            LOG.debug("根据资源[{}]读取缓存对象花费时间{}。", resource, stopwatch);
            return entry.e;
        }
        return null;
    }

    /**
     * 获取缓存元素最大保存秒数（在最后一次对给定资源访问之后）。
     *
     * @return 缓存元素最大保存秒数（在最后一次对给定资源访问之后）。
     */
    public long getExpireAfterAccess() {
        return expireAfterAccess;
    }

    /**
     * 获取缓存元素在写入之后重新进行加载的秒数。
     *
     * @return 缓存元素在写入之后重新进行加载的秒数。
     */
    public long getRefreshAfterWrite() {
        return refreshAfterWrite;
    }

    /**
     * 创建缓存对象实例。
     * <p/>
     * <li>当对给定的资源在指定时间内没有访问时，从缓存中移除。
     * <li>当对给定的资源在一定时间内没有更新，在对其再次访问时重新加载修改。
     *
     * @param expireAfterAccess 缓存元素最大保存秒数（在最后一次对给定资源访问之后）。
     * @param refreshAfterWrite 缓存元素在写入指定秒数之后重新进行加载。
     * @return 缓存对象实例。
     */
    protected LoadingCache<String, CacheEntry> createCacheInstance(long expireAfterAccess, long refreshAfterWrite) {

        // Both durations are in seconds. Guava rejects a refreshAfterWrite of zero or less and a
        // negative expireAfterAccess with IllegalArgumentException. An expireAfterAccess of 0
        // drops each entry right after loading.
        return CacheBuilder.newBuilder()
                .expireAfterAccess(expireAfterAccess, TimeUnit.SECONDS)
                .refreshAfterWrite(refreshAfterWrite, TimeUnit.SECONDS).build(new EntryCacheLoader());
    }

    /**
     * 根据给定的资源创建缓存元素对象。
     *
     * @param resource 资源路径。
     * @return 代表给定资源的缓存元素对象。
     */
    protected abstract E createCachedElement(String resource);

    /**
     * 判断资源是否已经修改，从而决定是否需要重新加载资源。
     *
     * @param resource     资源路径。
     * @param lastModified 上次加载时间戳。
     * @return 资源是否已经修改。
     */
    protected abstract boolean isModified(String resource, long lastModified);

    /**
     * google guava缓存的加载器实现。负责缓存的更新到元素的重新加载。
     */
    class EntryCacheLoader extends CacheLoader<String, CacheEntry> {
        /**
         * Load always stores 0 as lastModified, so isModified receives 0 for every entry built
         * here.
         */
        @Override
        public CacheEntry load(String resource) throws Exception {
            E e = createCachedElement(resource);
            if (e != null) {
                return new CacheEntry(resource, e, 0);
            } else {
                // A Guava loader may not return null, so a null element becomes a checked exception,
                // which get turns into null. The failed key is not cached, and the next get tries again.
                throw new Exception("无法根据资源" + resource + "创建缓存元素。");
            }
        }

        @Override
        public ListenableFuture<CacheEntry> reload(String resource, CacheEntry oldValue) throws Exception {
            if (isModified(resource, oldValue.lastModified)) {
                StopWatch stopwatch = new StopWatch();
                stopwatch.start();
                // The default reload calls load synchronously, so the stopwatch measures the full
                // rebuild.
                ListenableFuture<CacheEntry> future = super.reload(resource, oldValue);
                stopwatch.stop();
                LOG.debug("加载已修改的资源[{}]到缓存，花费时间{}。", resource, stopwatch);
                return future;
            }
            // Returning the old entry keeps it and resets its write time, so the next check comes
            // refreshAfterWrite seconds later.
            ListenableFuture<CacheEntry> future = Futures.immediateFuture(oldValue);
            LOG.debug("定时检测资源，资源[{}]未修改，缓存对象不进行刷新。", resource);
            return future;
        }
    }

    /**
     * 缓存元素。
     */
    class CacheEntry {
        /**
         * 资源路径。
         */
        String resource;

        /**
         * 代表资源的对象。
         */
        E e;

        /**
         * 资源上次修改时间。
         */
        long lastModified;

        /**
         * @param resource     资源路径。
         * @param e            代表资源的对象。
         * @param lastModified 资源上次修改时间。
         */
        CacheEntry(String resource, E e, long lastModified) {
            this.resource = resource;
            this.e = e;
            this.lastModified = lastModified;
        }
    }

}
