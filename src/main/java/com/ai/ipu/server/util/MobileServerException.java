package com.ai.ipu.server.util;

/**
 * The framework's unchecked error; it carries the result code that the exception handler sends
 * back as X_RESULTCODE.
 */
public class MobileServerException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_CODE = "-1";

    private final String code;

    public MobileServerException(String message) {
        this(message, DEFAULT_CODE, null);
    }

    public MobileServerException(String message, String code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
