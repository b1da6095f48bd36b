/*
 * Loads a template once per instance from a single shared VelocityEngine, which is set up at class
 * load to read templates from the classpath. Each bind merges that template with a caller's map.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;

import java.io.Writer;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Velocity engine; templates are read from the classpath as UTF-8.
 */
public class VelocityTemplateEngine implements ITemplateEngine {
    private static final VelocityEngine engine = new VelocityEngine();

    static {
        // These properties must be set before init, which reads them. The loader name "class"
        // links this line to the next property's key.
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        engine.init();
    }

    private final Template template;

    public VelocityTemplateEngine(String templateFile) throws Exception {
        template = engine.getTemplate(templateFile, "UTF-8");
    }

    public void bind(Writer writer, Map<String, Object> context) throws Exception {
        template.merge(new VelocityContext(context), writer);
    }
}
