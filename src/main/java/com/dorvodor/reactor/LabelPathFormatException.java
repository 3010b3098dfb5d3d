package com.dorvodor.reactor;

/**
 * Exception thrown when a LabelPath argument cannot be parsed.
 */
public class LabelPathFormatException extends Exception {

    /**
     * Thrown by the string constructor of LabelPath for malformed input.
     */
    public LabelPathFormatException() {
        super();
    }

    public LabelPathFormatException(String message) {
        super(message);
    }
}
