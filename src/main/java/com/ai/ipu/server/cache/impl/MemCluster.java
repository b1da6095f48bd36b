/*
 * Presents up to three memcache groups as one IMemCache. Writes such as set, delete, incr and decr
 * go to every member in array order, while reads start at a member picked by a round-robin counter
 * and, on a miss, try the next ones. Members are fetched by name from MemCacheFactory when the
 * cluster is built.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.MemCacheFactory;
import com.ai.ipu.server.cache.intf.IMemCache;
import com.ai.ipu.server.util.MobileServerException;

import java.util.Map;

public class MemCluster implements IMemCache
{
    /**
     * Members in the order the names were given; an entry is null for a group that MemCacheFactory
     * did not load.
     */
    private IMemCache[] memCaches;
    
    private int cacheLength;
    
    public MemCluster(String... cacheNames)
    {
        this.cacheLength = cacheNames.length;
        if (this.cacheLength > 3)
        {
            throw new MobileServerException("memcache集群服务数不能超过3个");
        }
        this.memCaches = new IMemCache[this.cacheLength];
        for (int i = 0; i < this.cacheLength; i++)
        {
            memCaches[i] = MemCacheFactory.getCache(cacheNames[i]);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#keyExists(java.lang.String)
     */
    @Override
    public boolean keyExists(String cacheKey)
    {
        // One first lookup plus cacheLength - 1 retries, each taking the next index, so without
        // other calls in between every member is asked once: with three members and counter at 5,
        // the order is 2, 0, 1.
        boolean exists = this.memCaches[getIndex()].keyExists(cacheKey);
        if (!exists)
        {
            for (int i = 0; i < this.cacheLength - 1; i++)
            {
                exists = this.memCaches[getIndex()].keyExists(cacheKey);
                if (exists)
                {
                    return exists;
                }
            }
            return exists;
        }
        return exists;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#get(java.lang.String)
     */
    @Override
    public Object get(String cacheKey)
    {
        // A null result counts as a miss and the next member is tried, in the same order as in
        // keyExists.
        Object result = this.memCaches[getIndex()].get(cacheKey);
        if (result == null)
        {
            for (int i = 0; i < this.cacheLength - 1; i++)
            {
                result = this.memCaches[getIndex()].get(cacheKey);
                if (result != null)
                {
                    return result;
                }
            }
            return result;
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#getMulti(java.lang.String[])
     */
    @Override
    public Map<String, Object> getMulti(String[] keys)
    {
        // Only a null map counts as a miss; an empty or partial map from one member is returned
        // without asking the others.
        Map<String, Object> result = this.memCaches[this.getIndex()].getMulti(keys);
        if (result == null)
        {
            for (int i = 0; i < this.cacheLength - 1; i++)
            {
                result = this.memCaches[this.getIndex()].getMulti(keys);
                if (result != null)
                {
                    return result;
                }
            }
            return result;
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#set(java.lang.String, java.lang.Object)
     */
    @Override
    public boolean set(String cacheKey, Object value)
    {
        // Every member is written even after one succeeds; the result is true if at least one
        // member accepted the value.
        boolean done = false;
        for (IMemCache memCache : this.memCaches)
        {
            if (memCache.set(cacheKey, value))
            {
                done = true;
            }
        }
        return done;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#set(java.lang.String, java.lang.Object, long)
     */
    @Override
    public boolean set(String cacheKey, Object value, long secondTimeout)
    {
        boolean done = false;
        for (IMemCache memCache : this.memCaches)
        {
            if (memCache.set(cacheKey, value, secondTimeout))
            {
                done = true;
            }
        }
        return done;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#delete(java.lang.String)
     */
    @Override
    public boolean delete(String cacheKey)
    {
        // As with set, the result is true if any member deleted the key.
        boolean done = false;
        for (IMemCache memCache : this.memCaches)
        {
            if (memCache.delete(cacheKey))
            {
                done = true;
            }
        }
        return done;
    }


    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#incr(java.lang.String)
     */
    @Override
    public long incr(String cacheKey)
    {
        // Each member is incremented, but only the last member's new value is returned; the
        // earlier results are overwritten.
        long r = 0L;
        for (IMemCache memCache : this.memCaches)
        {
            r = memCache.incr(cacheKey);
        }
        return r;
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#incr(java.lang.String, long)
     */
    @Override
    public long incr(String cacheKey, long inc)
    {
        long r = 0L;
        for (IMemCache memCache : this.memCaches)
        {
            r = memCache.incr(cacheKey, inc);
        }
        return r;
        
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#decr(java.lang.String)
     */
    @Override
    public long decr(String cacheKey)
    {
        // As with incr, every member is decremented and the last member's value is returned.
        long r = 0L;
        for (IMemCache memCache : this.memCaches)
        {
            r = memCache.decr(cacheKey);
        }
        return r;
        
    }
    
    /* (non-Javadoc)
     * @see com.ai.ipu.server.cache.intf.IMemCache#decr(java.lang.String, long)
     */
    @Override
    public long decr(String cacheKey, long inc)
    {
        long r = 0L;
        for (IMemCache memCache : this.memCaches)
        {
            r = memCache.decr(cacheKey, inc);
        }
        return r;
    }
    
    /**
     * Shared by all reads on this instance; getIndex advances it once per lookup.
     */
    int counter = 0;
    
    int max = 9999;
    
    // Round-robin index over the cluster members; the counter is wound back once it passes max
    private int getIndex()
    {
        // Once counter passes max it drops by max, e.g. 10000 becomes 1; with two members that
        // call returns 1 % 2 = 1 and leaves counter at 2.
        counter = counter > max ? counter - max : counter;
        return counter++ % cacheLength;
    }
    
}
