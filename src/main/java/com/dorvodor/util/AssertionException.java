package com.dorvodor.util;

/**
 * Models an unrecoverable system error which results from an assertion failure.
 */
public class AssertionException extends RuntimeException {

    /**
     * Unchecked exception, so assertion failures propagate without declaration.
     */
    public AssertionException() {
        super();
    }

    public AssertionException(String message) {
        super(message);
    }
}
