package com.ai.ipu.server.frame.context.impl;

/**
 * The default context manager: it holds no transaction, so commit and rollback have nothing to do.
 */
public class DefaultContextManager extends AbstractContextManager {

    public void commit() throws Exception {
    }

    public void rollback() throws Exception {
    }
}
