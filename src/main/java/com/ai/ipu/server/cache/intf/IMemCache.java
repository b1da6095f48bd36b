package com.ai.ipu.server.cache.intf;

import java.util.Map;

public interface IMemCache
{
    boolean keyExists(String cacheKey);
    
    Object get(String cacheKey);
    
    Map<String, Object> getMulti(String[] keys);
    
    boolean set(String cacheKey, Object value);
    
    boolean set(String cacheKey, Object value, long secondTimeout);
    
    boolean delete(String cacheKey);
    
    /**
     * incr and decr create a key that does not exist yet with the given amount as its value, so a
     * first decr by 3 gives 3.
     */
    long incr(String cacheKey);
    
    long incr(String cacheKey, long inc);
    
    long decr(String cacheKey);
    
    long decr(String cacheKey, long inc);
}
