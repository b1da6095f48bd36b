package com.ai.ipu.server.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Deploys src/main/webapp with its web.xml in an embedded Jetty on a free loopback port, once for
 * all the tests, and calls it over HTTP.
 */
public abstract class WebAppTestBase {
    private static String base;

    @BeforeClass
    public static synchronized void startWebApp() throws Exception {
        if (base == null) {
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
            webapp.setParentLoaderPriority(true);
            server.setHandler(webapp);
            server.start();
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
    }

    /**
     * GETs path with the given name, value pairs as its query, and gives back the body as UTF-8.
     */
    protected static String get(String path, String... params) throws Exception {
        return new String(getBytes(path, null, params), "UTF-8");
    }

    protected static byte[] getBytes(String path, String cookie, String... params) throws Exception {
        StringBuilder url = new StringBuilder(base).append(path);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
