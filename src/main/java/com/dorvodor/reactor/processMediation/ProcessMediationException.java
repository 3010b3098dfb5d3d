package com.dorvodor.reactor.processMediation;

/**
 * Base of every exception raised while building, mapping or changing process
 * mediation objects, among them all the <code>*ConstructionException</code>s.
 */
public class ProcessMediationException extends Exception {

    /**
     * Used without a message. Subclasses such as OperandLengthException name the case.
     */
    public ProcessMediationException() {
        super();
    }

    public ProcessMediationException(String message) {
        super(message);
    }
}
