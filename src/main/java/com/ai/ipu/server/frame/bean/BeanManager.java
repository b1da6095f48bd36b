package com.ai.ipu.server.frame.bean;

/**
 * Creates the business objects that data actions run on.
 */
public class BeanManager {

    /**
     * A new instance on every call, so a business object keeps no state between calls.
     */
    public static <T> T createBean(Class<T> clazz) throws Exception {
        return clazz.getConstructor().newInstance();
    }
}
