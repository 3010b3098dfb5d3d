package com.dorvodor.util;

/**
 * ErrorHandler is used for handling errors from the code.
 */
public interface ErrorHandler {

    /**
     * Method used to handle errors
     */
    void handle(java.lang.Error exception);
}
