package com.dorvodor.util;

/**
 * This class is a convenience class for all the various assert methods that you might need.
 */
public class Assert {

    /**
     * Fail the current operation, typically a code path which shouldn't be reached during normative operation.
     */
    public static void fail(String message) {
        // Unchecked, so callers need no throws clause.
        throw new AssertionException(message);
    }

    /**
     * Checks the assert and throws an AssertionException with the message if the assert fails
     */
    public static void check(boolean assertion, String message) {
        // The message is built by the caller even when the check passes.
        if (!assertion) {
            throw new AssertionException(message);
        }
    }
}
