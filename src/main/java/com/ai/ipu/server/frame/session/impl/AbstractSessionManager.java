/*
 * Keeps sessions in the SSN_CACHE cache under generated ids, and holds the current request's id in
 * a thread-local. One manager is built by reflection from the class name given to initManageClass,
 * so that call must come before getInstance. createSession stores a new entry and binds its id to
 * the thread. verify binds the incoming id, then checks that the entry exists, runs customVerify
 * and checks the idle timeout, refreshing the access time on success. updateSession and
 * destorySession act on the id bound to the thread.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.cache.CacheFactory;
import com.ai.ipu.server.cache.intf.ICache;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;

import java.security.SecureRandom;

import org.apache.log4j.Logger;

/**
 * @Description: 会话管理器抽象类
 */
public abstract class AbstractSessionManager implements ISessionManager {
    protected static final String SSN_CACHE = "SSN_CACHE";
    protected static final String SESSION_ERROR_CODE = "-100";
    protected transient Logger log = Logger.getLogger(this.getClass());
    /**
     * Each thread has its own current session id, so requests running on different threads do not
     * see each other's id.
     */
    protected ThreadLocal<String> sessionIdThreadLocal = ThreadLocalManager.getThreadLocal("sessionIdThreadLocal", String.class);

    private static volatile ISessionManager manager = null;
    private static String sessionManagerClass = null;
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * The first call builds the manager from the registered class name by reflection, and later
     * calls return that same instance.
     */
    public static ISessionManager getInstance() throws Exception {
        if (manager == null) {
            synchronized (AbstractSessionManager.class) {
                if (manager == null) {
                    manager = (ISessionManager) ReflectUtil.newInstance(sessionManagerClass, null, null);
                }
            }
        }
        return manager;
    }

    public static void initManageClass(String className) {
        // Only the first registration counts; any later class name is ignored.
        if (sessionManagerClass == null) {
            sessionManagerClass = className;
        }
    }

    public String createSession(IContextData contextData) {
        // The id is 32 random digits followed by the millisecond clock, so with a 13-digit time
        // value the id has 45 characters.
        String sessionId = getRandomNumber(32) + String.valueOf(System.currentTimeMillis());
        try {
            ICache cache = getSessionCache();
            if (cache == null) {
                MobileUtility.error("SSN_CACHE not found!");
            }
            ISession element = createSessionEntity(contextData);
            cache.put(sessionId, element);
            ThreadLocalManager.remove("contextThreadLocal");
            setSessionId(sessionId);
        } catch (Exception e) {
            MobileUtility.error(e);
        }

        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Create Session [").append(sessionId).append("]");
            log.debug(sb.toString());
        }
        return sessionId;
    }

    /**
     * Subclasses can override this to store their own session type; the default uses the current
     * time as the last access.
     */
    protected ISession createSessionEntity(IContextData contextData) {
        return new DefaultSession(contextData, System.currentTimeMillis());
    }

    public void updateSession(IContextData contextData) {
        try {
            ICache cache = getSessionCache();
            String sessionId = getSessionId();
            Object element = cache.get(sessionId);
            if ((element == null) && (log.isDebugEnabled())) {
                StringBuilder sb = new StringBuilder();
                sb.append("No Cached Element[").append(sessionId).append("]!");
                log.debug(sb.toString());
            }
            // The context is marked clean before it is stored. A new entry replaces the old one
            // even when none was found, which also resets the last-access time.
            contextData.setDirty(false);
            cache.put(sessionId, createSessionEntity(contextData));
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Session Update [").append(sessionId).append("]!");
                log.debug(sb.toString());
            }
        } catch (Exception e) {
            MobileUtility.error(e);
        }
    }

    public void destorySession() {
        try {
            ICache cache = getSessionCache();
            String sessionId = getSessionId();
            Object element = cache.get(sessionId);
            if ((element == null) && (log.isDebugEnabled())) {
                StringBuilder sb = new StringBuilder();
                sb.append("No Cached Element[").append(sessionId).append("]!");
                log.debug(sb.toString());
            }
            // The entry is removed even when none was found; that case is only logged.
            cache.remove(sessionId);
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Session Logout [").append(sessionId).append("]!");
                log.debug(sb.toString());
            }
        } catch (Exception e) {
            MobileUtility.error(e);
        }
    }

    public void verify(String sessionId, IData parameter) throws Exception {
        // The id is bound to the thread before the action check, so actions exempt from
        // verification still see it through getSessionId.
        setSessionId(sessionId);
        String action = ServletManager.getDataAction();
        if (!DataConfig.isVerify(action)) {
            return;
        }
        if ((sessionId == null) || (sessionId.equals(""))) {
            log.debug("the sessionId is null");
            error("会话ID为空,请联系管理员");
        }
        ICache cache = getSessionCache();
        Object element = cache.get(sessionId);
        if (element == null) {
            error("会话对象为空,请重新登录");
        }
        ISession session = (ISession) element;
        IContextData contextData = session.getContextData();
        // The custom check runs before the timeout check, so it still sees a session that is about
        // to expire.
        customVerify(sessionId, parameter, contextData);
        long cacheUpdateTime = session.getLatestTime();
        long sysTime = System.currentTimeMillis();
        // sessionTimeout is set in seconds and defaults to 1800, which becomes 1,800,000 ms, so an
        // entry idle for 30 minutes or more is removed.
        long sessionTimeout = Long.parseLong(MobileConfig.getValue("sessionTimeout", "1800")) * 1000;
        if (sysTime - cacheUpdateTime >= sessionTimeout) {
            cache.remove(sessionId);
            error("登陆超时,请重新登录");
        } else {
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Update Cached Session [").append(sessionId).append("]").append(" the system time is [").append(sysTime).append("]");
                log.debug(sb.toString());
            }
            // Each successful verify moves the expiry forward: the access time is reset and the
            // entry is written back, so the cache holds the new time.
            session.setLatestTime(sysTime);
            cache.put(sessionId, session);
        }
    }

    //-100为会话错误时返回码
    public void error(String error) {
        MobileUtility.error(error, SESSION_ERROR_CODE);
    }

    public String getSessionId() {
        return sessionIdThreadLocal.get();
    }

    public void setSessionId(String sessionId) {
        sessionIdThreadLocal.set(sessionId);
    }

    public static ICache getSessionCache() throws Exception {
        ICache cache = CacheFactory.getCache(SSN_CACHE);
        if (cache == null) {
            MobileUtility.error("SSN_CACHE not found!");
        }
        return cache;
    }

    private static String[] num = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * 根据len生成指定位数的数字随机数
     */
    public static String getRandomNumber(int len) {
        // Builds the string one digit at a time with SecureRandom, each digit from 0 to 9 equally
        // likely; a len of 0 or less gives an empty string.
        String randomCode = "";
        for (int i = 0; i < len; i++) {
            int number = RANDOM.nextInt(10);
            randomCode += num[number];
        }
        return randomCode;
    }
}
