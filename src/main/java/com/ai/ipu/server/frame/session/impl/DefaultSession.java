/*
 * Default session entry that keeps the context as given and stores the last-access time as a Long
 * under LATEST_TIME in an internal map; getLatestTime reads that value back as a long.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

public class DefaultSession implements ISession {

    /**
     * A fixed serialVersionUID keeps sessions written by one build of this class readable by
     * another build with the same value.
     */
    private static final long serialVersionUID = -4788459076476826450L;

    protected IData session = new DataMap();

    protected IContextData contextData;

    public DefaultSession(IContextData contextData, long updateTime) {
        this.session.put("LATEST_TIME", Long.valueOf(updateTime));
        this.contextData = contextData;
    }

    public IContextData getContextData() {
        return this.contextData;
    }

    public long getLatestTime() {
        return this.session.getLong("LATEST_TIME");
    }

    public void setLatestTime(long updateTime) {
        this.session.put("LATEST_TIME", Long.valueOf(updateTime));
    }
}
