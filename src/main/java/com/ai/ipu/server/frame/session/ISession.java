/*
 * A serializable session entry holding a context and a last-access time, which timeout checks
 * compare against the current time.
 */
package com.ai.ipu.server.frame.session;

import com.ai.ipu.server.frame.context.IContextData;

import java.io.Serializable;

/**
 * Description: 会话信息
 */

public interface ISession extends Serializable {
    public IContextData getContextData();

    public long getLatestTime();

    public void setLatestTime(long updateTime);
}
