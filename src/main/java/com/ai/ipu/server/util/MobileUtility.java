package com.ai.ipu.server.util;

/**
 * Raises every framework error as a MobileServerException, so callers need no throws clause.
 */
public class MobileUtility {

    public static void error(String message) {
        throw new MobileServerException(message);
    }

    public static void error(String message, String code) {
        throw new MobileServerException(message, code, null);
    }

    public static void error(Exception e) {
        // A MobileServerException goes on as it is, so its code is kept.
        if (e instanceof MobileServerException) {
            throw (MobileServerException) e;
        }
        throw new MobileServerException(e.getMessage(), MobileServerException.DEFAULT_CODE, e);
    }

    public static void error(String message, Exception e) {
        throw new MobileServerException(message, MobileServerException.DEFAULT_CODE, e);
    }
}
