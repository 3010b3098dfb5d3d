package com.dorvodor.mediation;

/**
 * Exception that indicates that a <code>Condition</code> instance can not be
 * evaluated.
 */
public class CanNotEvaluateConditionException extends Exception {

    /**
     * Constructs a new <code>CanNotEvaluateConditionException</code>.
     */
    public CanNotEvaluateConditionException() {
        // Thrown by conditions that lack the data to produce a result, and by a missing
        // precondition.
        super();
    }

    /**
     * Constructs a new <code>CanNotEvaluateConditionException</code> with the specified
     * detail message.
     * @param detailMessage the detail message for the
     * <code>CanNotEvaluateConditionException</code>.
     */
    public CanNotEvaluateConditionException(String detailMessage) {
        super(detailMessage);
    }

}
