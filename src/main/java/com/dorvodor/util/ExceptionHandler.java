package com.dorvodor.util;

/**
 * ExceptionHandler is used for handling Exceptions from the code.
 */
public interface ExceptionHandler {

    /**
     * Method used to handle Execptions
     */
    void handle(java.lang.Exception exception);
}
