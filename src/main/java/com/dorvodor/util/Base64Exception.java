package com.dorvodor.util;

/**
 * Exception that happened during Base64 encoding.
 */
public class Base64Exception extends Exception {

    /**
     * Create a Base64Exception
     */
    public Base64Exception(String descr) {
        // The description becomes the exception message.
        super(descr);
    }
}
