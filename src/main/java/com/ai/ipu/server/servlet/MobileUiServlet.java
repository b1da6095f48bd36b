/*
 * Renders template pages for the mobile front end. Each GET or POST binds the request and response
 * into ServletManager's thread-locals and URL-decodes "data" when asked to. It decrypts "data"
 * whenever a key is supplied and falls back to the configured index page when no action is given.
 * The data is then parsed into a DataMap and topped up with cookie values. ServletManager.render
 * writes the page, page errors go to the exception handler's pageError, and thread-locals are
 * cleared in finally.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MobileUiServlet extends HttpServlet {
    private static final long serialVersionUID = -266973962209891790L;

    protected static transient Logger log = Logger.getLogger(MobileUiServlet.class);

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletManager.setRequest(request);
        ServletManager.setResponse(response);
        // The content type is set before rendering, because render writes straight to the response
        // writer.
        response.setContentType("text/html; charset=" + ServletManager.encode);

        String pageAction = request.getParameter("action");
        String data = request.getParameter("data");
        String key = request.getParameter("key");
        String is_context = request.getParameter("isContext");
        String isEncode = request.getParameter("isEncode");// post 请求是否对url进行编码

        long startTime = System.currentTimeMillis();

        try {
            // URL decoding happens only when isEncode is exactly "true", and the literal "{}" is
            // skipped since it has nothing to decode.
            if (data != null && !"{}".equals(data) && "true".equals(isEncode)) {
                data = URLDecoder.decode(data, MobileConfig.getValue("encode", "UTF-8"));
            }

            boolean isContext = "true".equals(is_context);

            // Unlike the data servlet, decryption here is driven only by the presence of a key,
            // not by per-action configuration.
            if (key != null) {
                data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
            }

            // A request without an action renders the page named by the "indexPage" setting.
            if (pageAction == null) {
                pageAction = MobileConfig.getValue("indexPage");
            }

            if (log.isDebugEnabled()) {
                log.debug(">>> 进入MobileUiServlet post");
                log.debug(">>> pageAction: " + pageAction);
                log.debug(">>> data: " + data);
                log.debug(">>> isContext: " + isContext);
            }

            IData pageData = null;
            if (data == null) {
                pageData = new DataMap();
            }
            else {
                pageData = new DataMap(data);
            }

            // Cookies only fill keys the request data lacks, after unescaping. For example, data
            // {"a":"1"} with cookies a=2 and b=3 yields a=1 and b=3.
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    String cookieName = cookie.getName();
                    if (pageData.containsKey(cookieName)) {
                        continue;
                    }
                    String cookieValue = EscapeUnescape.unescape(cookie.getValue());
                    pageData.put(cookieName, cookieValue);
                }
            }


            // When isContext is true, pageData itself is bound into the template; otherwise the
            // page's configured data action is run with pageData as its parameters.
            ServletManager.render(pageAction, pageData, isContext);
        }
        catch (Exception e) {
            log.error("[[[[[" + pageAction + "]]]]]] pageAction error", e);
            try {
                IExceptionHandler eHandler = ServletManager.getExceptionHandler();
                // Nothing is written to the response here, so any error page output is left to
                // pageError; a failure inside pageError is only logged.
                eHandler.pageError(e, pageAction, data);
            }
            catch (Exception e1) {
                log.error(e1.getMessage(), e1);
            }
        }
        finally {

            // Per-thread request state is cleared on every exit path, including after an error.
            ThreadLocalManager.removes();
        }

        if (log.isDebugEnabled()) {
            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            log.debug("mobile servlet invoke finish, use time: " + time + "s");
        }
    }
}
