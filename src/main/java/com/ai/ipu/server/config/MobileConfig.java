package com.ai.ipu.server.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The global settings of mobile.xml: &lt;config name="..." value="..." visible="true"/&gt;.
 */
public class MobileConfig {
    private static final Map<String, Map<String, String>> configs = XmlConfig.read("mobile.xml", "config", "name");
    private static final Map<String, Object> visible = new ConcurrentHashMap<String, Object>();

    static {
        for (Map.Entry<String, Map<String, String>> config : configs.entrySet()) {
            if ("true".equals(config.getValue().get("visible"))) {
                visible.put(config.getKey(), config.getValue().get("value"));
            }
        }
    }

    public static String getValue(String name) {
        return XmlConfig.get(configs, name, "value");
    }

    public static String getValue(String name, String defaultValue) {
        String value = getValue(name);
        return (value == null) ? defaultValue : value;
    }

    /**
     * The values that pages may see; one shared map, so what a caller adds stays in it.
     */
    public static Map<String, Object> getVisible() {
        return visible;
    }
}
