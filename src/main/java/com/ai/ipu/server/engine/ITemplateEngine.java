package com.ai.ipu.server.engine;

import java.io.Writer;
import java.util.Map;

/**
 * Renders one page template; the map's entries are the template's variables.
 */
public interface ITemplateEngine {

    void bind(Writer writer, Map<String, Object> context) throws Exception;
}
