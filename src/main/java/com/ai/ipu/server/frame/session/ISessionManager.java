/*
 * Defines the session lifecycle: create, update and destroy session entries, verify a request's
 * session id with an optional custom check, raise session errors, and get or set the session id of
 * the current call.
 */
package com.ai.ipu.server.frame.session;

import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.IData;

/**
 * Description: 会话管理接口
 */

public interface ISessionManager {
    public String createSession(IContextData context);

    public void updateSession(IContextData context);

    public void destorySession();

    public void verify(String sessionId, IData parameter) throws Exception;

    public void customVerify(String sessionId, IData parameter, IContextData context) throws Exception;

    public void error(String errMsg) throws Exception;

    public String getSessionId();

    public void setSessionId(String sessionId);
}
