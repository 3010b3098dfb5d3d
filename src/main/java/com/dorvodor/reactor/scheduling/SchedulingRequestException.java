package com.dorvodor.reactor.scheduling;

/**
 * Thrown when a scheduling request handler cannot reach its scheduler.
 */
public class SchedulingRequestException extends Exception {

    /**
     * The message is the only detail carried; there is no cause.
     */
    public SchedulingRequestException(String message) {
        super(message);
    }
}
