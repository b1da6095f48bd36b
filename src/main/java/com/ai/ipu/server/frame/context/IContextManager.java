package com.ai.ipu.server.frame.context;

/**
 * Gives the current call its context, and ends it once the call is done.
 */
public interface IContextManager {
    public IContext<IContextData> getContext() throws Exception;

    public void commit() throws Exception;

    public void rollback() throws Exception;

    public void destroy() throws Exception;
}
