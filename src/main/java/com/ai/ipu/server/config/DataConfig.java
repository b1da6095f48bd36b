package com.ai.ipu.server.config;

import java.util.Map;

/**
 * The data actions of data.xml: &lt;action name="..." class="..." method="..." verify="true"
 * encrypt="false"/&gt;. An unknown or null action has no class and is neither verified nor
 * encrypted.
 */
public class DataConfig {
    private static final Map<String, Map<String, String>> actions = XmlConfig.read("data.xml", "action", "name");

    public static String getClass(String action) {
        return XmlConfig.get(actions, action, "class");
    }

    public static String getMethod(String action) {
        return XmlConfig.get(actions, action, "method");
    }

    public static boolean isEncrypt(String action) {
        return "true".equals(XmlConfig.get(actions, action, "encrypt"));
    }

    public static boolean isVerify(String action) {
        return "true".equals(XmlConfig.get(actions, action, "verify"));
    }
}
