package com.dorvodor.reactor.processMediation.xml;

/**
 * Exception thrown when an exception occurs while constructing a ProcessCondition object.
 */
public class ConditionConstructionException extends
        ProcessMediationObjectConstructionException {

    /**
     * Constructs a new ConditionConstructionException with <code>null</code>
     * as its detail message.
     */
    public ConditionConstructionException() {
        // Used where no detail message is available; getMessage() then returns null.
        super();
    }

    /**
     * Constructs a new ConditionConstructionException with the specified detail
     * message.
     * 
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     */
    public ConditionConstructionException(String message) {
        // Carries the reason a condition element could not be turned into a ProcessCondition.
        super(message);
    }
}
