package com.dorvodor.reactor.processMediation;

/**
 * Thrown when a value is too long for an operand's index value.
 */
public class OperandLengthException extends ProcessMediationException {

    /**
     * Carries only a message and wraps no cause.
     */
    public OperandLengthException(String message) {
        super(message);
    }
}
