/*
 * Loads memcache.properties once, when the class is first used, and builds one IMemCache
 * connection pool per group named in its keys, stored by group name. getCache looks a group up by
 * name, and getCluster joins several groups into a MemCluster that is built once per list of
 * names. Exceptions during loading are only logged.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.server.cache.impl.MemCache;
import com.ai.ipu.server.cache.impl.MemCluster;
import com.ai.ipu.server.cache.intf.IMemCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MemCacheFactory
{
    private static transient Logger log = Logger.getLogger(MemCacheFactory.class);
    
    private static Map<String, IMemCache> caches = new ConcurrentHashMap<String, IMemCache>();
    
    private static final String MEMCACHE_PROPERTIES = "memcache.properties";
    
    /**
     * Runs once, when the class is first used. Keys have the form memcache.<group>.<setting>, and
     * any setting missing for a group takes the default given below.
     */
    static
    {
        InputStream ins = null;
        
        try
        {
            ins = CacheFactory.class.getClassLoader().getResourceAsStream(MEMCACHE_PROPERTIES);
            if (ins == null)
            {
                throw new FileNotFoundException(MEMCACHE_PROPERTIES);
            }
            else
            {
                Properties props = new Properties();
                props.load(ins);
                Set<String> groups = getGroups(props);
                for (String group : groups)
                {
                    // A non-numeric value here or in the parseInt calls below throws
                    // NumberFormatException, which leaves the loop; groups already stored stay,
                    // the rest are not built, and HashSet order decides which are which.
                    int hashing_alg = Integer
                        .parseInt(props.getProperty("memcache." + group + ".hashing_alg", "0"));
                    String init_conn = props
                        .getProperty("memcache." + group + ".init_conn", "5");
                    String min_conn = props.getProperty("memcache." + group + ".min_conn", "5");
                    String max_conn = props.getProperty("memcache." + group + ".max_conn", "20");
                    String max_idle = props
                        .getProperty("memcache." + group + ".max_idle", "60000");
                    String maint_sleep = props
                        .getProperty("memcache." + group + ".maint_sleep", "30");
                    String cluster = props
                        .getProperty("memcache." + group + ".cluster");
                    
                    // Sorting puts the server list in one order whatever order it was written in.
                    // For example, "b:1,a:1" becomes [a:1, b:1]. A group without a cluster key
                    // is logged and skipped.
                    String[] address = StringUtils.split(cluster, ',');
                    if (address == null)
                    {
                        log.error(MEMCACHE_PROPERTIES + "格式有误！ memcache." + group + ".cluster");
                        continue;
                    }
                    Arrays.sort(address);
                    IMemCache cache = new MemCache(group, Integer.parseInt(init_conn),
                        Integer.parseInt(min_conn), Integer.parseInt(max_conn),
                        Integer.parseInt(max_idle), Integer.parseInt(maint_sleep), address,
                        hashing_alg);
                    log.info("Memcached连接初始化成功，分组组名:" + group);
                    caches.put(group, cache);
                }
            }
        }
        catch (Exception e)
        {
            // Only the message is logged and the error is not rethrown, so class loading still
            // succeeds and getCache finds no entry for groups that were not built.
            log.error(e.getMessage());
        }
        finally
        {
            if (ins != null)
            {
                try
                {
                    ins.close();
                }
                catch (IOException e)
                {
                    log.error(e.getMessage());
                }
            }
        }
    }
    
    private MemCacheFactory()
    {
    }
    
    public static IMemCache getCache(String cacheName)
    {
        // Returns null after logging when the group is absent; callers such as MemCluster keep
        // that null as it is.
        IMemCache cache = caches.get(cacheName);
        if (cache == null)
        {
            log.error("缓存池中没有可用的连接"
                + "cacheName=" + cacheName + "，请确认缓存地址是否配置正确、" + "缓存是否开启!");
        }
        return cache;
    }
    
    /**
     * 获取分组名称
     */
    private static Set<String> getGroups(Properties props)
    {
        // The group is the second dot-separated part of each key, so
        // "memcache.session_cache.max_conn" gives "session_cache"; the first part is not checked,
        // and keys with fewer than two parts are logged and skipped. The set merges the many keys
        // of one group into a single entry.
        Set<String> groups = new HashSet<String>();
        Set<String> keys = props.stringPropertyNames();
        for (String key : keys)
        {
            String[] items = StringUtils.split(key, '.');
            if (items.length < 2)
            {
                log.error(MEMCACHE_PROPERTIES + "格式有误！ " + key);
                continue;
            }
            groups.add(items[1]);
        }
        return groups;
    }
    
    /**
     * Keyed by Arrays.toString of the requested names, so order matters: ("a", "b") is stored
     * under "[a, b]", while ("b", "a") builds a second cluster.
     */
    private static Map<String, IMemCache> cacheCluster = new ConcurrentHashMap<String, IMemCache>();
    
    public static IMemCache getCluster(String... cacheNames)
    {
        String key = Arrays.toString(cacheNames);
        IMemCache cluster = cacheCluster.get(key);
        if (cluster == null)
        {
            if (cacheCluster.get(key) != null)
            {
                return cacheCluster.get(key);
            }
            
            // As in CacheFactory, the map is read once more under the lock, so two threads that
            // both missed create only one cluster.
            synchronized (MemCacheFactory.class)
            {
                if (cacheCluster.get(key) == null)
                {
                    // The MemCluster constructor throws for more than three names; nothing is
                    // stored then and the exception reaches the caller.
                    cluster = new MemCluster(cacheNames);
                    cacheCluster.put(key, cluster);
                    if (log.isInfoEnabled())
                    {
                        log.info("初始化缓存集群" + key + "成功");
                    }
                }
            }
        }
        // Read from the map rather than from the local variable, so a thread that found the entry
        // under the lock, or lost the race, still gets the stored instance.
        return cacheCluster.get(key);
    }
}
