/*
 * Holds static per-thread request state and pluggable handlers shared by the page and data
 * servlets. Request, response, page action and data action are kept in named thread-locals that
 * the servlets set at the start of each request. render builds a template context from visible
 * configuration plus either raw page data or the result of the page's data action. getBizData
 * verifies the session, then calls the configured class and method by reflection between the
 * servlet handler's before and after hooks. It commits or rolls back the context, saves dirty
 * context data to the session, and destroys the context. The exception, servlet and security
 * handlers are each created lazily from a configured class name or a default.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.config.AdapterConfig;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.config.PageConfig;
import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.frame.bean.BeanManager;
import com.ai.ipu.server.frame.context.IContext;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.context.IContextManager;
import com.ai.ipu.server.frame.context.impl.AbstractContextManager;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.frame.handle.ISecurityHandler;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultExceptionHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultSecurityHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultServletHandler;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServletManager {
    protected static transient Logger log = Logger.getLogger(ServletManager.class);
    /**
     * Named per-thread slots obtained from ThreadLocalManager, so a value set by one request
     * thread is never seen by another.
     */
    private static ThreadLocal<HttpServletRequest> requestThreadLocal = ThreadLocalManager.getThreadLocal("requestThreadLocal", HttpServletRequest.class);
    private static ThreadLocal<HttpServletResponse> responseThreadLocal = ThreadLocalManager.getThreadLocal("responseThreadLocal", HttpServletResponse.class);
    private static ThreadLocal<String> pageThreadLocal = ThreadLocalManager.getThreadLocal("pageThreadLocal", String.class);
    private static ThreadLocal<String> dataThreadLocal = ThreadLocalManager.getThreadLocal("dataThreadLocal", String.class);

    /**
     * Fixed at class load from the "encode" setting; it becomes UTF-8 when the setting is missing
     * or its lookup throws.
     */
    public static final String encode;

    /**
     * These stay null until first requested, then are built once under the class lock; volatile
     * lets other threads see the finished instance.
     */
    private static volatile IExceptionHandler exceptionHandler = null;
    private static volatile IServletHandler servletHandler = null;
    private static volatile ISecurityHandler securityHandle = null;

    static {
        String _encode = null;
        try {
            _encode = MobileConfig.getValue("encode");
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        encode = (_encode == null) ? "UTF-8" : _encode;
    }

    public static void setRequest(HttpServletRequest request) {
        requestThreadLocal.set(request);
    }

    public static HttpServletRequest getRequest() {
        return requestThreadLocal.get();
    }

    public static void setResponse(HttpServletResponse response) {
        responseThreadLocal.set(response);
    }

    public static HttpServletResponse getResponse() {
        return responseThreadLocal.get();
    }

    public static void setPageAction(String pageAction) {
        pageThreadLocal.set(pageAction);
    }

    public static String getPageAction() {
        return pageThreadLocal.get();
    }

    public static void setDataAction(String dataAction) {
        dataThreadLocal.set(dataAction);
    }

    public static String getDataAction() {
        return dataThreadLocal.get();
    }

    /**
     * With null page data, a page that has a data action calls it with an empty DataMap.
     */
    public static void openPage(String pageAction) throws Exception {
        render(pageAction, null, false);
    }

    public static void openPage(String pageAction, String data) throws Exception {
        render(pageAction, new DataMap(data), false);
    }

    /**
     * The JSON-like context string is bound directly into the template and the page's data action
     * is skipped.
     */
    public static void openTemplate(String pageAction, String context) throws Exception {
        render(pageAction, new DataMap(context), true);
    }

    public static void render(String pageAction, IData pageData, boolean isContext) throws Exception {
        setPageAction(pageAction);

        Map<String, Object> pageContext = new HashMap<String, Object>();
        // Visible configuration is exposed to templates under "Mobile", with isApp forced to
        // false.
        Map<String, Object> global = MobileConfig.getVisible();
        if (global != null) {
            global.put("isApp", false);
            pageContext.put("Mobile", global);
        }

        String templateFile = PageConfig.getTemplate(pageAction);
        // Without an "engine" setting the engine type is "mustable", which is passed to the
        // servlet handler as given.
        String engineType = MobileConfig.getValue("engine", "mustable");
        ITemplateEngine template = getServletHandler().getTemplateEngine(engineType, templateFile);

        if (!isContext) {
            String dataAction = PageConfig.getData(pageAction);
            if (dataAction != null && !"".equals(dataAction)) {
                IData param = (pageData == null) ? new DataMap() : pageData;
                // The transformed business result must be a Map here, or the cast fails. Its
                // entries become top-level template variables, so a result {"list":[...]} is
                // reachable as list.
                Map<String, Object> datas = (Map<String, Object>) getBizData(dataAction, param);
                if (datas != null) {
                    pageContext.putAll(datas);
                }
            }
        }
        else {
            if (pageData != null) {
                pageContext.putAll(pageData);
            }
        }

        // "action" is put last, so it overrides any key of that name from data or pageData.
        pageContext.put("action", pageAction);
        // The writer comes from this thread's bound response, so setResponse must already have
        // been called.
        template.bind(ServletManager.getResponse().getWriter(), pageContext);
    }

    @SuppressWarnings("unchecked")
    public static Object getBizData(String dataAction, IData param) throws Exception {
        IContextManager contextManager = null;
        Object result = null;
        try {
            // Recording the action per thread matters because invokeBizData checks the adapter
            // configuration through getDataAction, not through its own parameter.
            setDataAction(dataAction);

            // 鉴权
            ISessionManager sessionManager = AbstractSessionManager.getInstance();
            // The session id is read from the SESSION_ID entry, defaulting to an empty string. If
            // verify throws, contextManager is still null, so neither rollback nor destroy runs
            // for this call.
            String sessionId = param.getString("SESSION_ID", "");
            sessionManager.verify(sessionId, param);

            contextManager = AbstractContextManager.getInstance();
            result = ServletManager.transfBizData(dataAction, param);
            // Commit happens only after the whole hook chain and transformation succeed; any
            // exception rolls back and is rethrown unchanged to the caller.
            contextManager.commit();
        }
        catch (Exception e) {
            if (contextManager != null) {
                contextManager.rollback();
            }
            throw e;
        }
        finally {
            // 更新session
            try {
                // The session is updated after both success and failure, but only when the context
                // data is marked dirty; destroy still runs if that update throws.
                IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
                IContextData contextData = context.getContextData();
                if (contextData != null && contextData.isDirty()) {
                    AbstractSessionManager.getInstance().updateSession(contextData);
                }
            }
            finally {
                if (contextManager != null) {
                    contextManager.destroy();
                }
            }
        }
        // Because exceptions are rethrown, parameters and results are logged only for successful
        // calls.
        if (log.isDebugEnabled()) {
            log.debug("[" + dataAction + "]接口参数:" + param);
            log.debug("[" + dataAction + "]接口结果:" + result);
        }
        return result;
    }

    private static Object transfBizData(String action, IData param) throws Exception {
        // The before hook sees the parameters, the after hook sees the raw result, and only
        // transfData's output is returned to the caller.
        ServletManager.getServletHandler().beforeBizData(action, param);
        Object obj = invokeBizData(action, param);
        ServletManager.getServletHandler().afterBizData(action, param, obj);
        obj = ServletManager.getServletHandler().transfData(obj);
        return obj;
    }

    private static Object invokeBizData(String dataAction, IData param) throws Exception {
        // 检查数据接口适配装置
        if (AdapterConfig.isExist(ServletManager.getDataAction()) && !AdapterConfig.isSwitch(ServletManager.getDataAction())) {
            return new DataMap(AdapterConfig.getDefault(ServletManager.getDataAction()));
        }

        // 正常调用数据接口
        String className = DataConfig.getClass(dataAction);
        String methodName = DataConfig.getMethod(dataAction);
        // Both class and method must be configured for the action, and a missing one is reported
        // through MobileUtility.error.
        if (className == null || methodName == null) {
            MobileUtility.error(dataAction + "数据接口配置异常");
        }

        if (log.isDebugEnabled()) {
            log.debug("[" + dataAction + "]调用接口类:" + className + "." + methodName);
        }
        return invokeLocal(className, methodName, param);
    }

    @SuppressWarnings("unchecked")
    public static Object invokeLocal(String className, String methodName, IData param) throws Exception {
        // The class is loaded by name, its instance comes from BeanManager, and the target method
        // must accept exactly one IData parameter.
        Class clazz = Class.forName(className);
        return ReflectUtil.invokeMethod(clazz, BeanManager.createBean(clazz), methodName, new Object[]{param},
                new Class[]{IData.class});
    }

    public static void doResponse(Object out) throws Exception {
        // How the result is serialized and written is left entirely to the servlet handler.
        ServletManager.getServletHandler().doResponse(out);
    }

    public static IExceptionHandler getExceptionHandler() throws Exception {
        // This is double-checked lazy creation over a volatile field. With no "exceptionHandler"
        // config, DefaultExceptionHandler is used.
        if (exceptionHandler == null) {
            synchronized (ServletManager.class) {
                String exceptionHandlerValue = MobileConfig.getValue("exceptionHandler");
                if (exceptionHandler == null) {
                    if (exceptionHandlerValue == null) {
                        exceptionHandler = new DefaultExceptionHandler();
                    }
                    else {
                        // A configured value is treated as a class name, and the created instance
                        // must implement IExceptionHandler or the cast fails.
                        exceptionHandler = (IExceptionHandler) ReflectUtil.newInstance(exceptionHandlerValue);
                    }
                }
            }
        }

        return exceptionHandler;
    }

    /**
     * This follows the same lazy pattern as the exception handler; without a "servletHandler"
     * setting, DefaultServletHandler is used.
     */
    public static IServletHandler getServletHandler() throws Exception {
        if (servletHandler == null) {
            synchronized (ServletManager.class) {
                String servletHandlerValue = MobileConfig.getValue("servletHandler");
                if (servletHandler == null) {
                    if (servletHandlerValue == null) {
                        servletHandler = new DefaultServletHandler();
                    }
                    else {
                        servletHandler = (IServletHandler) ReflectUtil.newInstance(servletHandlerValue);
                    }
                }
            }
        }
        return servletHandler;
    }

    /**
     * Here the setting is read only inside the second null check, so configuration is consulted
     * once at most; without it, DefaultSecurityHandler is used.
     */
    public static ISecurityHandler getSecurityHandle() throws Exception {
        if (securityHandle == null) {
            synchronized (ServletManager.class) {
                if (securityHandle == null) {
                    String securityHandlerValue = MobileConfig.getValue("securityHandler");
                    if (securityHandlerValue == null) {
                        securityHandle = new DefaultSecurityHandler();
                    }
                    else {
                        securityHandle = (ISecurityHandler) ReflectUtil.newInstance(securityHandlerValue);
                    }
                }
            }
        }

        return securityHandle;
    }
}
