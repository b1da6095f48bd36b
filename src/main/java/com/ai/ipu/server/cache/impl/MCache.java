/*
 * Adapts an IMemCache to the ICache contract by passing each call straight through with the key's
 * toString() form; put sets no expiry.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.ICache;
import com.ai.ipu.server.cache.intf.IMemCache;

/**
 * An ICache over one memcached group or cluster.
 */
public class MCache implements ICache
{
    private IMemCache memCache;
    
    public MCache(IMemCache memCache)
    {
        this.memCache = memCache;
    }
    
    @Override
    public void put(Object key, Object value)
        throws Exception
    {
        // The key must not be null, since toString() is called on it, and keys with equal strings
        // share one entry.
        memCache.set(key.toString(), value);
    }
    
    @Override
    public Object get(Object key)
        throws Exception
    {
        return memCache.get(key.toString());
    }
    
    @Override
    public boolean remove(Object key)
        throws Exception
    {
        return memCache.delete(key.toString());
    }
    
    @Override
    public void clear()
        throws Exception
    {
        throw new UnsupportedOperationException("memcached cannot be cleared through MCache");
    }
}
