package com.ai.ipu.server.frame.handle;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

/**
 * Prepares business results and writes them back, and picks the template engine of a page.
 */
public interface IServletHandler {
    public Object transfData(Object obj) throws Exception;

    public ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception;

    public void doResponse(Object out) throws Exception;

    public void beforeBizData(String action, IData param) throws Exception;

    public void afterBizData(String action, IData param, Object output) throws Exception;
}
