package com.ai.ipu.server.servlet;

import com.ai.ipu.server.frame.handle.impl.DefaultExceptionHandler;
import com.ailk.common.data.IData;

/**
 * The exceptionHandler that the tests' mobile.xml names: it marks its answers with its own name.
 */
public class MarkedExceptionHandler extends DefaultExceptionHandler {

    @Override
    public Object dataError(Exception e, String action, String data) throws Exception {
        IData result = (IData) super.dataError(e, action, data);
        result.put("HANDLER", getClass().getName());
        return result;
    }
}
