/*
 * Renders a named template through one GroupTemplate that all instances share and that is built
 * once when the class loads. Each bind fetches the template, binds the map's entries as variables
 * and writes the output.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.util.MobileUtility;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.ClasspathResourceLoader;

/**
 * Beetl engine; templates are read from the classpath root as UTF-8.
 */
public class BeetlTemplateEngine implements ITemplateEngine {
    private static GroupTemplate groupTemplate;

    static {
        try {
            groupTemplate = new GroupTemplate(new ClasspathResourceLoader("/", "UTF-8"), Configuration.defaultConfiguration());
        } catch (IOException e) {
            MobileUtility.error("beetl模板引擎初始化失败", e);
        }
    }

    private final String templateFile;

    public BeetlTemplateEngine(String templateFile) throws Exception {
        this.templateFile = templateFile;
    }

    public void bind(Writer writer, Map<String, Object> context) throws Exception {
        // The template is fetched on every bind, so each render binds its own Template. The
        // constructor only stores the name.
        Template template = groupTemplate.getTemplate(templateFile);
        template.binding(context);
        template.renderTo(writer);
    }
}
