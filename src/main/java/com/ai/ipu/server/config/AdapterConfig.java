package com.ai.ipu.server.config;

import java.util.Map;

/**
 * The adapters of adapter.xml: &lt;adapter action="..." switch="false"&gt;{default JSON}&lt;/adapter&gt;.
 * An action whose switch is off answers its default JSON instead of calling its class.
 */
public class AdapterConfig {
    private static final Map<String, Map<String, String>> adapters = XmlConfig.read("adapter.xml", "adapter", "action");

    public static boolean isExist(String action) {
        return adapters.containsKey(action);
    }

    public static boolean isSwitch(String action) {
        return "true".equals(XmlConfig.get(adapters, action, "switch"));
    }

    public static String getDefault(String action) {
        return XmlConfig.get(adapters, action, XmlConfig.TEXT);
    }
}
