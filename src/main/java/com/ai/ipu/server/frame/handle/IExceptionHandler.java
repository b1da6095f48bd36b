package com.ai.ipu.server.frame.handle;

/**
 * Turns a failed call into what the client gets: an answer for a data call, a page for a page call.
 */
public interface IExceptionHandler {
    public Object dataError(Exception e, String action, String data) throws Exception;

    public void pageError(Exception e, String action, String data) throws Exception;
}
