package com.ai.ipu.basic.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object newInstance(String className) throws Exception {
        return newInstance(className, null, null);
    }

    /**
     * Creates the class through the constructor that takes the given types; null types mean the
     * constructor without arguments.
     */
    public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
        Class<?> clazz = Class.forName(className);
        try {
            return clazz.getConstructor(types == null ? new Class<?>[0] : types).newInstance(args == null ? new Object[0] : args);
        }
        catch (InvocationTargetException e) {
            throw targetOf(e);
        }
    }

    /**
     * Calls the public method, and rethrows what the method itself threw rather than the
     * reflection wrapper around it.
     */
    public static Object invokeMethod(Class<?> clazz, Object obj, String methodName, Object[] args, Class<?>[] types) throws Exception {
        Method method = clazz.getMethod(methodName, types);
        try {
            return method.invoke(obj, args);
        }
        catch (InvocationTargetException e) {
            throw targetOf(e);
        }
    }

    private static Exception targetOf(InvocationTargetException e) {
        Throwable target = e.getTargetException();
        return (target instanceof Exception) ? (Exception) target : e;
    }
}
