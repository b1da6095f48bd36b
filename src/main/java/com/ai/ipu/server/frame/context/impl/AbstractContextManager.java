/*
 * Keeps the context of the current call in the thread local contextThreadLocal, loaded on first use
 * from the session that the current session id names (none for an empty id). One manager is built
 * by reflection from the class name given to initManageClass, so that call must come before
 * getInstance.
 */
package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.context.IContextManager;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractContextManager implements IContextManager {
    @SuppressWarnings("rawtypes")
    protected ThreadLocal<IContext> contextThreadLocal = ThreadLocalManager.getThreadLocal("contextThreadLocal", IContext.class);

    private static volatile IContextManager manager = null;
    private static String contextManagerClass = null;

    public static IContextManager getInstance() throws Exception {
        if (manager == null) {
            synchronized (AbstractContextManager.class) {
                if (manager == null) {
                    manager = (IContextManager) ReflectUtil.newInstance(contextManagerClass);
                }
            }
        }
        return manager;
    }

    public static void initManageClass(String className) {
        // Only the first registration counts; any later class name is ignored.
        if (contextManagerClass == null) {
            contextManagerClass = className;
        }
    }

    @SuppressWarnings("unchecked")
    public IContext<IContextData> getContext() throws Exception {
        IContext<IContextData> context = contextThreadLocal.get();
        if (context == null) {
            String sessionId = AbstractSessionManager.getInstance().getSessionId();
            ISession session = StringUtils.isEmpty(sessionId) ? null : (ISession) AbstractSessionManager.getSessionCache().get(sessionId);
            context = new Context(session == null ? null : session.getContextData());
            contextThreadLocal.set(context);
        }
        return context;
    }

    public void destroy() throws Exception {
        contextThreadLocal.remove();
    }
}
