package com.ai.ipu.basic.file;

public class FileUtil {

    /**
     * Tells whether the named resource can be found on the classpath.
     */
    public static boolean checkFileInClasspath(String fileName) {
        return FileUtil.class.getClassLoader().getResource(fileName) != null;
    }
}
