package com.dorvodor.reactor.processMediation.xml;

/**
 * Exception thrown when an exception occurs while constructing an ACE object.
 */
public class ACEConstructionException extends
        ProcessMediationObjectConstructionException {

    /**
     * Constructs a new ACEConstructionException with <code>null</code> as its
     * detail message.
     */
    public ACEConstructionException() {
        // Used where no detail message is available; getMessage() then returns null.
        super();
    }

    /**
     * Constructs a new ACEConstructionException with the specified detail
     * message.
     * 
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     */
    public ACEConstructionException(String message) {
        // Carries the reason a single ACE could not be built from XML.
        super(message);
    }
}
