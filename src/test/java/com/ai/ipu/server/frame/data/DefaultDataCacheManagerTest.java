/*
 * Runs the DefaultDataCacheManager singleton through JUnit 3 tests. Each test first registers the
 * manager class by name and then gets the instance. One test prints the stored data versions, and
 * the other saves a map holding two entries, DATA1 and DATA2, and reads them back.
 */
package com.ai.ipu.server.frame.data;

import com.ai.ipu.server.frame.data.impl.DefaultDataCacheManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import junit.framework.TestCase;

public class DefaultDataCacheManagerTest extends TestCase {

    public void testGetDataVersions() throws Exception {
        DefaultDataCacheManager.initManageClass(DefaultDataCacheManager.class.getName());
        System.out.println(DefaultDataCacheManager.getInstance().getDataVersions());
    }

    public void testSaveDataVersions() throws Exception  {
        IData data = new DataMap();
        data.put("DATA1", "1.0");
        data.put("DATA2", "2.0");
        DefaultDataCacheManager.initManageClass(DefaultDataCacheManager.class.getName());
        DefaultDataCacheManager.getInstance().saveDataVersions(data);
        assertEquals(data, DefaultDataCacheManager.getInstance().getDataVersions());
    }
}
