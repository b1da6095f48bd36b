/*
 * A key-value cache contract in which every method may throw, leaving failures of the backing
 * store to callers.
 */
package com.ai.ipu.server.cache.intf;

public interface ICache
{
    void put(Object key, Object value)
        throws Exception;
    
    Object get(Object key)
        throws Exception;
    
    boolean remove(Object key)
        throws Exception;
    
    void clear()
        throws Exception;
}
