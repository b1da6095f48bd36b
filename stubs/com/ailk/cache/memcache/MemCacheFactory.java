// Stands in for the maker's own memcache library, which is not available: it gives one
// MemCachedClient per group of memcache.xml.
package com.ailk.cache.memcache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads memcache.xml once, for example
 * <pre>
 * &lt;memcache&gt;
 *     &lt;group name="SSN_CACHE" servers="127.0.0.1:11211,127.0.0.1:11212"/&gt;
 * &lt;/memcache&gt;
 * </pre>
 */
public class MemCacheFactory
{
    private static final String MEMCACHE_XML = "memcache.xml";
    
    private static Map<String, MemCachedClient> clients;
    
    private MemCacheFactory()
    {
    }
    
    public static synchronized MemCachedClient getCache(String name)
    {
        if (clients == null)
        {
            clients = load();
        }
        return clients.get(name);
    }
    
    private static Map<String, MemCachedClient> load()
    {
        Map<String, MemCachedClient> map = new HashMap<String, MemCachedClient>();
        try (InputStream ins = MemCacheFactory.class.getClassLoader()
            .getResourceAsStream(MEMCACHE_XML))
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ins)
                .getDocumentElement();
            NodeList groups = root.getElementsByTagName("group");
            for (int i = 0; i < groups.getLength(); i++)
            {
                Element group = (Element) groups.item(i);
                String name = group.getAttribute("name");
                // A pool name of its own, apart from the pools of the project's MemCacheFactory.
                String poolName = "xml." + name;
                SockIOPool pool = SockIOPool.getInstance(poolName);
                pool.setServers(group.getAttribute("servers").split(","));
                pool.initialize();
                map.put(name, new MemCachedClient(poolName));
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("cannot read " + MEMCACHE_XML, e);
        }
        return map;
    }
}
