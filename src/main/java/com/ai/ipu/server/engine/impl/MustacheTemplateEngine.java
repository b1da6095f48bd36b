package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.Writer;
import java.util.Map;

/**
 * Mustache engine; templates are read from the classpath as UTF-8, and the shared factory keeps
 * each compiled template.
 */
public class MustacheTemplateEngine implements ITemplateEngine {
    private static final MustacheFactory factory = new DefaultMustacheFactory();

    private final Mustache mustache;

    public MustacheTemplateEngine(String templateFile) throws Exception {
        mustache = factory.compile(templateFile);
    }

    public void bind(Writer writer, Map<String, Object> context) throws Exception {
        mustache.execute(writer, context);
    }
}
