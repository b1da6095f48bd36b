package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.IData;

/**
 * The default session manager: a session is valid when it exists and is not idle too long.
 */
public class DefaultSessionManager extends AbstractSessionManager {

    public void customVerify(String sessionId, IData parameter, IContextData context) throws Exception {
    }
}
