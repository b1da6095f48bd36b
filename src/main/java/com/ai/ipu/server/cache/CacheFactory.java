/*
 * Hands out one ICache per cache name, building it on the first request and keeping it in a static
 * map shared by all callers. The kind of cache comes from the "cache" entry of MobileConfig: "mem"
 * gives a memcache-backed cache when a memcache config file is on the classpath, and any other
 * value gives an in-process JCache.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.server.cache.impl.JCache;
import com.ai.ipu.server.cache.impl.MCache;
import com.ai.ipu.server.cache.impl.MCacheXML;
import com.ai.ipu.server.cache.intf.ICache;
import com.ai.ipu.server.config.MobileConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CacheFactory
{
    private static transient Logger log = Logger.getLogger(CacheFactory.class);
    
    /**
     * Holds one cache per name; nothing in this class removes entries, so later calls get the
     * instance that was first built.
     */
    private static Map<String, ICache> caches = new ConcurrentHashMap<String, ICache>();
    
    private static final String MEMCACHE_PROPERTIES = "memcache.properties";
    
    private static final String MEMCACHE_XML = "memcache.xml";
    
    public static ICache getCache(String cacheName) throws Exception
    {
        ICache cache = caches.get(cacheName);
        if (cache == null)
        {
            // Another thread may have stored the cache since the first read.
            if (caches.get(cacheName) != null)
            {
                return caches.get(cacheName);
            }
            
            // The map is read once more under the lock, so two threads that both missed build
            // only one cache.
            synchronized (CacheFactory.class)
            {
                cache = caches.get(cacheName);
                if (cache == null)
                {
                    // If createCache throws, nothing is stored and the exception reaches the
                    // caller, so the next call for that name tries again.
                    cache = createCache(cacheName);
                    caches.put(cacheName, cache);
                    if (log.isInfoEnabled())
                    {
                        log.info("初始化缓存" + cacheName + "成功");
                    }
                }
            }
        }
        return cache;
    }
    
    private static ICache createCache(String cacheName) throws Exception
    {
        String cache = MobileConfig.getValue("cache", "jvm");
        // Only the exact value "mem" selects memcache; with "mem" but neither config file present,
        // control falls through to JCache, as it does for the default "jvm".
        if (cache.equals("mem"))
        {
            if (FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES))
            {
                return new MCache(MemCacheFactory.getCache(cacheName));
            }
            else if (!FileUtil.checkFileInClasspath(MEMCACHE_PROPERTIES) && FileUtil
                .checkFileInClasspath(MEMCACHE_XML))
            {
                return new MCacheXML(com.ailk.cache.memcache.MemCacheFactory.getCache(cacheName));
            }
        }
        
        return new JCache();
    }
}
