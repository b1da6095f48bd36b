package com.ai.ipu.server.frame.context;

/**
 * The context of the current call: the data of its session.
 */
public interface IContext<T extends IContextData> {
    public T getContextData();
}
