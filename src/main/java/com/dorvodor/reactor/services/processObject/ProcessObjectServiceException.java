package com.dorvodor.reactor.services.processObject;

/**
 * Thrown when the process objects of a request cannot be found or stored.
 */
public class ProcessObjectServiceException extends Exception {

    public ProcessObjectServiceException(String message) {
        super(message);
    }

    /**
     * Keeps the cause; StoredObjects passes one for Hibernate failures only, copying mapping
     * messages instead.
     */
    public ProcessObjectServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
