package com.ai.ipu.server.config;

import java.util.Map;

/**
 * The pages of page.xml: &lt;page name="..." template="..." data="..."/&gt;, data naming the data
 * action whose result the template gets.
 */
public class PageConfig {
    private static final Map<String, Map<String, String>> pages = XmlConfig.read("page.xml", "page", "name");

    public static String getTemplate(String page) {
        return XmlConfig.get(pages, page, "template");
    }

    public static String getData(String page) {
        return XmlConfig.get(pages, page, "data");
    }
}
