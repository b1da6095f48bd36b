/*
 * Calls the /mobiledata servlet over HTTP and checks its answers. A data result gets X_RESULTCODE,
 * X_RESULTINFO and X_RECORDNUM added, and a dataset gets them on its first row. Download streams
 * raw bytes. Each failure comes back as error JSON from MarkedExceptionHandler, the handler named
 * in the tests' mobile.xml.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class MobileDataServletTest extends WebAppTestBase {

    @Test
    public void dataAndDatasetAnswersCarryTheResultFields() throws Exception {
        JSONObject data = JSON.parseObject(get("/mobiledata", "action", "Catalog", "data", "{\"ITEMS\":[\"pen\"]}"));
        // Catalog turns each ITEMS string into a row with NAME, so one item gives X_RECORDNUM 1.
        assertEquals("pen", data.getJSONArray("ITEMS").getJSONObject(0).getString("NAME"));
        assertEquals("0", data.getString("X_RESULTCODE"));
        assertEquals("OK", data.getString("X_RESULTINFO"));
        assertEquals(1, data.getIntValue("X_RECORDNUM"));

        JSONArray rows = JSON.parseArray(get("/mobiledata", "action", "Items", "data", "{\"ITEMS\":[\"pen\",\"ink\"]}"));
        assertEquals("ink", rows.getJSONObject(1).getString("NAME"));
        // For a dataset the result fields sit on row 0, and X_RECORDNUM counts the rows: two items
        // give 2.
        assertEquals("0", rows.getJSONObject(0).getString("X_RESULTCODE"));
        assertEquals(2, rows.getJSONObject(0).getIntValue("X_RECORDNUM"));
    }

    @Test
    public void downloadStreamsTheBytes() throws Exception {
        // Comparing bytes checks that the non-ASCII text arrives unchanged as UTF-8, not
        // re-encoded into JSON.
        assertArrayEquals("下载 text".getBytes("UTF-8"), getBytes("/mobiledata", null, "action", "Download", "data", "{\"TEXT\":\"下载 text\"}"));
    }

    @Test
    public void adapterWithItsSwitchOffAnswersItsDefault() throws Exception {
        // No data parameter is sent. Weather's adapter is switched off, so the answer is its
        // default, with result code 0.
        JSONObject data = JSON.parseObject(get("/mobiledata", "action", "Weather"));
        assertEquals("sunny", data.getString("WEATHER"));
        assertEquals("0", data.getString("X_RESULTCODE"));
    }

    @Test
    public void failuresAnswerTheConfiguredHandlersErrorJson() throws Exception {
        // Both an unknown action and a missing action give code -1. The message starts with the
        // action name, or "null" when no action is sent.
        assertError("-1", "Nothing数据接口配置异常", get("/mobiledata", "action", "Nothing"));
        assertError("-1", "null数据接口配置异常", get("/mobiledata"));
        // the business method's own message, not the reflection wrapper's
        assertError("-1", "缺少参数ITEMS", get("/mobiledata", "action", "Items", "data", "{}"));

        // Malformed data JSON must still come back as the handler's error JSON. Only the code and
        // the marker are checked, because the parser's message is not fixed.
        JSONObject badJson = JSON.parseObject(get("/mobiledata", "action", "Items", "data", "{ITEMS:"));
        assertEquals("-1", badJson.getString("X_RESULTCODE"));
        assertEquals(MarkedExceptionHandler.class.getName(), badJson.getString("HANDLER"));
    }

    /**
     * Shared with SecurityTest. It checks the code, the message and the HANDLER marker that
     * MarkedExceptionHandler adds.
     */
    static void assertError(String code, String info, String body) {
        JSONObject data = JSON.parseObject(body);
        assertEquals(code, data.getString("X_RESULTCODE"));
        assertEquals(info, data.getString("X_RESULTINFO"));
        // mobile.xml of the tests names this handler in place of the default
        assertEquals(MarkedExceptionHandler.class.getName(), data.getString("HANDLER"));
    }
}
