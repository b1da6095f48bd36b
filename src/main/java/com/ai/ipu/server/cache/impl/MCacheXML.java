/*
 * Adapts a memcached client to the ICache contract by passing each call straight to the client,
 * using the key's toString() form as the memcached key.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.ICache;
import com.whalin.MemCached.MemCachedClient;

/**
 * An ICache over a client for a group of memcache.xml.
 */
public class MCacheXML implements ICache
{
    private MemCachedClient client;
    
    public MCacheXML(MemCachedClient client)
    {
        this.client = client;
    }
    
    @Override
    public void put(Object key, Object value)
        throws Exception
    {
        client.set(key.toString(), value);
    }
    
    @Override
    public Object get(Object key)
        throws Exception
    {
        // Keys whose toString() values match read and write the same entry, and a null key fails
        // before the client is reached.
        return client.get(key.toString());
    }
    
    @Override
    public boolean remove(Object key)
        throws Exception
    {
        return client.delete(key.toString());
    }
    
    @Override
    public void clear()
        throws Exception
    {
        throw new UnsupportedOperationException("memcached cannot be cleared through MCacheXML");
    }
}
