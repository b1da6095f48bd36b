/*
 * Keeps entries in a HashMap wrapped by Collections.synchronizedMap, so each single call holds the
 * map's lock.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.ICache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An in-process cache backed by a synchronized HashMap, with no expiry and no size limit.
 */
public class JCache implements ICache
{
    private Map cacheMap = Collections.synchronizedMap(new HashMap());
    
    @Override
    public void put(Object key, Object value)
        throws Exception
    {
        this.cacheMap.put(key, value);
    }
    
    @Override
    public Object get(Object key)
        throws Exception
    {
        return this.cacheMap.get(key);
    }
    
    @Override
    public boolean remove(Object key)
        throws Exception
    {
        Object value = this.cacheMap.remove(key);
        // HashMap accepts null values, so removing a key stored with null deletes the entry yet
        // returns false, the same as for a missing key.
        if (value != null)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void clear()
        throws Exception
    {
        this.cacheMap.clear();
    }
    
}
