package com.ai.ipu.server.frame.context;

import java.io.Serializable;

/**
 * The data a session keeps for its calls. A call that changes it marks it dirty, and the session is
 * then written back.
 */
public interface IContextData extends Serializable {
    public boolean isDirty();

    public void setDirty(boolean dirty);
}
