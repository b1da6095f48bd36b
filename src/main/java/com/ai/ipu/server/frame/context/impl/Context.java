/*
 * Holds one call's context data, fixed at construction; it is null when the call has no session.
 */
package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;

public class Context implements IContext<IContextData> {
    private final IContextData contextData;

    public Context(IContextData contextData) {
        this.contextData = contextData;
    }

    public IContextData getContextData() {
        return contextData;
    }
}
