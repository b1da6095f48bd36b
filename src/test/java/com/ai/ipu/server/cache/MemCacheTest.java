/*
 * Runs the memcache-backed caches against live memcached servers and checks five things: plain
 * group operations, a two-member cluster, the two ICache adapters, the shared instance that
 * CacheFactory hands out under concurrent calls, and the console output of the TestMemCache
 * driver. Keys carry the run prefix, so leftovers from earlier runs on the same servers do not
 * match. printed captures what a driver writes to System.out, so its output can be compared as
 * text.
 */
package com.ai.ipu.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.server.cache.impl.JCache;
import com.ai.ipu.server.cache.impl.MCache;
import com.ai.ipu.server.cache.impl.MCacheXML;
import com.ai.ipu.server.cache.intf.ICache;
import com.ai.ipu.server.cache.intf.IMemCache;
import com.ai.ipu.server.util.MobileServerException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Runs against memcached on 127.0.0.1:11211 and 127.0.0.1:11212.
 */
public class MemCacheTest
{
    /**
     * JUnit 4 builds a new instance for each test method, so the nanosecond stamp gives each test
     * its own key prefix.
     */
    private final String run = "MemCacheTest." + System.nanoTime() + ".";
    
    @Test
    public void groupSetGetIncrDelete()
    {
        IMemCache cache = MemCacheFactory.getCache("DATA_CACHE");
        assertTrue(cache.set(run + "k", "v"));
        assertEquals("v", cache.get(run + "k"));
        assertTrue(cache.keyExists(run + "k"));
        
        // The counter key has not been written before, so the first incr is expected to start from
        // zero: 0+1 gives 1, adding 5 gives 6, and decr gives 5.
        assertEquals(1L, cache.incr(run + "n"));
        assertEquals(6L, cache.incr(run + "n", 5));
        assertEquals(5L, cache.decr(run + "n"));
        
        assertTrue(cache.delete(run + "k"));
        assertNull(cache.get(run + "k"));
        assertFalse(cache.keyExists(run + "k"));
    }
    
    @Test
    public void clusterWritesEveryMemberAndReadsFromAny()
    {
        IMemCache cluster = MemCacheFactory.getCluster("session_cache1", "session_cache2");
        IMemCache one = MemCacheFactory.getCache("session_cache1");
        IMemCache two = MemCacheFactory.getCache("session_cache2");
        
        assertTrue(cluster.set(run + "both", "b"));
        assertEquals("b", one.get(run + "both"));
        assertEquals("b", two.get(run + "both"));
        assertEquals("b", cluster.get(run + "both"));
        
        // The key is written to the second member only, so the first member has nothing for it.
        // The cluster read is still expected to find it. The second read checks that the answer
        // stays the same after the first hit.
        two.set(run + "onlyTwo", "t");
        assertNull(one.get(run + "onlyTwo"));
        assertEquals("t", cluster.get(run + "onlyTwo"));
        assertEquals("t", cluster.get(run + "onlyTwo"));
        
        try
        {
            // A cluster of two members is accepted above, but one of four members must throw
            // MobileServerException.
            MemCacheFactory.getCluster("session_cache", "session_cache1", "session_cache2",
                "SSN_CACHE");
            fail("a cluster of four members was accepted");
        }
        catch (MobileServerException e)
        {
            // expected
        }
    }
    
    @Test
    public void iCachesStoreReadAndRemove()
        throws Exception
    {
        // Both adapters sit on the SSN_CACHE group and must behave alike. MCache wraps the
        // project's IMemCache, and MCacheXML wraps the MemCachedClient that is read from
        // memcache.xml.
        ICache[] caches = {new MCache(MemCacheFactory.getCache("SSN_CACHE")),
            new MCacheXML(com.ailk.cache.memcache.MemCacheFactory.getCache("SSN_CACHE"))};
        for (int i = 0; i < caches.length; i++)
        {
            ICache cache = caches[i];
            Object key = run + "icache" + i;
            cache.put(key, "value" + i);
            assertEquals("value" + i, cache.get(key));
            assertTrue(cache.remove(key));
            assertNull(cache.get(key));
            // Removing a key that is already gone must return false, and clear must throw
            // UnsupportedOperationException and not empty the group.
            assertFalse(cache.remove(key));
            try
            {
                cache.clear();
                fail("clear was accepted");
            }
            catch (UnsupportedOperationException e)
            {
                // expected
            }
        }
    }
    
    @Test
    public void callersAtOnceShareOneCacheAndKeepEveryEntry()
        throws Exception
    {
        final int threads = 8;
        // The barrier holds all eight threads until each one is ready, so their
        // CacheFactory.getCache calls really race. The second await lines up the puts in the same
        // way.
        final CyclicBarrier barrier = new CyclicBarrier(threads);
        final JCache jcache = new JCache();
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        Future<?>[] caches = new Future<?>[threads];
        for (int t = 0; t < threads; t++)
        {
            // Each thread writes its own block of 50000 keys. Thread 3, for example, writes 150000
            // to 199999, so the eight blocks cover 0 to 399999 without overlap.
            final int base = t * 50000;
            caches[t] = pool.submit(new Callable<ICache>()
            {
                @Override
                public ICache call()
                    throws Exception
                {
                    barrier.await();
                    ICache cache = CacheFactory.getCache(run + "shared");
                    barrier.await();
                    for (int i = base; i < base + 50000; i++)
                    {
                        jcache.put(i, i);
                    }
                    return cache;
                }
            });
        }
        pool.shutdown();
        for (int t = 0; t < threads; t++)
        {
            // Every thread must have received the same instance that a later call returns.
            // Future.get also rethrows any failure from inside a thread.
            assertSame(CacheFactory.getCache(run + "shared"), caches[t].get());
        }
        // Every key from every thread must still map to itself, which shows that no concurrent put
        // into the one JCache was lost.
        for (int i = 0; i < threads * 50000; i++)
        {
            assertEquals(i, jcache.get(i));
        }
    }
    
    @Test
    public void driverPrintsValues()
        throws Exception
    {
        IMemCache cache = MemCacheFactory.getCache("session_cache");
        // testMemcache(2) is expected to print the values under KEY0 and KEY1 from session_cache,
        // one per line, in that order.
        cache.set("KEY0", run + "0");
        cache.set("KEY1", run + "1");
        assertEquals(run + "0\n" + run + "1\n", printed(new Runnable()
        {
            @Override
            public void run()
            {
                TestMemCache.testMemcache(2);
            }
        }));
        
        String spending = printed(new Runnable()
        {
            @Override
            public void run()
            {
                TestMemCache.initCluster(2);
                TestMemCache.testSpending();
            }
        });
        String[] lines = spending.split("\n");
        assertEquals(spending, 5, lines.length);
        assertTrue(lines[0].startsWith("运行前内存使用情况:(k) 耗用:"));
        assertEquals("0", lines[1]);
        assertEquals("1", lines[2]);
        assertTrue(lines[3].startsWith("运行后内存使用情况:(k) 耗用:"));
        assertTrue(lines[4].startsWith("时间耗费情况(秒):"));
    }
    
    /**
     * Swaps System.out for a UTF-8 buffer while the action runs, and puts the original back in
     * finally even if the action throws. Platform line separators are turned into \n, so the
     * expected strings hold on any OS.
     */
    private static String printed(Runnable action)
        throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(out);
        }
        return bytes.toString("UTF-8").replace(System.lineSeparator(), "\n");
    }
}
