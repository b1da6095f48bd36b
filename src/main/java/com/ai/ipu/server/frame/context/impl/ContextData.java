package com.ai.ipu.server.frame.context.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.impl.DataMap;

/**
 * Context data as a map of names to values, kept in the session.
 */
public class ContextData extends DataMap implements IContextData {
    private static final long serialVersionUID = 1L;

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
