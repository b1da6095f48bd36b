package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileServerException;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.PrintWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Answers a failed data call with X_RESULTCODE and X_RESULTINFO, and a failed page call with an
 * error page. The code is the MobileServerException's own, else the default failure code.
 */
public class DefaultExceptionHandler implements IExceptionHandler {

    public Object dataError(Exception e, String action, String data) throws Exception {
        IData result = new DataMap();
        result.put("X_RESULTCODE", getCode(e));
        result.put("X_RESULTINFO", getMessage(e));
        return result;
    }

    public void pageError(Exception e, String action, String data) throws Exception {
        PrintWriter writer = ServletManager.getResponse().getWriter();
        writer.print("<html><body><h3>" + StringEscapeUtils.escapeHtml(action) + " 页面异常</h3><p>"
                + StringEscapeUtils.escapeHtml(getMessage(e)) + "</p></body></html>");
        writer.flush();
    }

    protected String getCode(Exception e) {
        return (e instanceof MobileServerException) ? ((MobileServerException) e).getCode() : MobileServerException.DEFAULT_CODE;
    }

    protected String getMessage(Exception e) {
        return (e.getMessage() == null) ? e.toString() : e.getMessage();
    }
}
