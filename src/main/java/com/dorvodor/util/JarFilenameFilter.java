package com.dorvodor.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * JarFilenameFilter is used to filter down a filename to a Jar file.
 */
public class JarFilenameFilter implements FilenameFilter {

    /**
     * Determines if a file with this name would be accepted as a Jar
     */
    public boolean accept(File dir, String name) {
        // The test is case-sensitive, so ".JAR" is rejected, and the directory is ignored.
        if (name.endsWith(".jar")) {
            return true;
        } else {
            return false;
        }

    }
}
