package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one ThreadLocal per name, so that classes sharing a name share the value, and clears
 * them all for the current thread at the end of a request.
 */
public class ThreadLocalManager {
    private static final Map<String, ThreadLocal<?>> threadLocals = new ConcurrentHashMap<String, ThreadLocal<?>>();

    @SuppressWarnings("unchecked")
    public static <T> ThreadLocal<T> getThreadLocal(String name, Class<T> type) {
        ThreadLocal<?> threadLocal = threadLocals.get(name);
        if (threadLocal == null) {
            synchronized (threadLocals) {
                threadLocal = threadLocals.get(name);
                if (threadLocal == null) {
                    threadLocal = new ThreadLocal<T>();
                    threadLocals.put(name, threadLocal);
                }
            }
        }
        return (ThreadLocal<T>) threadLocal;
    }

    public static void remove(String name) {
        ThreadLocal<?> threadLocal = threadLocals.get(name);
        if (threadLocal != null) {
            threadLocal.remove();
        }
    }

    public static void removes() {
        for (ThreadLocal<?> threadLocal : threadLocals.values()) {
            threadLocal.remove();
        }
    }
}
