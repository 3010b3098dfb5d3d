package com.bridelin.common.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the RCS version headers of the loaded classes, for version reporting.
 */
public class ClassVersionCache {

    /**
     * Synchronized because classes can register from several threads; a header registered twice is
     * kept once.
     */
    private static Set headers = Collections.synchronizedSet(new HashSet());

    /**
     * Registers a class's RCS header.
     *
     * @return the header, so that a class can keep it in a constant
     */
    public static String addClass(String rcsHeader) {
        // Meant to be called from a static initializer, as in HEADER = addClass("...").
        headers.add(rcsHeader);
        return rcsHeader;
    }
}
