package com.dorvodor.reactor.processMediation.xml;

/**
 * Exception thrown when an exception occurs while constructing a Change object.
 */
public class ChangeConstructionException extends
        ProcessMediationObjectConstructionException {

    /**
     * Constructs a new ChangeConstructionException with <code>null</code> as
     * its detail message.
     */
    public ChangeConstructionException() {
        // Used where no detail message is available; getMessage() then returns null.
        super();
    }

    /**
     * Constructs a new ChangeConstructionException with the specified detail
     * message.
     * 
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     */
    public ChangeConstructionException(String message) {
        // Carries the reason a Change object could not be built from XML.
        super(message);
    }
}
