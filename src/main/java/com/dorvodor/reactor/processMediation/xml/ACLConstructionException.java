package com.dorvodor.reactor.processMediation.xml;

/**
 * Exception thrown when an exception occurs while constructing an ACL object.
 */
public class ACLConstructionException extends
        ProcessMediationObjectConstructionException {

    /**
     * Constructs a new ACLConstructionException with <code>null</code> as its
     * detail message.
     */
    public ACLConstructionException() {
        // Used where no detail message is available; getMessage() then returns null.
        super();
    }

    /**
     * Constructs a new ACLConstructionException with the specified detail
     * message.
     * 
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     */
    public ACLConstructionException(String message) {
        // Carries the reason an ACL element could not be turned into an ACL.
        super(message);
    }
}
