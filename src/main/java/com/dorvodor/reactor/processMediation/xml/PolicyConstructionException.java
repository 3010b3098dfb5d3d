package com.dorvodor.reactor.processMediation.xml;

/**
 * thrown when there's a problem constructing a Policy object.
 */
public class PolicyConstructionException extends ProcessMediationObjectConstructionException {

    /**
     * Constructor
     */
    public PolicyConstructionException() {
        // Builds an exception with no detail message.
        super();
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the detail message for the PolicyConstructionException.
     */
    public PolicyConstructionException(String message) {
        // The message is passed unchanged to ProcessMediationObjectConstructionException.
        super(message);
    }
}
