package com.ai.ipu.server.config;

import com.ai.ipu.server.util.MobileUtility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads a config file of the classpath once: each element with the given tag becomes a map of its
 * attributes (its text under "#text"), keyed by the value of one attribute. A missing file reads
 * as empty.
 */
class XmlConfig {
    static final String TEXT = "#text";

    static Map<String, Map<String, String>> read(String fileName, String tag, String keyName) {
        Map<String, Map<String, String>> elements = new HashMap<String, Map<String, String>>();
        InputStream in = XmlConfig.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            return elements;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                Map<String, String> values = new HashMap<String, String>();
                NamedNodeMap attributes = element.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    values.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                values.put(TEXT, element.getTextContent().trim());
                elements.put(element.getAttribute(keyName), values);
            }
            in.close();
        }
        catch (Exception e) {
            MobileUtility.error(fileName + "读取失败", e);
        }
        return elements;
    }

    /**
     * The value under name of the element keyed by key; null when either is missing.
     */
    static String get(Map<String, Map<String, String>> elements, String key, String name) {
        Map<String, String> values = elements.get(key);
        return (values == null) ? null : values.get(name);
    }
}
