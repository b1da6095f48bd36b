/*
 * Manual checks against memcache groups loaded by MemCacheFactory: main prints the values of KEY0
 * and KEY1 from the session_cache group every two seconds until the process is stopped. The other
 * helpers write or read those keys through a two-group cluster, one of them inside a SpendingTest
 * timing run.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.server.cache.intf.IMemCache;

class TestMemCache
{
    public static void main(String[] args)
    {
        
        int counter = 2;
        while (true)
        {
             testMemcache(counter);
            try
            {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only printed; the loop keeps going.
                e.printStackTrace();
            }
        }
    }
    
    static void testSpending()
    {
        new SpendingTest()
        {
            @Override
            protected int run()
            {
                int counter = 2;
                testCluster(counter);
                
                return counter;
            }
        }.exec();
    }
    
    static void testMemcache(int counter)
    {
        // Null when memcache.properties did not define the session_cache group.
        IMemCache cache = MemCacheFactory.getCache("session_cache");
        for (int i = 0; i < counter; i++)
        {            
            System.out.println(cache.get("KEY" + i));
        }
    }
    
    static void initCluster(int counter)
    {

        IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");
        for (int i = 0; i < counter; i++)
        {
            // Writes each key to both groups of the cluster.
            cache.set("KEY" + i, i);
        }
    }
    
    static void testCluster(int counter)
    {
        IMemCache cache = MemCacheFactory.getCluster("session_cache1", "session_cache2");

        for (int i = 0; i < counter; i++)
        {
            System.out.println(cache.get("KEY" + i));
        }
    }
}
