/*
 * Checks that DefaultServletHandler.getTemplateEngine yields a Beetl engine and a Velocity engine
 * that render the same data to the same text, and that it refuses an engine type it does not know.
 * render builds the shared context, binds it into a StringWriter and returns what the engine
 * wrote.
 */
package com.ai.ipu.server.engine;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.server.frame.handle.impl.DefaultServletHandler;
import com.ai.ipu.server.util.MobileServerException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TemplateEngineTest {

    @Test
    public void beetlRendersNestedMapAndList() throws Exception {
        // Each template is expected to print the title followed by each row's NAME in brackets,
        // then a newline.
        assertEquals("Home:[a][b]\n", render("beetl", "templates/engine.btl"));
    }

    @Test
    public void velocityRendersNestedMapAndList() throws Exception {
        assertEquals("Home:[a][b]\n", render("velocity", "templates/engine.vm"));
    }

    @Test(expected = MobileServerException.class)
    public void unknownEngineTypeIsRejected() throws Exception {
        // The type "freemarker" is not one the handler accepts, so a MobileServerException is
        // expected.
        new DefaultServletHandler().getTemplateEngine("freemarker", "templates/engine.btl");
    }

    private String render(String engineType, String templateFile) throws Exception {
        Map<String, Object> mobile = new HashMap<String, Object>();
        mobile.put("title", "Home");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(row("a"));
        rows.add(row("b"));
        // "Mobile" and "rows" are the names both template files read from. The title sits in the
        // nested Mobile map.
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("Mobile", mobile);
        context.put("rows", rows);

        StringWriter writer = new StringWriter();
        new DefaultServletHandler().getTemplateEngine(engineType, templateFile).bind(writer, context);
        return writer.toString();
    }

    private Map<String, Object> row(String name) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("NAME", name);
        return row;
    }
}
