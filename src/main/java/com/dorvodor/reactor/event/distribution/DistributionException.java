package com.dorvodor.reactor.event.distribution;

/**
 * Thrown when an event cannot be handed to the node that should handle it.
 */
public class DistributionException extends Exception {

    public DistributionException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped the hand-over as the cause.
     */
    public DistributionException(String message, Throwable cause) {
        super(message, cause);
    }
}
