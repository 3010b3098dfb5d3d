package com.dorvodor.reactor;

/**
 * Exception thrown when a label path cannot be mapped to an
 * identifier.
 */
public class IdentifierMappingException extends Exception {

    /**
     * Thrown when a path and an identifier cannot be mapped to each other.
     */
    public IdentifierMappingException() {
        super();
    }

    public IdentifierMappingException(String message) {
        super(message);
    }
}
