package com.dorvodor.reactor.services;

/**
 * Thrown when a service, or the front desk, cannot be found or created.
 */
public class ServiceLookupException extends Exception {

    /**
     * Carries only a message. send and pingAll turn it into a 503 response.
     */
    public ServiceLookupException(String message) {
        super(message);
    }
}
