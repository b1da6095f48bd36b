/*
 * Follows a session through Login, Profile and Logout over /mobiledata. It checks that an empty,
 * logged-out or idle session id is answered with code -100. login returns the SESSION_ID, and call
 * sends it back inside the data JSON.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.ipu.server.cache.intf.ICache;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class SessionTest extends WebAppTestBase {

    private static String login(String user) throws Exception {
        return JSON.parseObject(get("/mobiledata", "action", "Login", "data", "{\"USER\":\"" + user + "\"}")).getString("SESSION_ID");
    }

    private static JSONObject call(String action, String sessionId) throws Exception {
        return JSON.parseObject(get("/mobiledata", "action", action, "data", "{\"SESSION_ID\":\"" + sessionId + "\"}"));
    }

    @Test
    public void loginVerifiedCallsWriteBackAndLogout() throws Exception {
        String sessionId = login("ann");
        // VISITS goes from 1 to 2 across two calls, so changes that a verified call makes to the
        // session are written back to the cache.
        assertEquals(1, call("Profile", sessionId).getIntValue("VISITS"));
        JSONObject profile = call("Profile", sessionId);
        assertEquals("ann", profile.getString("USER"));
        assertEquals(2, profile.getIntValue("VISITS"));

        assertEquals("0", call("Logout", sessionId).getString("X_RESULTCODE"));
        // After Logout the same id must be refused.
        assertEquals("-100", call("Profile", sessionId).getString("X_RESULTCODE"));
    }

    @Test
    public void emptyOrIdleSessionIsRefused() throws Exception {
        assertEquals("-100", call("Profile", "").getString("X_RESULTCODE"));

        String sessionId = login("bob");
        ICache cache = AbstractSessionManager.getSessionCache();
        ISession session = (ISession) cache.get(sessionId);
        // Moves the last access back 1801 seconds, past the idle limit the test relies on. The
        // session is put back because the object read from the cache is changed, not the stored
        // entry.
        session.setLatestTime(System.currentTimeMillis() - 1801 * 1000L);
        cache.put(sessionId, session);
        assertEquals("-100", call("Profile", sessionId).getString("X_RESULTCODE"));
        // The refused idle session must also have been removed from the cache.
        assertNull(cache.get(sessionId));
    }
}
