package com.dorvodor.reactor.client;

/**
 * Thrown by the NavigatorProxy, the helper a policy uses to read and change
 * the objects of its process, when a lookup or a change fails.
 */
public class NavigatorException extends Exception {

    public NavigatorException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure shows in the stack trace.
     */
    public NavigatorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString().
     */
    public NavigatorException(Throwable cause) {
        super(cause);
    }
}
