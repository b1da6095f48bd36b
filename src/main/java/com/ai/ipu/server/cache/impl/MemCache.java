/*
 * Configures and starts a SockIOPool named after the group, then opens a MemCachedClient on that
 * pool name, so every IMemCache call goes to that group's servers. Pools are looked up by name, so
 * two instances built with the same group configure one shared pool.
 */
package com.ai.ipu.server.cache.impl;

import com.ai.ipu.server.cache.intf.IMemCache;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Date;
import java.util.Map;

/**
 * One memcached group: a SockIOPool named after the group and a client on that pool.
 */
public class MemCache implements IMemCache
{
    private MemCachedClient client;
    
    public MemCache(String group, int initConn, int minConn, int maxConn, int maxIdle,
        int maintSleep, String[] servers, int hashingAlg)
    {
        SockIOPool pool = SockIOPool.getInstance(group);
        pool.setServers(servers);
        pool.setInitConn(initConn);
        pool.setMinConn(minConn);
        pool.setMaxConn(maxConn);
        pool.setMaxIdle(maxIdle);
        pool.setMaintSleep(maintSleep);
        pool.setHashingAlg(hashingAlg);
        // initialize comes after all the setters because the pool reads its settings when it
        // starts. The client is created afterwards and finds the pool by the group name.
        pool.initialize();
        this.client = new MemCachedClient(group);
    }
    
    @Override
    public boolean keyExists(String cacheKey)
    {
        return client.keyExists(cacheKey);
    }
    
    @Override
    public Object get(String cacheKey)
    {
        return client.get(cacheKey);
    }
    
    @Override
    public Map<String, Object> getMulti(String[] keys)
    {
        return client.getMulti(keys);
    }
    
    @Override
    public boolean set(String cacheKey, Object value)
    {
        return client.set(cacheKey, value);
    }
    
    @Override
    public boolean set(String cacheKey, Object value, long secondTimeout)
    {
        // The client sends getTime() / 1000 as the expiry, which memcached reads as seconds from
        // now when it is at most 30 days.
        return client.set(cacheKey, value, new Date(secondTimeout * 1000L));
    }
    
    @Override
    public boolean delete(String cacheKey)
    {
        return client.delete(cacheKey);
    }
    
    @Override
    public long incr(String cacheKey)
    {
        // A step of one goes through the two-argument form, so both overloads take the same
        // add-or-increment path.
        return incr(cacheKey, 1L);
    }
    
    @Override
    public long incr(String cacheKey, long inc)
    {
        return client.addOrIncr(cacheKey, inc);
    }
    
    @Override
    public long decr(String cacheKey)
    {
        return decr(cacheKey, 1L);
    }
    
    @Override
    public long decr(String cacheKey, long inc)
    {
        // Here the parameter named inc is the amount subtracted.
        return client.addOrDecr(cacheKey, inc);
    }
}
