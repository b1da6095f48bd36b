/*
 * Keeps the versions of the client's data, by data name, in the DATA_CACHE cache. One manager is
 * built by reflection from the class name given to initManageClass, so that call must come before
 * getInstance.
 */
package com.ai.ipu.server.frame.data.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.server.cache.CacheFactory;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

public class DefaultDataCacheManager {
    protected static final String DATA_CACHE = "DATA_CACHE";
    protected static final String DATA_VERSIONS = "DATA_VERSIONS";

    private static volatile DefaultDataCacheManager manager = null;
    private static String dataCacheManagerClass = null;

    public static DefaultDataCacheManager getInstance() throws Exception {
        if (manager == null) {
            synchronized (DefaultDataCacheManager.class) {
                if (manager == null) {
                    manager = (DefaultDataCacheManager) ReflectUtil.newInstance(dataCacheManagerClass);
                }
            }
        }
        return manager;
    }

    public static void initManageClass(String className) {
        // Only the first registration counts; any later class name is ignored.
        if (dataCacheManagerClass == null) {
            dataCacheManagerClass = className;
        }
    }

    /**
     * The saved versions, or an empty map before any were saved.
     */
    public IData getDataVersions() throws Exception {
        IData versions = (IData) CacheFactory.getCache(DATA_CACHE).get(DATA_VERSIONS);
        return (versions == null) ? new DataMap() : versions;
    }

    public void saveDataVersions(IData versions) throws Exception {
        CacheFactory.getCache(DATA_CACHE).put(DATA_VERSIONS, versions);
    }
}
