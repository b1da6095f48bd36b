/*
 * Requests /mobile pages and checks the rendered HTML. The cases are an action whose template
 * shows the rows of its data action, context data taken from a cookie, URL-encoded data when
 * isEncode is true, the Index page when no action is given, and the error page for an unknown
 * action.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

public class PageTest extends WebAppTestBase {

    @Test
    public void pageRendersConfigActionAndDataActionResult() throws Exception {
        String page = get("/mobile", "action", "Index", "data", "{\"ITEMS\":[\"pen\",\"ink\"]}");
        assertTrue(page, page.contains("<h1>IPU example: Index</h1>"));
        assertTrue(page, page.contains("<li>pen</li>") && page.contains("<li>ink</li>"));
    }

    @Test
    public void contextDataCookiesAndEncodedData() throws Exception {
        String data = "{\"ITEMS\":[{\"NAME\":\"pen\"}]}";
        // The cookie carries USER with a %u escape for the non-ASCII letter. With isContext true,
        // the page must show it decoded.
        String page = new String(getBytes("/mobile", "USER=b%u00F6b", "action", "Index", "isContext", "true", "data", data), "UTF-8");
        assertTrue(page, page.contains("USER: böb") && page.contains("<li>pen</li>"));

        // The data is URL-encoded here and once more by getBytes. isEncode tells the server to
        // undo the extra layer, so the Chinese item still renders.
        page = get("/mobile", "action", "Index", "isEncode", "true", "data", URLEncoder.encode("{\"ITEMS\":[\"墨\"]}", "UTF-8"));
        assertTrue(page, page.contains("<li>墨</li>"));
    }

    @Test
    public void noActionRendersTheIndexPageAndAFailureTheErrorPage() throws Exception {
        assertTrue(get("/mobile").contains("<h1>IPU example: Index</h1>"));
        String page = get("/mobile", "action", "Nowhere");
        // An unknown action renders the error page with the action name, not an HTTP error body.
        assertTrue(page, page.contains("Nowhere 页面异常"));
    }
}
