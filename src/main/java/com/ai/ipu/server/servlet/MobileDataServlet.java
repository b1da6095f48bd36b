/*
 * Serves data requests for the mobile front end and returns their results as the response body.
 * init reads the configured context and session manager class names, falling back to the default
 * implementations, and registers them with their abstract managers. Each GET or POST binds the
 * request and response into ServletManager's thread-locals and decrypts the "data" parameter when
 * the action is configured as encrypted. It then parses that data into a DataMap and hands it to
 * ServletManager.getBizData. Any failure becomes a result through the exception handler, the
 * result is always written through doResponse, and per-thread state is cleared before the method
 * returns.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.context.impl.AbstractContextManager;
import com.ai.ipu.server.frame.context.impl.DefaultContextManager;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.frame.session.impl.DefaultSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MobileDataServlet extends HttpServlet {
    private static final long serialVersionUID = 2702412158760664510L;
    protected static transient Logger log = Logger.getLogger(MobileDataServlet.class);

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            String ctxClassName = MobileConfig.getValue("contextManager", DefaultContextManager.class.getName());
            String sesClassName = MobileConfig.getValue("sessionManager", DefaultSessionManager.class.getName());

            // An empty class name is reported through MobileUtility.error; any exception inside
            // this try is only logged and not rethrown, so a bad setting does not stop init from
            // completing.
            if (ctxClassName == null || "".equals(ctxClassName)) {
                MobileUtility.error("需要指定ContextManager类");
            }
            if (sesClassName == null || "".equals(sesClassName)) {
                MobileUtility.error("需要指定SessionManager类");
            }

            AbstractContextManager.initManageClass(ctxClassName);
            AbstractSessionManager.initManageClass(sesClassName);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET requests take exactly the same path as POST, so action, data and key can arrive as
        // query parameters too.
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // These must be bound before anything below, because ServletManager.getRequest and
        // getResponse read them back from this thread.
        ServletManager.setRequest(request);
        ServletManager.setResponse(response);


        String dataAction = request.getParameter("action");
        String data = request.getParameter("data");
        String key = request.getParameter("key");

        Object result = null;
        long startTime = System.currentTimeMillis();
        try {
            //1、处理data
            if (DataConfig.isEncrypt(dataAction)) {
                if (key == null) {
                    MobileUtility.error(dataAction + "数据接口需要加密传输");
                }
                data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
            }

            if (log.isDebugEnabled()) {
                log.debug(">>> 进入MobileDataServlet post");
                log.debug(">>> dataAction: " + dataAction);
                log.debug(">>> data: " + data);
            }

            // Missing data still produces an empty map, so getBizData runs with SESSION_ID
            // defaulting to an empty string.
            IData param = (data == null) ? new DataMap() : new DataMap(data);
            result = ServletManager.getBizData(dataAction, param);

        }
        catch (Exception e) {
            log.error("[[[[[" + dataAction + "]]]]]] dataAction error", e);
            try {
                // The exception handler's dataError output replaces the result; if the handler
                // itself throws, that second exception's message becomes the result instead.
                result = ServletManager.getExceptionHandler().dataError(e, dataAction, data);
            }
            catch (Exception e1) {
                result = e1.getMessage();
                log.error(e1.getMessage(), e1);
            }

        } finally {
            // Running doResponse in finally means a response is attempted after both success and
            // failure.
            try {
                ServletManager.doResponse(result);
            }
            catch (Exception e1) {
                log.error(e1.getMessage(), e1);
                // The fallback body is plain text, and Content-Length is counted in bytes of
                // ServletManager.encode, not characters; for example, under UTF-8 each Chinese
                // character counts as 3 bytes.
                String outError = "返回信息加密异常：" + e1.getMessage();
                response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
                response.setHeader("Content-Length", String.valueOf(outError.getBytes(ServletManager.encode).length));
                if (log.isDebugEnabled()) log.debug(">>> doResponse outstr: " + outError);
                response.getWriter().print(outError);
                response.getWriter().flush();
            }
            finally {
                // Thread-locals are cleared even if the fallback write throws, so a reused
                // container thread starts the next request without this one's state.
                ThreadLocalManager.removes();
            }
        }

        if (log.isDebugEnabled()) {
            // Elapsed milliseconds are converted to seconds, for example 1250 ms is logged as
            // 1.25s.
            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            log.debug("mobiledata servlet invoke finish, use time: " + time + "s");
        }
    }
}
