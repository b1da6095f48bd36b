/*
 * Base for rough benchmarks: exec calls pre, requests garbage collection, prints heap use, calls
 * the subclass's run, then prints heap use again along with the elapsed seconds.
 */
package com.ai.ipu.server.cache;

import java.text.NumberFormat;

public abstract class SpendingTest
{
    private static NumberFormat nf = NumberFormat.getPercentInstance();
    
    /**
     * Divisor applied after the division by 1024; at 1 the figures stay in kilobytes.
     */
    private static int size = 1;
    
    public void exec()
    {
        pre();
        System.gc();
        
        Runtime runtime = Runtime.getRuntime();
        
        long start = System.currentTimeMillis();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        // Used is total minus free, and the percentage is the free share, e.g. 256 KB free of 1024
        // KB prints 25%.
        println("运行前内存使用情况:(k)" + " 耗用:" + (total - free) / 1024 / size + "\t总计:" + total / 1024
            / size + "\t空闲:" + free / 1024 / size + "\t" + nf.format(free / (double) total));
        
        run();
        
        total = runtime.totalMemory();
        free = runtime.freeMemory();       
        long end = System.currentTimeMillis();
        println("运行后内存使用情况:(k)" + " 耗用:" + (total - free) / 1024 / size + "\t总计:" + total / 1024
            / size + "\t空闲:" + free / 1024 / size + "\t" + nf.format(free / (double) total));
        println("时间耗费情况(秒):" + (end - start) / 1000d);
    }
    
    protected void pre()
    {}
    
    protected abstract int run();
    
    static void println(String s)
    {
        System.out.println(s);
    }
}
